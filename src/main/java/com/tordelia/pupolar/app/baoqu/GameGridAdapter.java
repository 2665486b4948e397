/*
 * Binds the player's recent games to a RecyclerView grid, one game_grid_item cell per game showing
 * its name and icon. setItems replaces the list and redraws everything. Each bound cell gets a
 * click listener that hands its game to the game hall presenter, which decides what opening a game
 * means.
 */
package com.tordelia.pupolar.app.baoqu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.baoqu.gamehall.GameHallPresenter;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's recent games in the game hall's "my games" popup: icon and name; a tap opens the
 * game through the presenter.
 */
public class GameGridAdapter extends RecyclerView.Adapter<GameGridAdapter.GameHolder> {

    private Context context;
    private GameHallPresenter presenter;
    /**
     * Never null: setItems turns null into an empty list, so getItemCount can always call size().
     */
    private List<MyGameResponse> items = new ArrayList<>();

    public GameGridAdapter(Context context, GameHallPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void setItems(List<MyGameResponse> games) {
        // A non-null list is stored as is, not copied, so later changes made by the caller show up
        // after the next redraw.
        items = games == null ? new ArrayList<MyGameResponse>() : games;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_grid_item, parent, false);
        return new GameHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameHolder holder, int position) {
        // A null entry is skipped, so the recycled holder keeps whatever it showed before.
        final MyGameResponse game = items.get(position);
        if (game == null) {
            return;
        }
        holder.nameView.setText(game.getName());
        // The game_icon drawable is passed along with the game's icon url to the image loader.
        ImageUtil.loadImage(context, game.getIcon(), holder.iconView, R.drawable.game_icon);
        // The listener captures the game bound at this position and is replaced on each rebind, so
        // a recycled cell never opens its earlier game.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onMyGameClicked(game);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        /**
         * The icon and name views are looked up once per holder, not on every bind.
         */
        GameHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.game_icon);
            nameView = v.findViewById(R.id.game_name);
        }
    }
}

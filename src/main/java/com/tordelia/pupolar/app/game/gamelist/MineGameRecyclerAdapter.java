/*
 * Binds a list of game responses to large cards, each sized to the screen width minus 28 dp and
 * 174 dp tall, showing a Glide-loaded background image and the game name. Clicking the image opens
 * that game's page, but only when the connectivity check passes. setVisiblePosition rebinds every
 * card when the visible index changes, and getGame offers bounds-checked access to the list.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.RoundCornerView;

import java.util.ArrayList;
import java.util.List;

public class MineGameRecyclerAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MyGameResponse> games;
    private int visiblePosition = -1;
    private Resources resources;

    public MineGameRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        games = new ArrayList<>();
        resources = context.getResources();
    }

    public void setVisiblePosition(int position) {
        // Setting the same position again does nothing, so repeated scroll callbacks don't rebind
        // every card each time.
        if (visiblePosition != position) {
            visiblePosition = position;
            notifyDataSetChanged();
            Log.e("MineGameRecyclerAdapter", "current visible position  = " + position);
        }
    }

    public void setGames(List<MyGameResponse> games) {
        // A null list keeps the current games; no notify call is made here, so the caller must
        // refresh the adapter for the change to show.
        if (games != null) {
            this.games.clear();
            this.games.addAll(games);
        }

    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private RoundCornerView cardImage;
        private TextView nameText;
        private View background;

        CardViewHolder(View v) {
            super(v);
            cardImage = v.findViewById(R.id.home_card_mine_image);
            nameText = v.findViewById(R.id.home_card_mine_game_name);
            background = v.findViewById(R.id.home_card_mine_game_bg);
        }

        private void bindGame(final MyGameResponse game, final int position) {
            Glide.with(context)
                    .load(game.getBgIcon())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.porfile_default)
                    .into(cardImage);

            nameText.setText(game.getName());
            // The listener is replaced on every bind, so a recycled holder always opens the game
            // it currently shows.
            cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGame(game.getGameId(), game.getUrl(), game.getName());
                }
            });
        }
    }

    @NonNull
    public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.home_card_new__item, parent, false);
        // E.g. a 1080 px wide screen at density 3 gives 1080 − 84 = 996 px wide and 522 px tall
        // cards.
        int width = ScreenUtil.getScreenWidth(resources.getDisplayMetrics()) - ScreenUtil.dpToPx(context, 28f);
        int height = ScreenUtil.dpToPx(context, 174f);

        v.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void bindCard(@NonNull CardViewHolder holder, final int position) {
        holder.bindGame(games.get(position), position);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public MyGameResponse getGame(int index) {
        // Indexes outside 0..size−1 return null instead of throwing.
        if (index >= 0 && index < games.size()) {
            return games.get(index);
        }
        return null;
    }


    private void openGame(String gameId, String gameUrl, String gameName) {
        Log.d("MineGameRecyclerAdapter", "current click game is = " + gameName);
        // When the network check fails the click is dropped and no page is opened.
        boolean networkConnected = ConnectivityMonitor.getInstance(context).checkNetwork((View) null);
        if (!networkConnected) {
            return;
        }
        NavigateUtil.openGamePage(context,gameId);
    }

}

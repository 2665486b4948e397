/*
 * Binds a list of MyGameResponse entries into rows showing icon, name and play count. mode, set
 * through setMode before binding, picks between the default history look and mode 1, where the
 * count is hidden, a PK tag icon is shown and rows stay clickable. Row clicks are throttled and
 * passed to an optional OnGameClickListener.
 */
package com.tordelia.pupolar.app.me;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;

import java.util.List;

public class GameHistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference: getItemCount and bindHolder read it directly, so changes to the list need
     * an adapter notify before they show.
     */
    private List<MyGameResponse> games;
    private OnGameClickListener listener;
    /**
     * 0 by default and only the value 1 changes behaviour; it is read at bind time, so a change
     * affects only rows bound afterwards.
     */
    private int mode = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GameHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    public GameHistoryRecyclerAdapter(Context context, List<MyGameResponse> games) {
        this.context = context;
        this.games = games;
    }

    public GameHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return new GameHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_history_game, null, false));
    }

    public void bindHolder(GameHistoryViewHolder holder, int position) {
        final MyGameResponse game = games.get(position);
        // context is cast to Activity here, so the adapter must be built with an Activity. The
        // icon load is skipped once that activity is no longer alive, and Glide itself is given
        // the application context.
        if (ActivityUtil.isAlive((Activity) context)) {
            Glide.with(context.getApplicationContext())
                    .load(game.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.gameIcon);
        }
        holder.nameText.setText(game.getName());
        // The count is inserted as text into the games_history_played_count format string.
        holder.playedCountText.setText(String.format(context.getString(R.string.games_history_played_count), String.valueOf(game.getCount())));

        // mode 1: PK list
        if (mode == 1) {
            holder.playedCountText.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row's root has the same view id, so the duplicate check is keyed by that
                // id across the whole list rather than per game.
                if (ActionThrottle.isDuplicate(v.getId()))
                    return;

                if (listener != null)
                    listener.onGameClick(game);

                if (mode == 1) {
                    return;
                }
            }
        });

        if (mode == 1) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.drawable.icon_pk);
        }

        // setOnClickListener makes a view clickable again, so outside mode 1 clickability is
        // switched off after the listener is attached; reversing the order would leave these rows
        // clickable.
        if (mode != 1) {
            holder.rootView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public class GameHistoryViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView gameIcon;
        private ImageView tagIcon;
        private TextView playedCountText;
        private TextView nameText;

        public GameHistoryViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_view);
            gameIcon = (ImageView) itemView.findViewById(R.id.game_icon);
            tagIcon = (ImageView) itemView.findViewById(R.id.game_tag_icon);
            playedCountText = (TextView) itemView.findViewById(R.id.txt_played_count);
            nameText = (TextView) itemView.findViewById(R.id.txt_game_name);
        }
    }

    public interface OnGameClickListener {
        void onGameClick(final MyGameResponse item);
    }
}

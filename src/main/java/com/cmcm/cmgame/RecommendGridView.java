/*
 * Builds a horizontal row of up to four game cells for a set of tags. RecommendListView.pickGames
 * chooses the games, and a tap passes the game id to the GameStartListener. setShowData clears and
 * rebuilds the row on every call.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;

import java.util.List;

/**
 * Quit-dialog recommendations as one row of four cells: icon and name.
 */
public class RecommendGridView extends LinearLayout {
    private static final int GRID_COUNT = 4;
    private GameStartListener listener;

    public RecommendGridView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setShowData(List<String> tags) {
        removeAllViews();
        for (final GameInfo info : RecommendListView.pickGames(tags, GRID_COUNT)) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_recommend_grid_item, this, false);
            // Width 0 with weight 1 gives each cell an equal share of the row; with fewer than
            // four games, the cells widen to fill it.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            ImageLoader.loadImage2(getContext(), info.getIconUrlSquare(), (ImageView) cell.findViewById(R.id.cmgame_sdk_recommend_icon),
                    R.drawable.cmgame_sdk_game_default);
            ((TextView) cell.findViewById(R.id.cmgame_sdk_recommend_name)).setText(info.getName());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setShowData still
                    // receives taps.
                    if (listener != null) {
                        listener.onGameStart(info.getGameId());
                    }
                }
            });
            addView(cell, params);
        }
    }

    public void setGameStartListener(GameStartListener listener) {
        this.listener = listener;
    }
}

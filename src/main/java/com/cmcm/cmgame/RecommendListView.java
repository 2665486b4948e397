/*
 * Lays out up to three game rows for a set of tags and reports a tapped game's id to the
 * GameStartListener. pickGames also serves RecommendGridView with a count of four. setShowData
 * discards the previous rows on each call.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Quit-dialog recommendations as rows: icon, name, slogan and a play button. Games sharing a tag
 * with the shown data come first, then others, up to three.
 */
public class RecommendListView extends LinearLayout {
    static final int LIST_COUNT = 3;
    private GameStartListener listener;

    public RecommendListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setShowData(List<String> tags) {
        removeAllViews();
        for (final GameInfo info : pickGames(tags, LIST_COUNT)) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.cmgame_sdk_recommend_list_item, this, false);
            ImageLoader.loadImage2(getContext(), info.getIconUrlSquare(), (ImageView) row.findViewById(R.id.cmgame_sdk_recommend_icon),
                    R.drawable.cmgame_sdk_game_default);
            ((TextView) row.findViewById(R.id.cmgame_sdk_recommend_name)).setText(info.getName());
            ((TextView) row.findViewById(R.id.cmgame_sdk_recommend_desc)).setText(info.getSlogan());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the row is tapped, so setting it after
                    // setShowData still works.
                    if (listener != null) {
                        listener.onGameStart(info.getGameId());
                    }
                }
            });
            addView(row);
        }
    }

    public void setGameStartListener(GameStartListener listener) {
        this.listener = listener;
    }

    /**
     * Up to count games of the game list: those sharing one of the tags first, list order kept.
     */
    static List<GameInfo> pickGames(List<String> tags, int count) {
        List<GameInfo> picked = new ArrayList<>();
        List<GameInfo> games = GameInfoRepository.getGameInfoList();
        // Without loaded game data nothing is recommended, and the view stays empty.
        if (games == null) {
            return picked;
        }
        for (GameInfo game : games) {
            if (picked.size() >= count) {
                break;
            }
            // A game enters the first pass at most once, on its first tag found in tags; null tags
            // match nothing.
            for (String tag : game.getTypeTagList()) {
                if (tags != null && tags.contains(tag)) {
                    picked.add(game);
                    break;
                }
            }
        }
        // The second pass fills the remaining slots with unmatched games in list order. Example:
        // count 3, games A to E, and tags matching only D give D, A, B.
        for (GameInfo game : games) {
            if (picked.size() >= count) {
                break;
            }
            // This check keeps a game already picked by tag from being added a second time.
            if (!picked.contains(game)) {
                picked.add(game);
            }
        }
        return picked;
    }
}

/*
 * Builds one list of played games followed by related games, shown in a RecyclerView, with an
 * empty view when there is nothing to show. onCreate wires the back button, the list and the click
 * handler once. onResume rebuilds every row from GameInfoRepository each time the page returns to
 * the front, so games played in the meantime appear. Section titles are placeholder GameInfo rows
 * whose showType is 100, while game rows get showType 0.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.search.GameSearchAdapter;
import com.cmcm.cmgame.search.RelatedGameLoader;
import com.cmcm.cmgame.utils.ClickTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's played games, newest first, then the games related to the latest one (loaded by
 * CmGameRecentPlayView's related-games request). A tap opens the game.
 */
public class RecentPlayActivity extends Activity {
    private GameSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmgame_sdk_activity_recent_play);
        findViewById(R.id.cmgame_sdk_recent_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.cmgame_sdk_recent_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GameSearchAdapter(false, new GameSearchAdapter.GameClickListener() {
            @Override
            public void onGameClick(GameInfo info) {
                ClickTracker.handleGameClick(info, null);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<GameInfo> rows = new ArrayList<>();
        List<GameInfo> recent = GameInfoRepository.getRecentGames();
        if (!recent.isEmpty()) {
            rows.add(title(getString(R.string.cmgame_sdk_play_history)));
            for (GameInfo info : recent) {
                // Forces the ordinary game row type, whatever showType the object held before.
                info.setShowType(0);
                rows.add(info);
            }
            // Related games are keyed by the first recent entry only and are loaded inside this
            // call before the rows are shown. A null or empty result adds no section title.
            ArrayList<GameInfo> related = new RelatedGameLoader().loadRelatedGames(recent.get(0).getGameId());
            if (related != null && !related.isEmpty()) {
                rows.add(title(getString(R.string.cmgame_sdk_related_games)));
                rows.addAll(related);
            }
        }
        adapter.updateGames(rows, null);
        // Rows are added only when there are recent games, so the empty view shows exactly when
        // the play history is empty.
        findViewById(R.id.cmgame_sdk_recent_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static GameInfo title(String name) {
        GameInfo info = new GameInfo();
        info.setName(name);
        info.setShowType(100);
        return info;
    }
}

/*
 * Shows the game list in a RecyclerView through GameSearchAdapter, with section titles added as
 * extra GameInfo rows. render builds the rows from GameDataCache's tabs and GameInfoRepository's
 * games and hands them to the adapter. render runs from a(), from onAttachedToWindow once a() has
 * set an activity, and on each local refresh broadcast. The broadcast receiver is registered only
 * while the view is attached and is removed on detach.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.ad2.GameListInteractionAd;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.search.GameSearchAdapter;
import com.cmcm.cmgame.utils.ClickTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's game hall: the recent-play row, then one section per tab of the tabs request, each
 * with the tab's games from the game-info request (all games in one list when there are no tabs).
 * A tap opens the game. The list redraws when GameDataRequest broadcasts "action_refresh_game_list".
 */
public class GameView extends FrameLayout {
    private final RecyclerView listView;
    private final GameSearchAdapter adapter;
    private Activity activity;
    /**
     * True while refreshReceiver is registered; it prevents double registration and skips
     * unregistering when nothing was registered.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            render();
        }
    };

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_game_view, this, true);
        listView = findViewById(R.id.cmgame_sdk_game_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GameSearchAdapter(true, new GameSearchAdapter.GameClickListener() {
            @Override
            public void onGameClick(GameInfo info) {
                ClickTracker.handleGameClick(info, null);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Binds the list for the activity and shows the current data; the game list interstitial is
     * loaded when one is configured.
     */
    public void a(Activity activity) {
        this.activity = activity;
        // registerReceiver does nothing if the view is not attached yet; onAttachedToWindow then
        // registers it, because activity is now set.
        registerReceiver();
        render();
        if (activity != null) {
            // A new interstitial load starts on every call to a().
            new GameListInteractionAd(activity).loadAd(AdIdConfig.getExpressInteractionId());
        }
    }

    private void render() {
        List<GameInfo> games = GameInfoRepository.getGameInfoList();
        ArrayList<GameInfo> rows = new ArrayList<>();
        // With no games the adapter gets an empty list, which clears any rows shown before.
        if (games != null && !games.isEmpty()) {
            CmGameClassifyTabsInfo tabsInfo = GameDataCache.getClassifyTabs();
            List<CmGameClassifyTabsInfo.TabInfo> tabs = tabsInfo == null ? null : tabsInfo.getTabs();
            if (tabs != null && !tabs.isEmpty()) {
                Set<String> shown = new HashSet<>();
                for (CmGameClassifyTabsInfo.TabInfo tab : tabs) {
                    // Tabs without an id list are skipped. Ids missing from the game list are
                    // dropped, and a tab left with no games gets no title row.
                    if (tab == null || tab.getGameIdList() == null) {
                        continue;
                    }
                    List<GameInfo> section = new ArrayList<>();
                    for (String id : tab.getGameIdList()) {
                        GameInfo info = GameInfoRepository.getGameInfo(id);
                        if (info != null) {
                            section.add(info);
                            // shown collects each id placed in a section; it is used only to tell
                            // whether any tab matched a known game.
                            shown.add(id);
                        }
                    }
                    if (!section.isEmpty()) {
                        // Example: tabs Puzzle [g1, gX] and Racing [g2], with g1 and g2 known,
                        // give the rows Puzzle title, g1, Racing title, g2.
                        rows.add(titleRow(tab.getName()));
                        rows.addAll(section);
                    }
                }
                // If no tab matched a known game, the flat list is shown, so the view is not left
                // empty while games exist.
                if (shown.isEmpty()) {
                    rows.addAll(games);
                }
            } else {
                rows.addAll(games);
            }
        }
        adapter.updateGames(rows, null);
        // The report and the list-ready notice fire on every non-empty render, so each refresh
        // broadcast repeats them.
        if (!rows.isEmpty()) {
            new GameMainReport().reportState(1);
            a_2.notifyListReady();
        }
    }

    private static GameInfo titleRow(String name) {
        GameInfo title = new GameInfo();
        title.setName(name);
        // Only the name and show type 100 are set; this entry is built as a title row, not as a
        // playable game.
        title.setShowType(100);
        return title;
    }

    private void registerReceiver() {
        // Registering needs the view to be attached; before that, registration waits for
        // onAttachedToWindow.
        if (!receiverRegistered && isAttachedToWindow()) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                    new IntentFilter("action_refresh_game_list"));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached before a() has run stays idle; a() then does the first registration and
        // render.
        if (activity != null) {
            registerReceiver();
            render();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops refreshes to an off-screen view; the next attach registers
        // again and redraws.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
            receiverRegistered = false;
        }
    }
}

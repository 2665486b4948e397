package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginPrivacyAgreeActivity;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.stubs.server.StubCmGameApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The mini-game SDK from the app's start: the privacy page's guest login sets the SDK up through
 * CmGameHelper, the game hall's GameView lists the SDK's games from the stand-in, a tap plays one
 * in H5GameActivity with the hall's play-time badge, and the quit dialog closes it, sending the
 * played seconds to the report endpoint under the SDK's login token.
 */
@RunWith(RobolectricTestRunner.class)
public class CmGameSdkFlowTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void hallListsSdkGamesAndPlayedTimeReachesBadgeAndReport() throws Exception {
        Activity privacy = host.followTo(host.launch(), LoginPrivacyAgreeActivity.class, 5000);
        privacy.findViewById(com.tordelia.pupolar.R.id.sure).performClick();
        Activity main = host.followTo(privacy, GameMainActivity.class, 15000);
        assertTrue(main instanceof GameMainActivity);
        StubCmGameApi sdkServer = StubCmGameApi.of(host.server);

        // the hall's GameView: one section per tab of the stand-in, games in the tab's order
        RecyclerView list = main.findViewById(com.tordelia.pupolar.R.id.gameView).findViewById(R.id.cmgame_sdk_game_list);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            AppHost.settle(100);
        }
        assertEquals(1, sdkServer.received("/xyx_sdk/user/tourist_login").size());
        List<String> rows = rowTexts(list);
        assertEquals("[热门推荐, 星星消消乐, 水果切切乐, 跳一跳方块, 益智, 经典扫雷, 每日数独]", rows.toString());
        // the user taps the second game of the first tab, the first of the game list
        RecyclerView.ViewHolder tapped = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(2));
        list.getAdapter().bindViewHolder(tapped, 2);
        tapped.itemView.performClick();

        Intent intent = host.nextStarted(2000);
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<H5GameActivity> game = Robolectric.buildActivity(H5GameActivity.class, intent).setup();
        AppHost.settle(200);
        assertEquals(host.server.baseUrl() + "/gamesdk/h5/fruitcut/index.html",
                shadowOf((WebView) game.get().findViewById(R.id.cmgame_sdk_web_view)).getLastLoadedUrl());
        // the hall's click callback stored the play in the user's games
        assertEquals("水果切切乐", MyGameDao.getGame(main, 1, "fruitcut").getName());

        // the hall's badge sits on the game page and fills while the game is played
        ProgressBar badge = game.get().findViewById(com.tordelia.pupolar.R.id.sdk_game_progress_bar);
        assertNotNull(badge);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertTrue("badge progress " + badge.getProgress(), badge.getProgress() >= 19);

        // the page reports its result: the stand-in gets it and the hall stores the score
        Object bridge = shadowOf((WebView) game.get().findViewById(R.id.cmgame_sdk_web_view)).getJavascriptInterface("GameJs");
        Method reportGameData = bridge.getClass().getDeclaredMethod("reportGameData", String.class);
        reportGameData.setAccessible(true);
        reportGameData.invoke(bridge, "{\"score\":\"1200\"}");
        AppHost.settle(100);
        assertEquals(2, MyGameDao.getGame(main, 1, "fruitcut").getRankType());
        assertEquals(1200, MyGameDao.getGame(main, 1, "fruitcut").getMySelf().getScore());

        int played = game.get().getPlayTimeSeconds();
        assertTrue(played >= 24);
        game.get().onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        for (long end = System.currentTimeMillis() + 5000; (sdkServer.received("/xyxjili/gametime_report").isEmpty()
                || sdkServer.received("/xyxjili/gamedata/report").isEmpty()) && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        List<StubCmGameApi.Request> reports = sdkServer.received("/xyxjili/gametime_report");
        assertEquals(1, reports.size());
        JsonObject body = reports.get(0).body;
        assertEquals("fruitcut", body.get("gameid").getAsString());
        assertEquals(played, body.get("gametime").getAsInt());
        assertEquals(1200, sdkServer.received("/xyxjili/gamedata/report").get(0).body.getAsJsonObject("game_data").get("score").getAsInt());
        // the stand-in accepts only the SDK's current login token
        assertTrue(reports.get(0).reply.contains("\"ret\":0"));
        assertFalse(quit.isShowing());

        // the hall's recent row shows the played game; its page adds the stand-in's related games
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View recentRow = main.findViewById(R.id.cmgame_sdk_recent_play_view);
        assertEquals(View.VISIBLE, recentRow.getVisibility());
        RecyclerView recent = recentRow.findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
        RecyclerView.ViewHolder cell = recent.getAdapter().createViewHolder(recent, 0);
        recent.getAdapter().bindViewHolder(cell, 0);
        assertEquals("水果切切乐", ((TextView) cell.itemView.findViewById(R.id.game_name_tv)).getText().toString());
        for (long end = System.currentTimeMillis() + 3000; sdkServer.received("related_games").isEmpty() && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        AppHost.settle(200);
        recentRow.findViewById(R.id.cmgame_sdk_recent_play_more_btn).performClick();
        Activity recentPage = host.start(host.nextStarted(1000));
        RecyclerView recentList = recentPage.findViewById(R.id.cmgame_sdk_recent_list);
        List<String> recentRows = rowTexts(recentPage.findViewById(R.id.cmgame_sdk_recent_list));
        // games sharing a tag with the played one come first
        assertEquals(8, sdkServer.received("related_games").get(0).body.get("count").getAsInt());
        assertEquals("[" + recentPage.getString(R.string.cmgame_sdk_play_history) + ", 水果切切乐, "
                + recentPage.getString(R.string.cmgame_sdk_related_games) + ", 星星消消乐, 跳一跳方块, 经典扫雷, 每日数独]", recentRows.toString());

        // the hall's "new game" entry opens the first game not played yet
        main.findViewById(com.tordelia.pupolar.R.id.welfare_newgame_view_layout_new).performClick();
        Intent next = host.nextStarted(1000);
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("starmatch", next.getStringExtra("ext_game_id"));
    }

    /** The text of each row of an SDK game list: a section title or a game's name. */
    private static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.game_title_tv);
            texts.add((title != null ? title : (TextView) holder.itemView.findViewById(R.id.cmgame_sdk_tvTitle)).getText().toString());
        }
        return texts;
    }
}

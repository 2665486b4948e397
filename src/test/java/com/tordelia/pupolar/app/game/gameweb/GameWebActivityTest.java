/*
 * Runs game 1001 end to end. After a guest login, openGamePage starts a gamecenter intent, and the
 * test launches it as GameWebActivity, which downloads and unzips the package and loads its
 * index.html through a content uri. The test then calls the WebView's "android" bridge object
 * directly, as the game page would. It checks the loading tip, the action views, a rank event sent
 * to the server, the rank page and the quit dialog. PlayHost.run and waitFor keep the main looper
 * moving so the activity's posted work runs between steps.
 */
package com.tordelia.pupolar.app.game.gameweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.NavigateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Playing an H5 game: the game page downloads the package through the download service, loads
 * its index.html in the WebView, and the game's calls on the "android" bridge reach the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void h5GameDownloadsOpensTalksOverTheBridgeAndQuits() throws Exception {
        PlayHost.login();
        NavigateUtil.openGamePage(AppHost.app(), "1001");
        // openGamePage only starts the intent; the test must start the activity itself through the
        // host.
        Intent intent = host.nextStarted(3000);
        assertEquals("gamecenter", intent.getData().getScheme());
        GameWebActivity game = (GameWebActivity) host.start(intent);

        // the package comes from the stand-in, is unzipped, and its index.html is loaded
        WebView web = PlayHost.waitForWebView(game.findViewById(R.id.game_run), 10000);
        assertNotNull("game page loaded", web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address uses the app's FileProvider authority and its game_external_files root.
        // PlayHost.reset clears FileProvider's cached roots, which would otherwise point at an
        // earlier test's folder.
        assertTrue(url, url.startsWith("content://com.android.tordelia.gmbox.fileprovider/game_external_files/game/1001/package/index.html"));
        assertTrue(new File(game.getExternalFilesDir(null), "game/1001/package/index.html").isFile());
        // the page's own folder comes through the content uri, so no file page may reach other files or origins
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(web).getJavascriptInterface("android");
        TextView tips = game.findViewById(R.id.loading_tip);
        // The bridge takes its arguments as JSON strings. Progress 42 must end the loading tip
        // once the looper has run the posted update.
        bridge.setLoadingProgress("{\"progress\":42}");
        PlayHost.run(100);
        assertTrue(String.valueOf(tips.getText()), tips.getText().toString().endsWith("42%"));

        // Action 2 shows both the force-quit button and the action view.
        bridge.updateActionView("{\"action\":2}");
        PlayHost.run(100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.force_quit).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.action_view).getVisibility());

        // Counting the log/event requests first lets the test read exactly the event this call
        // caused, at index events.
        int events = host.server.received("log/event").size();
        bridge.updateGameRank("{\"type\":1,\"value\":300}");
        PlayHost.waitFor(() -> host.server.received("log/event").size() > events, 5000);
        // The rank value 300 is sent as the event's score.
        assertEquals(300, host.server.received("log/event").get(events).payload.get("score").getAsInt());

        bridge.openRankPage();
        Intent rank = host.nextStarted(2000);
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        // The rank page is told which game's ranking to show.
        assertEquals("1001", rank.getStringExtra("gameId"));
        Activity rankPage = host.start(rank);
        final View rankRoot = rankPage.getWindow().getDecorView();
        // The rank page fills in from the server's data, so the test polls until a player's name
        // appears.
        assertTrue(PlayHost.waitFor(() -> PlayHost.texts(rankRoot).contains("Orion"), 8000));
        assertTrue(PlayHost.texts(rankRoot).contains("Block Stack"));

        // back asks first; confirming runs the game's onExit and leaves
        game.onBackPressed();
        PlayHost.run(200);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        // Confirming does not finish the activity at once; it evaluates Game.onExit in the page
        // and waits for the result.
        assertEquals("javascript:Game.onExit()", shadowOf(web).getLastEvaluatedJavascript());
        // Robolectric's WebView runs no script, so the test delivers the callback by hand. The
        // activity is expected to finish once it arrives.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        PlayHost.run(200);
        assertTrue(game.isFinishing());
    }
}

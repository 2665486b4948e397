/*
 * Drives the SDK's H5 game activity under Robolectric against the server held by AppHost, checking
 * both on-screen flows and the requests the SDK sends. setUp fetches the game info once over HTTP
 * and puts its common part into GameDataCache before each test, and tearDown stops the host. The
 * play helper launches a game by id and returns its built activity. Tests then click views and
 * read dialogs, popups and WebView state through Robolectric shadows. They also count the requests
 * sdkServer recorded for each path to check retries and caching.
 */
package com.cmcm.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcm.cmgame.abconfig.CloudConfigLoader;
import com.cmcm.cmgame.abconfig.cache.CloudConfigManager;
import com.cmcm.cmgame.abconfig.api.UpdateCallback;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.ad.GameDataCache;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.response.SdkInfoResponse;
import com.cmcm.cmgame.search.RelatedGameLoader;
import com.cmcm.cmgame.user.request.GameRequestParams;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.HttpHelper;
import com.cmcm.cmgame.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.tordelia.pupolar.AppHost;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Rules of the SDK's game page and its server data: the quit dialog's cancel and recommended-game
 * branches, the more sheet's share and reload, the floating menu's tap-versus-drag, the game token
 * handed to the page (and the retries that end in an error when the server refuses the account),
 * the related-games cache and the cloud config's per-game values and unchanged versions. Each test
 * sets the SDK up on this run's application with the stand-in's game list.
 */
@RunWith(RobolectricTestRunner.class)
public class CmGameSdkRulesTest {
    /**
     * Created fresh for each test and stopped in tearDown, so no server or started intent carries
     * over between tests.
     */
    private AppHost host;
    private StubCmGameApi sdkServer;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Wraps the host's server so tests can list the requests it received by path, which is how
        // the retry and cache counts below are checked.
        sdkServer = StubCmGameApi.of(host.server);
        // Context and app id are set before the first request so the SDK's config calls read this
        // run's application.
        AppConfig2.setContext(AppHost.app());
        AppConfig2.setAppId(AppHost.app().getPackageName());
        // The reply is parsed as SdkInfoResponse and its common part stored in GameDataCache, so
        // later SDK code reading that cache sees this server's game data.
        String reply = HttpHelper.request(AppConfig2.getBaseUrl() + "/xyx_sdk/config/get_game_info?app_id=test", null, null);
        GameDataCache.setSdkInfo(new Gson().fromJson(reply, SdkInfoResponse.class).getRespCommon2());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * H5GameActivity.start only fires an intent, so nextStarted waits up to 1000 ms to catch it.
     * setup() then drives the activity through create, start and resume so its views exist.
     * settle(100) lets posted work run before the test touches the page.
     */
    private ActivityController<H5GameActivity> play(String gameId) throws Exception {
        H5GameActivity.start(AppHost.app(), GameInfoRepository.getGameInfo(gameId), null);
        Intent intent = host.nextStarted(1000);
        ActivityController<H5GameActivity> game = Robolectric.buildActivity(H5GameActivity.class, intent).setup();
        AppHost.settle(100);
        return game;
    }

    /**
     * Parses a login reply as LoginInfoBean and hands it to AccountManager, whose uid and token
     * the token requests then use.
     */
    private static void login(String reply) {
        AccountManager.getInstance().updateLoginInfo(new Gson().fromJson(reply, LoginInfoBean.class));
    }

    /** The page asks for its game token through the "GameJs" bridge and gets the answer in JS. */
    private static String askToken(H5GameActivity game, WebView webView) throws Exception {
        // The last evaluated script is recorded first, so an older onGameToken answer is not taken
        // for the new one.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        Object bridge = shadowOf(webView).getJavascriptInterface("GameJs");
        // requestGameToken is found by reflection on the bridge's runtime class and made
        // accessible before it is invoked.
        Method request = bridge.getClass().getDeclaredMethod("requestGameToken");
        request.setAccessible(true);
        request.invoke(bridge);
        // Polls for up to 5 s, settling 50 ms per round, until a new script containing
        // onGameToken( appears. On timeout it returns null, which makes the caller's checks fail.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("onGameToken(") && !js.equals(before)) {
                return js;
            }
        }
        return null;
    }

    @Test
    public void quitDialogCancelKeepsPlayingAndRecommendedGameReplacesTheCurrentOne() throws Exception {
        // The back press here shows the quit dialog rather than finishing the activity.
        ActivityController<H5GameActivity> game = play("fruitcut");
        game.get().onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the activity running.
        quit.findViewById(R.id.cmgame_sdk_tv_cancel_btn).performClick();
        assertFalse(quit.isShowing());
        assertFalse(game.get().isFinishing());

        game.get().onBackPressed();
        quit = ShadowDialog.getLatestDialog();
        // The recommend layout's first child holds one view per recommended game, and each name is
        // read from its recommend-name text.
        ViewGroup recommended = (ViewGroup) ((ViewGroup) quit.findViewById(R.id.cmgame_sdk_game_recommend_layout)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recommended.getChildCount(); i++) {
            names.add(((TextView) recommended.getChildAt(i).findViewById(R.id.cmgame_sdk_recommend_name)).getText().toString());
        }
        // games sharing the played game's tags (休闲, 动作), in list order
        assertEquals("[水果切切乐, 星星消消乐, 跳一跳方块]", names.toString());
        // Clicking the second entry ends this activity and starts that game, whose id starmatch
        // arrives in the next started intent.
        recommended.getChildAt(1).performClick();

        assertFalse(quit.isShowing());
        assertTrue(game.get().isFinishing());
        Intent next = host.nextStarted(1000);
        assertEquals("starmatch", next.getStringExtra("ext_game_id"));
        AppHost.settle(300);
        List<String> actions = new ArrayList<>();
        // Each exit report's data.action is collected; 300 ms of settling lets the last
        // asynchronous reports reach the server first.
        for (StubCmGameApi.Request report : sdkServer.received("/xyxjili/report/gamesdk_game_exit")) {
            actions.add(report.body.getAsJsonObject("data").get("action").getAsString());
        }
        // shown twice, cancelled once, recommended game started once
        java.util.Collections.sort(actions);
        // Sorting first makes the check independent of the order in which the reports reached the
        // server.
        assertEquals("[1, 1, 2, 4]", actions.toString());
    }

    @Test
    public void moreSheetSharesTheGameLinkThenReloadsThePage() throws Exception {
        H5GameActivity game = play("minesweep").get();
        WebView webView = game.findViewById(R.id.cmgame_sdk_web_view);
        // The refresh button opens the more sheet as a dialog titled with the game's name.
        game.findViewById(R.id.cmgame_sdk_refresh_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("经典扫雷", ((TextView) sheet.findViewById(R.id.text_name)).getText().toString());
        sheet.findViewById(R.id.share_wechat_friend_ly).performClick();
        assertFalse(sheet.isShowing());
        // no WeChat here: the system share sheet gets the game and its link
        Intent chooser = host.nextStarted(500);
        // The chooser wraps the real send intent under EXTRA_INTENT. Its text is the game name, a
        // space, its description, a newline and the share URL carrying game_id.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("经典扫雷 找出所有地雷\n" + host.server.baseUrl() + "/xyx_sdk/share/game?game_id=minesweep",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Opening the sheet again and choosing reload calls WebView.reload exactly once and does
        // not finish the activity.
        game.findViewById(R.id.cmgame_sdk_refresh_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_reload).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(game.isFinishing());
    }

    @Test
    public void floatMenuOpensItsMenuOnATapNotADragAndItsExitAsksToQuit() throws Exception {
        H5GameActivity game = play("sudoku").get();
        ViewGroup floatMenu = game.findViewById(R.id.cmgame_sdk_float_menu);
        View menu = floatMenu.findViewById(R.id.menu_view);
        // Aims at the centre of menu_view in the float menu's own coordinates.
        float x = menu.getX() + menu.getWidth() / 2f;
        float y = menu.getY() + menu.getHeight() / 2f;
        touch(floatMenu, MotionEvent.ACTION_DOWN, x, y);
        // A 120 px move between down and up makes this gesture a drag.
        touch(floatMenu, MotionEvent.ACTION_MOVE, x, y + 120);
        touch(floatMenu, MotionEvent.ACTION_UP, x, y + 120);
        AppHost.settle(100);
        // With no popup recorded, the drag did not open the menu.
        assertEquals(null, shadowOf(AppHost.app()).getLatestPopupWindow());

        // The centre is read again after the drag so the tap lands on the menu's current position.
        x = menu.getX() + menu.getWidth() / 2f;
        y = menu.getY() + menu.getHeight() / 2f;
        touch(floatMenu, MotionEvent.ACTION_DOWN, x, y);
        // A 1 px shift between down and up still counts as a tap and opens the popup.
        touch(floatMenu, MotionEvent.ACTION_UP, x + 1, y + 1);
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.cmgame_sdk_item_exit).performClick();
        // it slides out before it closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
        // The exit item leads to the quit dialog, not straight to finishing the game.
        assertTrue(game.isQuitDialogShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        // The event uses down time 0, the current uptime and no meta state. It is recycled after
        // dispatch because obtain() takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pageGetsGameTokenAndRefusedAccountEndsInErrorAfterFourTries() throws Exception {
        // A tourist login gives the account its uid, which the game token must carry.
        login(HttpHelper.request(AppConfig2.getBaseUrl() + "/xyx_sdk/user/tourist_login", null, new GameRequestParams().toJsonString()));
        long uid = AccountManager.getInstance().getUid2();
        H5GameActivity game = play("jumpbox").get();
        WebView webView = game.findViewById(R.id.cmgame_sdk_web_view);

        String js = askToken(game, webView);
        // The first ask returns a token starting with "cmcp-" plus the uid, after exactly one
        // getToken request.
        assertTrue(js, js.startsWith("window.onGameToken && window.onGameToken(\"cmcp-" + uid + "-"));
        assertEquals(1, sdkServer.received("/v1/thirdgame/getToken").size());

        // the server no longer knows the account's token and there is no game token kept
        login("{\"resp_common\":{\"ret\":0},\"user_info\":{\"token\":\"tk-gone\",\"uid\":" + uid + "}}");
        // Emptying the "cmcp" preference removes the kept game token, so the SDK has to ask the
        // server again.
        PreferencesUtils.putString("cmcp", "");
        js = askToken(game, webView);
        // The page gets an empty token together with the server's error text.
        assertEquals("window.onGameToken && window.onGameToken(\"\",\"GetToken: 401 bad token\")", js);
        // Worked count: 1 request from the first ask plus 4 tries after the refusal gives 5.
        assertEquals(5, sdkServer.received("/v1/thirdgame/getToken").size());
    }

    @Test
    public void relatedGamesAreKeptByLastPlayedGameElseSceneAndNotAskedAgain() throws Exception {
        // The first call passes a game id; the second passes an empty id, so it can only be kept
        // under its scene name.
        GameDataRequest.requestRelatedGames("favorite_page", "sudoku");
        GameDataRequest.requestRelatedGames("quit_page", "");
        // Waits up to 5 s until the cache holds both the "sudoku" and the "quit_page" entries.
        for (long end = System.currentTimeMillis() + 5000; (GameDataCache.getRelatedGames("sudoku") == null
                || GameDataCache.getRelatedGames("quit_page") == null) && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        // The loader reads the entry kept under the game id and gives four games.
        assertEquals("[经典扫雷, 水果切切乐, 星星消消乐, 跳一跳方块]", names(new RelatedGameLoader().loadRelatedGames("sudoku")));
        assertEquals(5, GameDataCache.getRelatedGames("quit_page").size());

        GameDataRequest.requestRelatedGames("favorite_page", "sudoku");
        AppHost.settle(200);
        // Asking again for sudoku adds no request (still 2), so the cached entry answers it.
        assertEquals(2, sdkServer.received("/xyx-personalize/recommend/related_games").size());
    }

    private static String names(List<GameInfo> games) {
        // Turns games into their names in list order, so a whole list is checked in one string
        // comparison.
        List<String> names = new ArrayList<>();
        for (GameInfo game : games) {
            names.add(game.getName());
        }
        return names.toString();
    }

    @Test
    public void cloudConfigGameSectionWinsAndUnchangedVersionKeepsValues() throws Exception {
        // init starts the cloud config load in the background.
        CloudConfigLoader.init();
        // Waits up to 5 s for at least one config request and for the manager to stop requesting,
        // so the values below are loaded.
        for (long end = System.currentTimeMillis() + 5000; (sdkServer.received("/xyx_sdk/config/cloud_config").isEmpty()
                || CloudConfigManager.getInstance().isRequesting()) && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        // An empty game id reads the general value.
        assertEquals(100, (int) ConfigUtils.getValue("", "rv_ad_p", 0, int.class));
        // For jumpbox its own game section gives 0 over the default 1, while the fruitcut read
        // gives 1.
        assertEquals(0, (int) ConfigUtils.getValue("jumpbox", "show_native_banner", 1, int.class));
        assertEquals(1, (int) ConfigUtils.getValue("fruitcut", "show_native_banner", 1, int.class));

        final CountDownLatch done = new CountDownLatch(1);
        // The callback can only capture effectively final locals, hence the one-element array. It
        // starts at -1 so an unset count fails the check.
        final int[] count = {-1};
        CloudConfigManager.getInstance().requestUpdate(new UpdateCallback() {
            @Override
            public boolean onUpdateFinished(int dataCount, boolean isNewVersion) {
                count[0] = dataCount;
                done.countDown();
                return true;
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<StubCmGameApi.Request> requests = sdkServer.received("/xyx_sdk/config/cloud_config");
        // The update request sends data_version 3, the version kept from the first load.
        assertEquals("3", requests.get(requests.size() - 1).query.get("data_version"));
        // The server reports no entries for an unchanged version, and jumpbox's earlier value
        // stays in place.
        assertEquals(0, count[0]);
        assertEquals(0, (int) ConfigUtils.getValue("jumpbox", "show_native_banner", 1, int.class));
    }
}

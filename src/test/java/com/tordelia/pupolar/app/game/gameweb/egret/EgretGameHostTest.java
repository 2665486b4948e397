package com.tordelia.pupolar.app.game.gameweb.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gameweb.GameWebActivity;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.game.gameweb.RankActivity;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.util.NavigateUtil;

import org.egret.api.b_2;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * An Egret game (run type 3): the game page hosts the engine, and the game's calls by promise
 * name reach the app's promises (GameWebEgretHelper) and the SDK's own API handlers (Bridge).
 */
@RunWith(RobolectricTestRunner.class)
public class EgretGameHostTest {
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

    private static Object field(Object from, String name) throws Exception {
        Field f = from.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(from);
    }

    private static JSONObject reply(b_2 engine, int callbackId) throws Exception {
        for (JSONObject o : engine.getSentCommands()) {
            if (o.optInt("obj", -1) == callbackId) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void egretGameStartsAndItsPromisesReachTheApp() throws Exception {
        PlayHost.login();
        GameInfo2 game = GamesRepository.getInstance(AppHost.app()).getGame("1004");
        game.setRunType(GameInfo2.KIND_THREE);
        NavigateUtil.openGameInfo(AppHost.app(), game);
        Intent intent = host.nextStarted(3000);
        final GameWebActivity page = (GameWebActivity) host.start(intent);
        final EgretGameHost runtime = (EgretGameHost) field(page, "gameRuntime");
        final b_2 engine = (b_2) field(runtime, "engine");

        // the downloaded package is handed to the engine, whose view goes into the page
        assertTrue(PlayHost.waitFor(engine::isStarted, 10000));
        assertTrue(engine.getGameUrl(), engine.getGameUrl().contains("game/1004"));
        assertEquals(engine.f(), ((android.view.ViewGroup) page.findViewById(R.id.game_run)).getChildAt(0));

        // promises: loading progress shows on the loading view, the login info comes back
        assertTrue(engine.callApi("ProgressUpdatePromise", 1, new JSONObject("{\"progress\":64}")));
        PlayHost.run(100);
        TextView tips = page.findViewById(R.id.loading_tip);
        assertTrue(tips.getText().toString(), tips.getText().toString().endsWith("64%"));

        engine.callApi("GetLoginInfoPromise", 2, new JSONObject());
        assertTrue(PlayHost.waitFor(() -> reply(engine, 2) != null, 5000));
        assertTrue(reply(engine, 2).toString(), reply(engine, 2).toString().contains("20001"));

        engine.callApi("OpenRankPagePromise", 3, new JSONObject());
        Intent rank = host.nextStarted(2000);
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());

        // the SDK's own API: a toast
        engine.callApi("showToast", 4, new JSONObject("{\"title\":\"well done\"}"));
        PlayHost.run(100);
        assertEquals("well done", ShadowToast.getTextOfLatestToast());

        // the open-platform login answers with its code, the game's banner reaches the ad stand-in
        engine.callApi("login", 5, new JSONObject());
        assertEquals("test", reply(engine, 5).getJSONObject("data").getString("code"));
        engine.callApi("createBannerAd", 6, new JSONObject("{\"adUnitId\":\"bn-1004\",\"style\":{\"left\":0,\"top\":0,\"width\":300,\"height\":100}}"));
        assertTrue(PlayHost.waitFor(() -> reply(engine, 6) != null, 3000));
        assertEquals("load", reply(engine, 6).getString("cmd"));

        // the SDK's modal shows; a payment is not made
        engine.callApi("showModal", 8, new JSONObject("{\"title\":\"Continue?\",\"content\":\"One more round\"}"));
        PlayHost.run(100);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        engine.callApi("requestPayment", 7, new JSONObject("{\"mode\":\"game\",\"offerId\":\"o1\",\"currencyType\":\"CNY\",\"buyQuantity\":6}"));
        assertEquals("fail", reply(engine, 7).getString("cmd"));
        assertEquals(1, reply(engine, 7).getJSONObject("data").getInt("errCode"));

        // the game quits through the exit callback
        engine.exit();
        assertTrue(page.isFinishing());
    }
}

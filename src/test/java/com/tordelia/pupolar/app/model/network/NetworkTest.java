package com.tordelia.pupolar.app.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.GlobalConfigLoader;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.AdIdStore;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.TalentGameRequest;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The network layer against the stand-in: signed, encrypted requests reach it and the parsed
 * replies reach their callers (global and ad config, talent records, event logs), and a server
 * that does not answer gives the callers nothing rather than a wrong value.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertTrue("timed out", condition.met());
    }

    @Test
    public void globalAndAdConfigLandInTheirPreferencesAtStart() throws Exception {
        // what the privacy page's "sure" and every later start do
        GlobalConfigLoader.getInstance().start();
        // the game ads are the last the ad config writes
        await(() -> "g1001-rv".equals(AdIdStore.getRewardedVideoId(AppContext.application, "1001", "rv"))
                && "g1001-banner".equals(AdIdStore.getBannerId(AppContext.application, "1001", "banner")));
        assertEquals("default-rv", AdManager.getDefaultRewardedVideoAdUnitId(AppContext.application));
        assertEquals("stub-app-id", AdManager.getDefaultAppId(AppContext.application));
        assertEquals("app-loading", AdManager.getGameLoadingAdId(AppContext.application));
        // global param "10" is the push config, kept in its preferences
        await(() -> "12:00,20:00".equals(PushConfigManager.getInstance().getConfig().getScheduleTimeExp()));
        assertEquals(2, PushConfigManager.getInstance().getConfig().getAddSignLimit());
        // global param "2" = "1" turns on the recent games
        assertTrue(GlobalConfigLoader.getInstance().isShowRecent());
    }

    @Test
    public void talentRecordsParseWithTheServersUpdateTime() throws Exception {
        final String[] reply = {null};
        TalentGameRequest request = new TalentGameRequest();
        request.setTaId(0L);
        ApiClient.fetchTalentGames(request, new ResponseListener() {
            @Override
            public void onResponse(int code, Object response) {
                reply[0] = (String) response;
            }

            @Override
            public void onError(int code, Object error) {
                reply[0] = "error";
            }
        });
        await(() -> reply[0] != null);
        // parsed as the game list does, one record a game
        org.json.JSONArray data = new JSONObject(reply[0]).getJSONArray("data");
        GameTalentResponse best = new Gson().fromJson(data.get(0).toString(), GameTalentResponse.class);
        JsonObject sent = host.server.received(ApiUrl.TALENT_GAMES).get(0).reply.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(sent.get("gameId").getAsString(), best.getGameId());
        assertEquals(sent.get("updatedAt").getAsLong(), best.getUpdateTime());
        assertTrue(best.getUpdateTime() > 0);
    }

    @Test
    public void loginEventsUploadThroughBothLogStrategies() throws Exception {
        assertEquals(1, AppHost.guestLogin());
        // a new visitor: "new_user_register" goes to the own log server and the channel record
        await(() -> logged(host.server.received(ApiUrl.SELF_SERVER_LOG), "new_user_register")
                && !host.server.received(ApiUrl.CHANNEL_RECORD).isEmpty());
    }

    private static boolean logged(List<StubServer.Request> requests, String event) {
        for (StubServer.Request request : requests) {
            if (String.valueOf(request.payload.get("content")).contains(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noAnswerFromTheServerGivesCallersNothing() throws Exception {
        host.server.stop();
        assertNull(ServerRequest.fetchConfig());
        assertTrue(ServerResultParser.parseNotificationList(ServerRequest.fetchNotice()).isEmpty());
    }
}

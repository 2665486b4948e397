package com.tordelia.pupolar.app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.battle.BattlePeer;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Matchmaking and invitations through the app's BattleController (client MatchService over the
 * battle service and the socket) against the stand-in, with a second player on its own socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleControllerTest {
    private AppHost host;
    private BattlePeer peer;
    private BattleController controller;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private String me;

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
        PlayHost.login();
        me = String.valueOf(ProfileUtil.getInstance(AppHost.app()).getCurrentProfile().getAccountId());
        peer = new BattlePeer(host, 10001);
        SocketServiceHelper.start(AppHost.app());
        assertTrue("app online", PlayHost.waitFor(() -> host.socket.isOnline(me), 10000));
        controller = BattleManager.get(BattleController.class);
        controller.addListener(new BattleController.BattleListener() {
            @Override
            public boolean onJoined(String gameId, String userId) {
                events.add("invited " + gameId + " " + userId);
                return true;
            }

            @Override
            public boolean onMatchFound(MatchInfo info) {
                events.add("matched " + info.getOwnerId());
                return false;
            }
        });
    }

    @After
    public void tearDown() {
        peer.close();
        host.stop();
    }

    private boolean event(String text, long millis) throws Exception {
        return PlayHost.waitFor(() -> events.contains(text), millis);
    }

    @Test
    public void inviteAFriendAndTheFriendsInvitationIsAccepted() throws Exception {
        // this user invites the friend: the friend's phone gets the invitation
        controller.requestStart("1003", "10001");
        BattlePeer.In invite = peer.await(1, 31, 8000);
        assertNotNull("invitation reached the friend", invite);
        assertEquals(me, invite.json.getAsJsonObject("data").get("friendId").getAsString());
        assertEquals("1003", invite.json.getAsJsonObject("data").get("gameId").getAsString());

        // the friend invites this user: the app hears of it, accepts, and both are matched
        peer.battle(30, "gameId", "1005", "friendId", me);
        assertTrue(events.toString(), event("invited 1005 10001", 8000));
        controller.reset();
        assertNotNull("friend matched", peer.await(1, 2, 8000));
        assertTrue(events.toString(), event("matched 1005", 8000));
    }

    @Test
    public void everyRandomMatchRequestGetsItsResult() throws Exception {
        // no opponent comes: each request is only sent and answered with its write result
        host.socket.setAiDelayMillis(-1);
        final List<String> results = new CopyOnWriteArrayList<>();
        // in rounds of 50: each request also queues an event log on the app's disk executor
        for (int round = 1; round <= 4; round++) {
            for (int i = 0; i < 50; i++) {
                controller.requestJoin("1003").setCallback(results::add);
            }
            final int sent = round * 50;
            PlayHost.waitFor(() -> results.size() == sent, 10000);
            assertEquals(sent, results.size());
        }
    }
}

/*
 * Plays a battle invite between the app and a scripted peer acting as Luna. setUp resets PlayHost,
 * logs in, sends Luna a friend request through the backend, starts the socket service and waits
 * until the host's socket reports me online. Each test opens the chat with Luna and exchanges
 * numbered messages with the peer through its await and battle calls. It ends when the app starts
 * a view intent for the game page, which opened() picks out. One test invites from the chat's game
 * list and has Luna accept; the other has Luna invite and joins from the chat.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.BattlePeer;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inviting the chat partner to a battle game from the chat page's game list: the
 * game is fetched, the invite reaches the friend's phone with a countdown on this one, and when the
 * friend accepts the game opens in running mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBattleInviteTest {
    private static final long LUNA = 10001;
    private AppHost host;
    private BattlePeer luna;
    private String me;

    @Before
    public void setUp() throws Exception {
        // PlayHost is reset before the host is created and logged in after it.
        PlayHost.reset();
        host = new AppHost();
        PlayHost.login();
        // Kept as a string because the peer messages and the socket check take it in that form.
        me = String.valueOf(ProfileUtil.getInstance(AppHost.app()).getCurrentProfile().getAccountId());
        call(host, ApiUrl.ADD_FRIEND_URL, Long.parseLong(me), "applyId", LUNA);
        luna = new BattlePeer(host, LUNA);
        SocketServiceHelper.start(AppContext.application);
        // Both tests need the socket connected; without it, setUp fails here after 8 s.
        assertTrue("app online", waitFor(() -> host.socket.isOnline(me), 8000));
    }

    @After
    public void tearDown() {
        // The peer is closed before the host stops.
        luna.close();
        host.stop();
    }

    /** The game page the chat opens (a view intent), waited for. */
    private Intent opened() throws Exception {
        // Polls in 200 ms slices for up to 8 s, skipping any started intent whose action is not
        // ACTION_VIEW, and throws instead of returning null.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Intent next = host.nextStarted(200);
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("game opened");
    }

    @Test
    public void invitedFriendAcceptsAndGameOpens() throws Exception {
        Activity chat = SocialTestSupport.openChat(host, LUNA, "Luna");
        View root = chat.getWindow().getDecorView();
        assertTrue("battle game listed", shows(root, "Tic Tac Duel", 8000));
        View game = SocialTestSupport.findText(root, "Tic Tac Duel");
        // The first clickable ancestor of the title is the game tile.
        while (!game.hasOnClickListeners()) {
            game = (View) game.getParent();
        }
        game.performClick();

        // Blocks for up to 15 s until the peer receives the matching message, and gives null if
        // none arrives.
        BattlePeer.In invite = luna.await(1, 31, 15000);
        assertNotNull("invite reached the friend", invite);
        // The invite carries 1003, the id of the tapped game.
        assertEquals("1003", invite.json.getAsJsonObject("data").get("gameId").getAsString());
        // The countdown panel is recognised by its cancel text appearing.
        assertTrue("countdown panel", shows(root, chat.getString(R.string.dialog_cancel), 3000));
        assertEquals("Tic Tac Duel", ((TextView) chat.findViewById(R.id.count_down_root_view).findViewById(R.id.txt_game_name)).getText().toString());

        // Luna answers for the same game and names me as the friend, which should make the app
        // open the game.
        luna.battle(34, "gameId", "1003", "friendId", me);
        Uri page = opened().getData();
        // The game page opens in running mode with a non-empty fileUrl.
        assertEquals("running", page.getQueryParameter("fragmentType"));
        assertTrue(page.getQueryParameter("fileUrl"), !page.getQueryParameter("fileUrl").isEmpty());
    }

    @Test
    public void friendsInviteIsJoinedFromTheChat() throws Exception {
        Activity chat = SocialTestSupport.openChat(host, LUNA, "Luna");
        View root = chat.getWindow().getDecorView();

        // Here Luna sends the invite first, for game 1005, and the app shows a join button instead
        // of a countdown.
        luna.battle(30, "gameId", "1005", "friendId", me);
        assertTrue("join offered", shows(root, chat.getString(R.string.btn_join), 8000));
        assertEquals("Quick Draw", ((TextView) chat.findViewById(R.id.count_down_root_view).findViewById(R.id.txt_game_name)).getText().toString());
        chat.findViewById(R.id.btn_join).performClick();
        // Joining must lead to a match message reaching the peer before the game opens in running
        // mode.
        assertNotNull("both matched", luna.await(1, 2, 15000));
        assertEquals("running", opened().getData().getQueryParameter("fragmentType"));
    }
}

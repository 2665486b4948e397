/*
 * Covers friend requests and the blacklist. Each test gets a fresh AppHost, a guest login and the
 * app's social database, and tearDown stops the pulling worker before the host. Backend state is
 * set up through SocialTestSupport.call, acting as a seeded user or as me, and the pulling worker
 * brings the result into the database. The test then opens a screen, taps through it, and checks
 * the backend, the database rows and the texts shown. Database reads run inside waitFor or
 * background, which keep them off the main thread while the looper keeps running.
 */
package com.tordelia.pupolar.app.social.module;

import static com.tordelia.pupolar.app.social.SocialTestSupport.background;
import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.texts;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.pulling.PullingWorker;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.module.blacklist.GameBoxBlackListActivity;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.social.module.friendlist.FriendListActivity;
import com.tordelia.pupolar.app.social.module.newfriend.NewFriendNotifyActivity;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Friend requests (agreed or removed) and the blacklist against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {
    /**
     * Seeded account ids that act as the other side of the requests.
     */
    private static final long ORION = 10002;
    private static final long MIKA = 10003;
    private AppHost host;
    private long me;
    /**
     * The app's social database, read to see what polling has stored for each (userId,
     * relatedUserId) pair.
     */
    private SocialDatabase db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        me = SocialTestSupport.login();
        db = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    @After
    public void tearDown() {
        // Two tests start the worker, so it is stopped before the host goes away.
        PullingWorker.getInstance().stopWork();
        host.stop();
    }

    @Test
    public void polledRequestsAreAgreedOrRemovedOnRequestsPage() throws Exception {
        // Only Orion's request is sent here; the wait below also expects a row from Mika that is
        // still unagreed.
        call(host, ApiUrl.ADD_FRIEND_URL, ORION, "applyId", me);
        PullingWorker.getInstance().startWork();
        // Polls for up to 8 s until both requests are stored and Mika's row has isAgreed 0.
        assertTrue(waitFor(() -> db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me) != null
                && db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me).isAgreed == 0
                && db.getUserDao().findByUserIdAndRelatedUserId(ORION, me) != null, 8000));

        // the friend list's request card opens the requests page
        FriendListActivity.start(AppHost.app(), new Bundle());
        Activity list = host.start(host.nextStarted(2000));
        String request = list.getString(R.string.friends_added_notify);
        assertTrue(shows(list.getWindow().getDecorView(), request, 5000));
        View card = SocialTestSupport.findText(list.getWindow().getDecorView(), request);
        // Climbs from the label to the nearest ancestor with a click listener, because the card
        // takes the tap, not the text.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        Activity page = host.start(host.nextStarted(2000));
        assertTrue(page instanceof NewFriendNotifyActivity);
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Mika", 5000));
        View agree = SocialTestSupport.inRowOf(root, "Mika", R.id.btn_agree);
        assertNotNull(agree);
        agree.performClick();
        // Agreeing has to reach both the backend, where me and Mika become friends, and the local
        // row, where isAgreed becomes 1.
        assertTrue(waitFor(() -> host.server.backend().findUser(me).isFriend(MIKA), 5000));
        assertTrue(waitFor(() -> db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me).isAgreed == 1, 5000));
        AppHost.settle(200);
        // After settling, the agree button in Mika's row is disabled.
        assertFalse(agree.isEnabled());
        host.save(page);

        // a long press removes Orion's request
        View orion = SocialTestSupport.findText(root, "Orion");
        // Climbs to the first long-clickable ancestor of Orion's name, which is the row that takes
        // the long press.
        while (!orion.isLongClickable()) {
            orion = (View) orion.getParent();
        }
        orion.performLongClick();
        // The long press opens a dialog, and its delete item is tapped on the most recent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertTrue(waitFor(() -> db.getUserDao().findByUserIdAndRelatedUserId(ORION, me) == null, 5000));
        // Repeats 100 ms rounds of looper and layout for up to 5 s until Orion's name is gone;
        // shows with an empty string is used only to run those rounds.
        for (long end = System.currentTimeMillis() + 5000; texts(root).contains("Orion") && System.currentTimeMillis() < end; ) {
            shows(root, "", 100);
        }
        assertFalse(texts(root).contains("Orion"));
        // Mika's row stays, so only the pressed request is removed.
        assertTrue(texts(root).contains("Mika"));
    }

    @Test
    public void blacklistShowsBlockedAccountAndUnblocks() throws Exception {
        // Acting as me, Orion's request is rejected, and the blacklist page then lists Orion.
        call(host, ApiUrl.REJECT_FRIEND_URL, me, "applyId", ORION);
        Activity page = host.start(new Intent(AppHost.app(), GameBoxBlackListActivity.class));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Orion", 5000));
        SocialTestSupport.inRowOf(root, "Orion", R.id.btn_delete_black).performClick();
        // Unblocking goes through the delete-friend endpoint, and exactly one call is expected.
        assertTrue(waitFor(() -> host.server.received(ApiUrl.DELETE_FRIEND_URL).size() == 1, 5000));
        long end = System.currentTimeMillis() + 3000;
        while (texts(root).contains("Orion") && System.currentTimeMillis() < end) {
            shows(root, "", 100);
        }
        assertFalse(texts(root).contains("Orion"));
        // a second unblock of the same account is refused by the server
        assertEquals(5, call(host, ApiUrl.DELETE_FRIEND_URL, me, "applyId", ORION).get("code").getAsInt());
    }

    /** A game's invite-friend call: the A-Z list of polled friends; a tap sends the invite and opens the chat. */
    @Test
    public void gameInviteListsFriendsAndSendsInviteToTappedOne() throws Exception {
        // Here me sends the request to Mika, and the wait below needs the stored row to be agreed
        // already.
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        PullingWorker.getInstance().startWork();
        assertTrue(waitFor(() -> db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me) != null
                && db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me).isAgreed == 1, 8000));
        // Counts stored messages with Mika, limited to 9, before the tap; the later check expects
        // exactly one more.
        int before = background(() -> db.getStrangerDao().queryMessages(MIKA, me, 9).size());

        Bundle args = new Bundle();
        // A params string with a gameId and a room turns the friend list into the game's invite
        // picker.
        args.putString("params", "{\"gameId\":\"1001\",\"room\":\"r1\"}");
        FriendListActivity.start(AppHost.app(), args);
        Activity page = host.start(host.nextStarted(2000));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Mika", 5000));
        // A lone "M" text is the letter header above Mika's row.
        assertTrue("letter header", texts(root).contains("M"));
        View row = SocialTestSupport.findText(root, "Mika");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The tap stores exactly one new message with Mika.
        assertTrue(waitFor(() -> db.getStrangerDao().queryMessages(MIKA, me, 9).size() == before + 1, 5000));
        // Runs the looper for about 700 ms before the chat intent is read.
        shows(root, "", 700);
        Intent chat = host.nextStarted(3000);
        assertNotNull(chat);
        assertEquals(GameBoxChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat thread id is Mika's account id.
        assertEquals(MIKA, chat.getLongExtra("EXTRA_THREAD_ID", -1));
    }
}

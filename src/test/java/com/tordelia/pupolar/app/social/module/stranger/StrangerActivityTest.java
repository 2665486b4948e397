/*
 * Drives the stranger flow end to end under Robolectric. A peer with id 10002 sends a battle
 * invite naming game 1003 to the logged-in account. The messages tab then shows the strangers row,
 * and clicking it opens StrangerActivity listing Orion. A long press and the dialog's delete
 * button remove the conversation. Each step polls with a timeout through waitFor or shows: the
 * game must be stored and the socket must report the account online before the invite is sent. The
 * test then checks the page's empty tip and the message database.
 */
package com.tordelia.pupolar.app.social.module.stranger;

import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.texts;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.BattlePeer;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Strangers: a user who is no friend invites this one to a battle; the messages
 * tab then shows the strangers row, which opens the strangers page, where a long press deletes the
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangerActivityTest {
    /**
     * Account id of the peer that acts as the stranger; the test expects the strangers page to
     * list it under the name Orion.
     */
    private static final long ORION = 10002;
    private AppHost host;
    /**
     * Kept in a field so tearDown can close the peer even when an assertion fails partway through
     * the test.
     */
    private BattlePeer orion;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Null when the test failed before the peer was created.
        if (orion != null) {
            orion.close();
        }
        host.stop();
    }

    @Test
    public void invitingStrangerIsListedAndDeleted() throws Exception {
        Activity main = SocialTestSupport.toMainScreen(host);
        long me = SocialTestSupport.account();
        GamesRepository.getInstance(AppContext.application).loadRemoteGames();
        // The invite names game 1003, so the test waits up to 8 s for the remote game list to be
        // stored locally first.
        assertTrue("game stored", waitFor(() -> GameDao.getGame(AppContext.application, "1003") != null, 8000));
        orion = new BattlePeer(host, ORION);
        SocketServiceHelper.start(AppContext.application);
        // Waits until the host's socket sees this account online, so the invite has someone to
        // reach.
        assertTrue("app online", waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        // Key/value pairs of the invite: game 1003, and this account as the invited friend.
        orion.battle(30, "gameId", "1003", "friendId", me);

        main.findViewById(R.id.tab_message).performClick();
        View root = main.getWindow().getDecorView();
        String strangers = main.getString(R.string.meet_stranger);
        assertTrue("strangers row", shows(root, strangers, 8000));
        View row = SocialTestSupport.findText(root, strangers);
        // The text view itself has no click listener, so the test climbs its parents to the row
        // that handles the click.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Waits up to 3 s for the intent the row asked for, then starts it as a real activity.
        Activity page = host.start(host.nextStarted(3000));
        assertTrue(page instanceof StrangerActivity);
        View pageRoot = page.getWindow().getDecorView();
        assertTrue("Orion listed", shows(pageRoot, "Orion", 5000));
        host.save(page);

        View card = SocialTestSupport.findText(pageRoot, "Orion");
        // Same climb as for the row, this time to the ancestor that accepts a long press.
        while (!card.isLongClickable()) {
            card = (View) card.getParent();
        }
        card.performLongClick();
        // Lets the delete dialog appear before it is taken as the latest dialog.
        AppHost.settle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertTrue("empty tip", shows(pageRoot, page.getString(R.string.no_stranger_msg_tip), 3000));
        assertTrue(!texts(pageRoot).contains("Orion"));
        // Deletion in the database may finish after the UI change, so queryStrangers(me, 0) is
        // polled for up to 5 s until empty.
        assertTrue("stranger deleted", waitFor(() -> SocialDatabaseHolder.getInstance(AppContext.application)
                .getMessageDao().queryStrangers(me, 0).isEmpty(), 5000));
    }
}

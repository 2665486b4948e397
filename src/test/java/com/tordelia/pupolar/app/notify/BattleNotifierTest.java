/*
 * Drives a battle invite from a second socket user, BattlePeer for account 10001, to the signed-in
 * app and checks both ways it is shown. Game 1001 is loaded and stored first so its name can be
 * compared, then the socket service starts and the invite is sent only once the socket host sees
 * the account online. With an activity in front the invite is a window holding secondary_text and
 * accept views, found through the window manager shadow, and its ignore button removes it. After
 * every reached activity is paused and stopped, the same invite posts notification 10 on channel
 * game_center, whose click intent carries target 1005 and leads to GameBoxChatActivity.
 */
package com.tordelia.pupolar.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.BattlePeer;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A friend's battle invite over the socket (a second user on the stand-in): the floating panel
 * over the current screen, or with the app in the background the game_center notification that
 * opens the chat (deep link target 1005).
 */
@RunWith(RobolectricTestRunner.class)
public class BattleNotifierTest {
    private AppHost host;
    /**
     * A field so tearDown can close its connection even when an assertion fails midway; it stays
     * null until the test creates it.
     */
    private BattlePeer peer;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // A test that fails before creating the peer leaves it null.
        if (peer != null) {
            peer.close();
        }
        host.stop();
    }

    /**
     * Returns the text view of the first window holding both secondary_text and accept, which
     * together mark the invite panel, or null when none is attached. It is called afresh at each
     * check because the panel is added and removed between calls.
     */
    private static TextView panelText() {
        WindowManager wm = (WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.secondary_text) != null && v.findViewById(R.id.accept) != null) {
                return v.findViewById(R.id.secondary_text);
            }
        }
        return null;
    }

    @Test
    public void inviteShowsPanelInFrontAndNotificationInBackground() throws Exception {
        Activity main = SocialTestSupport.toMainScreen(host);
        String me = String.valueOf(SocialTestSupport.account());
        // The panel and notification texts are compared with the stored game name, so the game
        // list must be stored before any invite is sent.
        GamesRepository.getInstance(AppContext.application).loadRemoteGames();
        assertTrue("game stored", SocialTestSupport.waitFor(() -> GameDao.getGame(AppContext.application, "1001") != null, 8000));
        String name = GameDao.getGame(AppContext.application, "1001").getName();
        peer = new BattlePeer(host, 10001);
        SocketServiceHelper.start(AppContext.application);
        // The invite goes to this account's socket connection, so it is sent only after the socket
        // host reports the account online.
        assertTrue("app online", SocialTestSupport.waitFor(() -> host.socket.isOnline(me), 8000));

        // in front: the floating invite panel over the main screen names the game
        peer.battle(30, "gameId", "1001", "friendId", me);
        // Polls in 50 ms steps for up to 8 seconds, letting queued work run between checks.
        long end = System.currentTimeMillis() + 8000;
        while (panelText() == null && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertNotNull("invite panel shown", panelText());
        assertTrue(panelText().getText().toString(), panelText().getText().toString().contains(name));
        // The ignore button is looked up from the panel's root view, since it shares that window
        // with secondary_text.
        panelText().getRootView().findViewById(R.id.ignore).performClick();
        // Checked without settling: the ignore click removes the panel window at once.
        assertEquals(null, panelText());

        // in the background: a system notification on channel game_center
        for (Activity shown : host.reached) {
            // Pausing and stopping each activity reached so far puts the app in the background as
            // far as lifecycle callbacks show, so the next invite must take the notification
            // route.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
        }
        peer.battle(30, "gameId", "1001", "friendId", me);
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        end = System.currentTimeMillis() + 8000;
        // Notification id 10 is the one the invite posts; the wait is the same 8 seconds as for
        // the panel.
        while (shadowOf(nm).getNotification(10) == null && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        Notification n = shadowOf(nm).getNotification(10);
        assertNotNull("invite notification", n);
        assertEquals("game_center", n.getChannelId());
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(name));

        // its click opens the deep link, which opens the chat with the inviter
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        // The deep link's target query value 1005 is what selects the chat screen.
        assertEquals("1005", click.getData().getQueryParameter("target"));
        // Starting the saved intent plays the user's tap; nextStarted then waits for the activity
        // it starts in turn.
        host.start(click);
        Intent chat = host.nextStarted(5000);
        assertNotNull(chat);
        assertEquals(GameBoxChatActivity.class.getName(), chat.getComponent().getClassName());
    }
}

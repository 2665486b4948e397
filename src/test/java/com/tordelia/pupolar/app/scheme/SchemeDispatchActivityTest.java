/*
 * Follows qiqudispatch deep links through SchemeDispatchActivity and checks where each one leads.
 * follow builds the ACTION_VIEW intent, starts it and returns the next intent started within 200
 * ms. Whenever an intent was started, follow also requires the dispatcher to be finishing. target
 * reduces an intent to its component class name, or to its action when no component is set. The
 * tests cover the numbered targets, the broadcast-only close target, and links that must start
 * nothing.
 */
package com.tordelia.pupolar.app.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.share.ShareActivity;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The qiqudispatch deep links, each target reaching its screen. */
@RunWith(RobolectricTestRunner.class)
public class SchemeDispatchActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the link as the system would and returns what the dispatcher started. */
    private Intent follow(String query, Intent extras) throws Exception {
        // Only the query part changes between links; the scheme, host and path stay fixed.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qiqudispatch://qiqu.dispatch/schemedispatch?" + query));
        if (extras != null) {
            link.putExtras(extras);
        }
        Activity dispatcher = host.start(link);
        assertTrue(dispatcher instanceof SchemeDispatchActivity);
        // Null when nothing is started within 200 ms, which the last test uses to assert that no
        // screen opened.
        Intent next = host.nextStarted(200);
        if (next != null) {
            assertTrue(dispatcher.isFinishing());
        }
        return next;
    }

    private static String target(Intent intent) {
        // Falling back to the action covers implicit intents, such as the push action that target
        // 10001 produces.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void eachTargetReachesItsScreen() throws Exception {
        assertEquals(LoginActivity.class.getName(), target(follow("target=1001", null)));
        assertEquals(GameMainActivity.class.getName(), target(follow("target=1002", null)));

        // URL_SAFE with NO_WRAP keeps the encoded text free of characters and line breaks that
        // would spoil the query, and the share screen must receive it decoded.
        String text = Base64.encodeToString("play with me".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        Intent share = follow("target=1003&url=" + text + "&ext=invite", null);
        assertEquals(ShareActivity.class.getName(), target(share));
        assertEquals("play with me", share.getStringExtra("content"));
        assertEquals("invite", share.getStringExtra("logEvent"));
        // The default of 0 means the assertion fails if the "from" extra is missing.
        assertEquals(2, share.getIntExtra("from", 0));

        // The chat target reads the user from the link intent's extras; without them the link
        // opens nothing, as the last test shows.
        Intent extras = new Intent().putExtra("userId", "4242");
        assertEquals(GameBoxChatActivity.class.getName(), target(follow("target=1005", extras)));

        Intent game = follow("target=1006&gameId=1001", null);
        assertEquals(GameMainActivity.class.getName(), target(game));
        assertEquals("1001", game.getStringExtra("start_game"));

        // an installed app opens at its launcher page: this app itself
        assertEquals(SplashActivity.class.getName(), target(follow("target=1007&pkgName=" + AppHost.app().getPackageName(), null)));
        // Target 10001 leads to an implicit intent, so its action is compared rather than a class.
        assertEquals("com.tordelia.launch.ACTION_PUSH", target(follow("target=10001", null)));

        // An unknown game id is still passed on unchanged as start_game to the main screen.
        Intent unknownGame = follow("target=20002&gameId=no-such-game", null);
        assertEquals(GameMainActivity.class.getName(), target(unknownGame));
        assertEquals("no-such-game", unknownGame.getStringExtra("start_game"));
    }

    @Test
    public void closeInterstitialTargetBroadcastsAndFinishes() throws Exception {
        final List<String> got = new ArrayList<>();
        // The receiver is registered before the link is started, so a broadcast sent while the
        // dispatcher is created is caught.
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("close_interstitial"));
        Activity dispatcher = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("qiqudispatch://qiqu.dispatch/x?target=1004")));
        // Exactly one close broadcast must be received.
        assertEquals(1, got.size());
        assertTrue(dispatcher.isFinishing());
        assertNull(host.nextStarted(100));
    }

    @Test
    public void linkWithoutUsableTargetOpensNothing() throws Exception {
        // A non-numeric target and a missing target must each start nothing.
        assertNull(follow("target=abc", null));
        assertNull(follow("gameId=1001", null));
        // a chat link without the user in its extras
        assertNull(follow("target=1005", null));
    }
}

/*
 * Sends a game notice through the socket host to the signed-in app and checks the banner it raises
 * over the current screen. After reaching the main screen and waiting for the account to come
 * online, the test pushes command 6 with a gameId and gameName payload. The banner is found as a
 * window whose invite_text view is shown; its text must equal notify_invite_battle_broad formatted
 * with the game name. Once the main looper's clock is advanced past five seconds, no shown banner
 * may remain.
 */
package com.tordelia.pupolar.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The server's game notice (battle cmd 6) shows InviteBroadcastNotifier's banner over the current screen for 5 seconds. */
@RunWith(RobolectricTestRunner.class)
public class InviteBroadcastNotifierTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Only a shown invite_text counts, so a window still attached but hidden reads as no banner;
     * the final null check relies on that.
     */
    private static TextView banner() {
        WindowManager wm = (WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.invite_text) != null && v.findViewById(R.id.invite_text).isShown()) {
                return v.findViewById(R.id.invite_text);
            }
        }
        return null;
    }

    @Test
    public void gameNoticeShowsBannerForFiveSeconds() throws Exception {
        SocialTestSupport.toMainScreen(host);
        String me = String.valueOf(SocialTestSupport.account());
        SocketServiceHelper.start(AppContext.application);
        // The notice is pushed to this account's connection, so it is sent only once the account
        // is online.
        assertTrue(SocialTestSupport.waitFor(() -> host.socket.isOnline(me), 8000));

        // the server's notice, as it sends it
        host.socket.push(me, 1, 6, "{\"code\":0,\"data\":{\"gameId\":\"1001\",\"gameName\":\"Block Stack\"}}");
        // Polls in 50 ms steps for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (banner() == null && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        assertNotNull("banner shown", banner());
        // Compared with the formatted resource string, so the check holds for whatever text the
        // resources define.
        assertEquals(AppHost.app().getString(R.string.notify_invite_battle_broad, "Block Stack"), banner().getText().toString());

        // Advances the main looper's clock by 5200 ms, 200 ms past the banner's five seconds, so a
        // delayed hide posted when it appeared has run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        // Lets work queued by the hide run before the banner is looked up again.
        AppHost.settle(100);
        assertNull("banner gone after 5 s", banner());
    }
}

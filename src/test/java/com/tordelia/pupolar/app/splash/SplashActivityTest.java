/*
 * Covers a later start of the app through SplashActivity. With the batch status set, one ad view
 * goes into the splash container and the main screen waits until the ad's time runs out or the
 * user returns from clicking it. Without the status the container stays empty and GameMainActivity
 * follows at once. Each start records its launch channel in preferences: launcher for a plain
 * launch, push for the push action. setUp marks has_entered_splash so every test takes the
 * later-start path rather than the first run.
 */
package com.tordelia.pupolar.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.LaterRun;
import com.tordelia.pupolar.app.channel.ChannelUtil;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.util.PrefsUtil;
import com.tordelia.pupolar.app.util.Utilities2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A later start through the splash: the splash ad when the batch status says so, and the launch channel. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        LaterRun.start();
        // an earlier run went through the splash
        PrefsUtil.putBoolean(AppHost.app(), "has_entered_splash", true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Class name of the started component, or null when nothing was started, so assertEquals
     * reports a plain mismatch instead of throwing.
     */
    private static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashAdShowsThenLeavesForTheMainScreen() throws Exception {
        Utilities2.setBatchStatus(true);
        Activity splash = host.launch();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // The batch status makes the splash add exactly one view, the ad.
        assertEquals(1, container.getChildCount());
        // Null within 100 ms shows the main screen is held back while the ad is up.
        assertNull(host.nextStarted(100));
        // the ad runs its time, then the app logs in and opens the main screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GameMainActivity.class.getName(), name(host.nextStarted(3000)));
        // A start through host.launch() is recorded under the launcher channel.
        assertEquals(ChannelUtil.CHANNEL_LAUNCHER, PrefsUtil.getString(AppHost.app(), ChannelUtil.KEY_LAST_LAUNCH_CHANNEL));
    }

    @Test
    public void comingBackFromAnAdClickGoesStraightOn() throws Exception {
        Utilities2.setBatchStatus(true);
        Activity splash = host.launch();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // Clicks the ad, the container's only child.
        container.getChildAt(0).performClick();
        // the ad's page covers the splash, then the user comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        // No looper time is advanced here, so the main screen comes from the return to the splash
        // and not from the ad's timer.
        assertEquals(GameMainActivity.class.getName(), name(host.nextStarted(3000)));
    }

    @Test
    public void withoutBatchStatusNoAdAndPushLaunchIsRecorded() throws Exception {
        // The push action, limited to this app's package, reaches SplashActivity just as the
        // launcher does, but is recorded under the push channel.
        Activity splash = host.start(new Intent(ChannelUtil.ACTION_PUSH).setPackage(AppHost.app().getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        // Without the batch status the container gets no ad view.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(GameMainActivity.class.getName(), name(host.nextStarted(3000)));
        assertEquals(ChannelUtil.CHANNEL_PUSH, PrefsUtil.getString(AppHost.app(), ChannelUtil.KEY_LAST_LAUNCH_CHANNEL));
    }
}

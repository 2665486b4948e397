package com.tordelia.pupolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginPrivacyAgreeActivity;
import com.tordelia.pupolar.app.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the app from its launcher intent, agrees to the privacy
 * page on the first run, follows the app to its main screen, then starts it a second time.
 * Screens are saved under target/screens; the activities reached are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunThroughPrivacyPageThenSecondStartThroughSplash() throws Exception {
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity privacy = host.followTo(splash, LoginPrivacyAgreeActivity.class, 5000);
        assertTrue(privacy instanceof LoginPrivacyAgreeActivity);

        // the user agrees; the app logs in as a visitor and opens its main screen
        privacy.findViewById(R.id.sure).performClick();
        Activity main = host.followTo(privacy, GameMainActivity.class, 15000);
        assertTrue(main instanceof GameMainActivity);
        assertEquals(1, host.server.getRequests("account/visitor").size() + host.server.getRequests("account/login").size());
        host.save(main);

        Activity again = host.launch();
        assertTrue(again instanceof SplashActivity);
        assertTrue(host.followTo(again, GameMainActivity.class, 15000) instanceof GameMainActivity);

        List<String> names = new ArrayList<>();
        for (Activity activity : host.reached) {
            names.add(activity.getClass().getSimpleName());
        }
        System.out.println("Activities reached: " + String.join(" -> ", names));
    }
}

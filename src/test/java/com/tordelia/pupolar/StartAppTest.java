package com.tordelia.pupolar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.game.fragment.GameListFragment;
import com.tordelia.pupolar.app.login.LoginPrivacyAgreeActivity;
import com.tordelia.pupolar.app.me.ProfileBrowseFragment;
import com.tordelia.pupolar.app.social.module.homemsgpage.HomeMsgPageFragment;
import com.tordelia.pupolar.app.welfare.WelfareTaskFragment;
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
 * page on the first run, follows the app to its main screen, shows each of its tabs, then starts
 * it a second time.
 * Screens are saved under target/screens; the activities reached are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost("target/screens/start");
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
        // each permission row describes its own permission
        TextView locate = privacy.findViewById(R.id.item_location).findViewById(R.id.item_top_text);
        assertEquals(privacy.getString(R.string.permission_item_big_title_locate), locate.getText().toString());

        // the user agrees; the app logs in as a visitor and opens its main screen
        privacy.findViewById(R.id.sure).performClick();
        Activity main = host.followTo(privacy, GameMainActivity.class, 15000);
        assertTrue(main instanceof GameMainActivity);
        // the privacy page's login; the arena's login check follows as the main screen opens
        assertTrue(host.server.getRequests("account/visitor").size() >= 1);
        int[] tabs = {R.id.tab_hall, R.id.tab_arena, R.id.tab_message, R.id.tab_welfare, R.id.tab_me};
        Class<?>[] fragments = {GamelibraryFragment.class, GameListFragment.class, HomeMsgPageFragment.class,
                WelfareTaskFragment.class, ProfileBrowseFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppHost.settle(300);
            assertTrue(fragments[i].getSimpleName() + " shown", shown((FragmentActivity) main, fragments[i]));
            host.save(main, fragments[i].getSimpleName());
        }
        // pages the app opened over the main screen on its first run (e.g. the new-user gift)
        for (Intent next; (next = host.nextStarted(500)) != null; ) {
            host.start(next).finish();
        }

        Activity again = host.launch();
        assertTrue(again instanceof SplashActivity);
        assertTrue(host.followTo(again, GameMainActivity.class, 15000) instanceof GameMainActivity);

        List<String> names = new ArrayList<>();
        for (Activity activity : host.reached) {
            names.add(activity.getClass().getSimpleName());
        }
        System.out.println("Activities reached: " + String.join(" -> ", names));
    }

    private static boolean shown(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }
}

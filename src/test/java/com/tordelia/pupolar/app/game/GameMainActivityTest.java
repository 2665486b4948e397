/*
 * Exercises the main screen's tab bar and the fragments it swaps into the main container. The
 * tests also cover the start_game extra, on first launch and through onNewIntent, and the tabs'
 * views that call back to switch tabs or show the login dialog. setUp builds a host, starts
 * LaterRun and logs in as a guest before any screen opens. The shown helper checks that exactly
 * one fragment is visible in the container at each step.
 */
package com.tordelia.pupolar.app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.LaterRun;
import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.game.fragment.GameListFragment;
import com.tordelia.pupolar.app.login.LoginDialogFragment;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.me.ProfileBrowseFragment;
import com.tordelia.pupolar.app.social.module.homemsgpage.HomeMsgPageFragment;
import com.tordelia.pupolar.app.welfare.WelfareTaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs, its start_game extra and the tabs' calls back into it. */
@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * TABS and FRAGMENTS are indexed by the GameMainActivity.TAB_* constants, so both arrays must
     * stay in the order of those constants.
     */
    private static final int[] TABS = {R.id.tab_hall, R.id.tab_arena, R.id.tab_message, R.id.tab_welfare, R.id.tab_me};
    private static final Class<?>[] FRAGMENTS = {GamelibraryFragment.class, GameListFragment.class,
            HomeMsgPageFragment.class, WelfareTaskFragment.class, ProfileBrowseFragment.class};
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        LaterRun.start();
        AppHost.guestLogin();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private GameMainActivity open(Intent intent) throws Exception {
        // setClass fixes the target, so callers pass a bare Intent that carries only extras.
        return (GameMainActivity) host.start(intent.setClass(AppHost.app(), GameMainActivity.class));
    }

    /** The one fragment shown in the container. */
    private static Fragment shown(GameMainActivity main) {
        // Returns null when no fragment in the container is visible.
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_fragment_container) {
                // A second visible fragment in the container fails the test.
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        GameMainActivity main = open(new Intent());
        assertTrue(shown(main) instanceof GamelibraryFragment);
        // the arena last: its game list is left to load after the test
        for (int i : new int[]{GameMainActivity.TAB_ME, GameMainActivity.TAB_WELFARE, GameMainActivity.TAB_MESSAGE,
                GameMainActivity.TAB_HALL, GameMainActivity.TAB_ARENA}) {
            main.findViewById(TABS[i]).performClick();
            // Every tab except the arena settles 100 ms, so the arena's list load is left pending
            // at the end.
            if (i != GameMainActivity.TAB_ARENA) {
                AppHost.settle(100);
            }
            assertTrue(FRAGMENTS[i].isInstance(shown(main)));
            assertTrue(main.findViewById(TABS[i]).isSelected());
            // getCurrentTab reports the same index that was used for the clicked view.
            assertEquals(i, main.getCurrentTab());
        }
    }

    @Test
    public void startGameExtraOpensTheArenaAnewEachTime() throws Exception {
        // Built directly with a start_game of 1001, the screen opens on the arena, not the hall.
        GameMainActivity main = Robolectric.buildActivity(GameMainActivity.class,
                NavigateUtil.createGameMainIntent(AppHost.app(), "1001")).setup().get();
        Fragment arena = shown(main);
        assertTrue(arena instanceof GameListFragment);
        // Moves to the hall first, so the next intent has to switch back to the arena.
        main.findViewById(R.id.tab_hall).performClick();
        // a second game request builds a new arena page that reads the new extra
        main.onNewIntent(NavigateUtil.createGameMainIntent(AppHost.app(), "1002"));
        assertTrue(shown(main) instanceof GameListFragment);
        // The arena is a new fragment instance, not the one from the first launch.
        assertNotSame(arena, shown(main));
        // onNewIntent replaces the activity's intent, so the new extra can be read back.
        assertEquals("1002", main.getIntent().getStringExtra("start_game"));
        // without a game the current tab stays
        main.findViewById(R.id.tab_me).performClick();
        // A null game leaves the me tab current.
        main.onNewIntent(NavigateUtil.createGameMainIntent(AppHost.app(), null));
        assertEquals(GameMainActivity.TAB_ME, main.getCurrentTab());
    }

    @Test
    public void profileGiftAndWelfareArenaEntrySwitchTabs() throws Exception {
        GameMainActivity main = open(new Intent());
        // the hall's new-user gift opens the welfare tab, as the me tab's gift does
        shown(main).getView().findViewById(R.id.welfare_gift_view_layout_new).performClick();
        assertTrue(shown(main) instanceof WelfareTaskFragment);
        main.findViewById(R.id.tab_me).performClick();
        // Lets the me tab's fragment settle before its view is searched.
        AppHost.settle(100);
        shown(main).getView().findViewById(R.id.welfare_gift_view_layout_new).performClick();
        assertEquals(GameMainActivity.TAB_WELFARE, main.getCurrentTab());
        assertTrue(shown(main) instanceof WelfareTaskFragment);
        // The welfare page's arena entry switches the current tab to the arena.
        shown(main).getView().findViewById(R.id.wefare_arena_view_layout).performClick();
        assertEquals(GameMainActivity.TAB_ARENA, main.getCurrentTab());
        main.showLoginDialog();
        // The dialog fragment is added by a pending transaction, so it must run before the tag
        // lookup.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoginDialogFragment);
    }
}

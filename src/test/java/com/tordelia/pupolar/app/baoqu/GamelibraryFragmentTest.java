/*
 * Drives the main screen's game hall against the stub server. Banners come from a game/target
 * request with target 1, and the coin count matches the backend's user 20001. A banner tap starts
 * a deep link that resolves to the battle activity, and a played game flows through the stored
 * list into the my-games dialog and on to the full list. A second test counts, by reflection, the
 * network listeners the hall registers, to check that destroying a main screen removes its own.
 */
package com.tordelia.pupolar.app.baoqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.baoqu.gamehall.GameHallPresenter;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.Screens;
import com.tordelia.pupolar.app.game.mygames.MyGamesActivity;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.stubs.server.StubServer;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collection;

/** The game hall, the main screen's first tab: banners, coins, the banner click and my games. */
@RunWith(RobolectricTestRunner.class)
public class GamelibraryFragmentTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void hallShowsBannersAndCoinsOpensABannerGameAndMyGames() throws Exception {
        GameMainActivity main = Screens.main(host);
        Banner banner = main.findViewById(R.id.banner);
        // the stand-in's banner group (target 1): Tic Tac Duel, Block Stack, Quick Draw
        assertTrue(Screens.waitForText(banner, "Tic Tac Duel", 5000));
        ViewPager pager = banner.getViewPager();
        // The pager has one page per banner of the group, three in all.
        assertEquals(3, pager.getAdapter().getCount());
        // Passes if any game/target request asked for target 1; requests for other targets may
        // also appear.
        boolean bannersAsked = false;
        for (StubServer.Request request : host.server.received("game/target")) {
            bannersAsked |= request.payload.get("target").getAsInt() == 1;
        }
        assertTrue(bannersAsked);
        // Coins are read from the backend's own user record rather than a fixed number, so the
        // check holds whatever the stub gives that user.
        int coins = host.server.backend().findUser(20001).getCoins();
        assertEquals(String.valueOf(coins), ((TextView) main.findViewById(R.id.sdk_welfare_diamond_total_num)).getText().toString());

        // a tap on the shown banner opens its game (a battle game) through its deep link
        pager.getChildAt(pager.getCurrentItem()).performClick();
        Intent open = host.nextStarted(1000);
        // Starts without data may be queued ahead of the banner's. Each is skipped with a further
        // 500 ms wait, until a start with a URI appears or none comes.
        while (open != null && open.getData() == null) {
            open = host.nextStarted(500);
        }
        assertNotNull(open);
        assertEquals("1003", open.getData().getLastPathSegment());
        // Resolving through the package manager shows that the battle activity claims the link's
        // URI.
        assertEquals("com.tordelia.pupolar.app.game.battle.BattleActivity",
                main.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // my games: the slide dialog lists the played game and leads to the whole list
        // a played game reaches the stored list when the arena reloads my games
        Screens.played(host, "1001");
        // The played game is stored only once the arena reloads my games. So the test waits up to
        // 8000 ms for account 20001's stored list before opening the dialog.
        assertTrue(SocialTestSupport.waitFor(() -> !MyGameDao.getMyGames(AppHost.app(), "20001").isEmpty(), 8000));
        main.findViewById(R.id.my_game).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup games = popup.findViewById(R.id.recycler_app_list);
        boolean shown = Screens.waitForText(games, "Block Stack", 5000);
        assertTrue(Screens.texts(popup.getWindow().getDecorView()) + " " + host.server.received("game/mine"), shown);
        popup.findViewById(R.id.all_mygame_layout).performClick();
        Intent all = host.nextStarted(1000);
        assertEquals(MyGamesActivity.class.getName(), all.getComponent().getClassName());
    }

    @Test
    public void aClosedMainScreenLeavesNoHallListeningToTheNetwork() throws Exception {
        Screens.main(host);
        // The count is taken after the first main screen, so the check is relative: a second
        // screen adds exactly one hall listener, and destroying it takes exactly that one away.
        int before = hallNetworkListeners();
        ActivityController<GameMainActivity> again = Robolectric.buildActivity(GameMainActivity.class).setup();
        AppHost.settle(300);
        assertEquals(before + 1, hallNetworkListeners());
        again.pause().stop().destroy();
        assertEquals(before, hallNetworkListeners());
    }

    /**
     * Reads ConnectivityMonitor's private listeners collection and counts the entries whose class
     * is declared inside GameHallPresenter, such as its anonymous or inner listeners.
     */
    private static int hallNetworkListeners() throws Exception {
        Field field = ConnectivityMonitor.class.getDeclaredField("listeners");
        field.setAccessible(true);
        int count = 0;
        for (Object listener : (Collection<?>) field.get(ConnectivityMonitor.getInstance(AppHost.app()))) {
            count += listener.getClass().getEnclosingClass() == GameHallPresenter.class ? 1 : 0;
        }
        return count;
    }
}

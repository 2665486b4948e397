/*
 * Checks the scratch screen's rules under Robolectric through the module's own entry points.
 * open() initialises ScratchManager with a callback giving a token and account id 42, and waits
 * until the config request reaches the server. It then starts the screen that showScratch asked
 * for and waits for four laid-out cards and the day's tip dialog. Each test then reads or
 * dismisses that tip and checks one rule. Free counts are read and set through Injection's data
 * repository, the same one handed the activity.
 */
package com.qk.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.scratch.data.Injection;
import com.qk.scratch.ui.Bulletin.BulletinActivity;
import com.qk.scratch.ui.CoreActivty;
import com.qk.scratch.ui.card.CardfaceFragment;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.welfare.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The scratch screen's rules: locked cards, the daily free count and the extra-chance video, the
 * refused close of an unscratched card, the winners board and the no-network page. The screen is
 * opened through the module's own entry (ScratchManager.init, showScratch), as the me tab does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchRulesTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            MainScreen.run(50);
        }
    }

    private CoreActivty open() throws Exception {
        // init must come before showScratch, because the free count and the ad config arrive with
        // the gConf reply that is awaited below.
        ScratchManager.get().init(AppHost.app(), new ScratchManager.Callback() {
            @Override
            public String onGetPlatformToken() {
                return "token-42";
            }

            @Override
            public String onGetUserAccountId() {
                return "42";
            }

            @Override
            public float onGetLatitude() {
                return 0;
            }

            @Override
            public float onGetLongitude() {
                return 0;
            }
        });
        waitFor(() -> !host.server.received("/api/gConf").isEmpty(), 3000);
        ScratchManager.get().showScratch(AppHost.app(), "profilePage");
        // showScratch only asks for the activity; the test takes the intent from the shadow
        // application and starts it here.
        CoreActivty core = (CoreActivty) host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        RecyclerView list = core.findViewById(R.id.rv_prize);
        // The tip dialog is part of the wait, so every test can take it as the latest dialog.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0
                && ShadowDialog.getLatestDialog() != null, 5000);
        return core;
    }

    /**
     * Reads the text of the latest toast through its message view, and returns null when no toast
     * has been shown.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void lockedCardShowsItsCountdownAndOpensThePeriodListInsteadOfTheCard() throws Exception {
        CoreActivty core = open();
        // the day's tip: 4 cards today; the free count comes from the server's config (2)
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip's message must mention today's card count of 4.
        assertTrue(((TextView) tip.findViewById(R.id.message)).getText().toString().contains("4"));
        assertEquals(2, Injection.provideDataRepository(core).getFreeCount());
        tip.dismiss();

        RecyclerView list = core.findViewById(R.id.rv_prize);
        // The fourth card may be off screen; scrolling and then turning the looper lays it out so
        // findViewByPosition can find it.
        list.scrollToPosition(3);
        MainScreen.run(100);
        View locked = list.getLayoutManager().findViewByPosition(3); // opens at 23:59
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_layout).getVisibility());
        // More than a second passes, so the countdown ticks and shows an hh:mm:ss time.
        MainScreen.run(1200);
        assertTrue(((TextView) locked.findViewById(R.id.tv_lock_countdown)).getText().toString().matches(".*\\d\\d:\\d\\d:\\d\\d.*"));

        locked.findViewById(R.id.lock_layout).performClick();
        MainScreen.run(200);
        Dialog periods = ShadowDialog.getLatestDialog();
        // A new dialog is showing and no card fragment was added, so the tap opened the period
        // list and not the card.
        assertTrue(periods != tip && periods.isShowing());
        assertNull(core.getSupportFragmentManager().findFragmentByTag("card"));
    }

    @Test
    public void unscratchedCardCannotBeClosedAndWithoutFreeScratchesTheChanceVideoGivesOne() throws Exception {
        CoreActivty core = open();
        ShadowDialog.getLatestDialog().dismiss();
        // With zero free scratches, a tap on a card must go through the chance video.
        Injection.provideDataRepository(core).updateFreeCount(0);

        RecyclerView list = core.findViewById(R.id.rv_prize);
        list.getLayoutManager().findViewByPosition(0).performClick();
        MainScreen.run(1000);
        assertEquals(core.getString(R.string.reward_chance_after_video), toast());
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Closing the video grants one free scratch, read back as 1.
        video.dismiss();
        MainScreen.run(200);
        assertEquals(1, Injection.provideDataRepository(core).getFreeCount());

        // close and back are refused until the card is scratched
        core.findViewById(R.id.iv_close).performClick();
        assertEquals(core.getString(R.string.have_card_not_scratch), toast());
        // Back is refused as well: the card fragment stays visible and the activity keeps running.
        core.onBackPressed();
        MainScreen.run(200);
        CardfaceFragment card = (CardfaceFragment) core.getSupportFragmentManager().findFragmentByTag("card");
        assertNotNull(card);
        assertTrue(card.isVisible());
        assertFalse(core.isFinishing());
    }

    @Test
    public void boardListsTheWinnersFromTheServer() throws Exception {
        CoreActivty core = open();
        ShadowDialog.getLatestDialog().dismiss();
        core.findViewById(R.id.tv_enter_board).performClick();
        // The board click only requests BulletinActivity; the test checks the target class and
        // then starts it.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(BulletinActivity.class.getName(), intent.getComponent().getClassName());
        Activity board = host.start(intent);
        RecyclerView rows = board.findViewById(R.id.rv_board);
        waitFor(() -> rows.getChildCount() > 0, 3000);
        // The server returns three winners, and the first row shows the masked number.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("138****2021", ((TextView) rows.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void withoutTheServerTheListShowsTheNoNetworkPage() throws Exception {
        // The server is stopped before the screen opens, so the list's first load fails.
        host.server.stop();
        // an earlier test's list stays cached until its period ends; this load must go to the server
        Injection.provideDataRepository(AppHost.app()).needRefreshCache();
        ScratchManager.get().showScratch(AppHost.app(), "mainPage");
        CoreActivty core = (CoreActivty) host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        View noData = core.findViewById(R.id.no_data_layout);
        // The no-data page must become visible with the network error text, and the list must be
        // hidden.
        waitFor(() -> noData.getVisibility() == View.VISIBLE, 3000);
        assertEquals(core.getString(R.string.net_exception_text),
                ((TextView) core.findViewById(R.id.tv_no_data_tips)).getText().toString());
        assertEquals(View.GONE, core.findViewById(R.id.rv_prize).getVisibility());
    }
}

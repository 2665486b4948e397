/*
 * Takes one scratch card from the main screen to its doubled reward under Robolectric. openScratch
 * taps the game hall's scratch entry and starts the intent the app asks for. The test waits for
 * the four-card list, opens the first card, sweeps it with synthetic touches and starts the result
 * dialog. It then checks the card reports the server recorded: one after scratching, whose
 * totalRemainCoin equals the card's coins, and a second after the rewarded video closes, with
 * twice that. waitFor and MainScreen.run keep the looper turning while background threads answer.
 */
package com.qk.scratch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qk.scratch.ui.CoreActivty;
import com.qk.scratch.ui.card.ResultShowDialog;
import com.qk.scratch.view.ScratchView;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.welfare.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Scratch cards from the game hall: the card list of the stand-in, scratching a card, its result
 * screen and the doubled reward through the rewarded-video stand-in, with the coins on the
 * stand-in changing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScratchCardTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The AppHost constructor installs a 500 ms media provider; the call below comes later and
        // replaces it with 100 ms for this test.
        host = new AppHost();
        // the result screen's coin sound (R.raw.coin_down) opens under Robolectric only with media info
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Main screen -> game hall's scratch entry -> the scratch screen with its card list. */
    private CoreActivty openScratch() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        main.findViewById(com.tordelia.pupolar.R.id.welfare_gua_view_layout_new).performClick();
        // A null intent fails here, at the assertion, instead of inside start.
        Intent intent = MainScreen.next(CoreActivty.class, 3000);
        assertNotNull(intent);
        // The scratch screen must be launched with FROM set to mainPage.
        assertEquals("mainPage", intent.getStringExtra("FROM"));
        return (CoreActivty) host.start(intent);
    }

    /**
     * Polls the condition and turns the looper 50 ms at a time until it holds or the time runs
     * out. It never fails on timeout, so each wait is followed by an assertion on the same state.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            MainScreen.run(50);
        }
    }

    /**
     * Sweeps a zigzag over the whole view: a down at the top-left, 21 moves alternating between
     * the right and left edges, and an up at the bottom-left. All events share one timestamp.
     */
    private static void scratch(View view) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        int h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int row = 0; row <= 20; row++) {
            // Rows sit at twentieths of the height; for a 400-pixel view, row 5 gives y = 100 on
            // the right edge, since row is even.
            float y = h * row / 20f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, row % 2 == 0 ? w : 0, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
    }

    @Test
    public void scratchACardShowsItsResultAndTheDoubledRewardReachesTheServer() throws Exception {
        CoreActivty core = openScratch();
        // the ad config and the day's free count came with gConf at ScratchManager.init
        assertFalse(host.server.received("/api/gConf").isEmpty());
        RecyclerView list = core.findViewById(R.id.rv_prize);
        // The wait needs both the count and laid-out children, because findViewByPosition returns
        // null until the list has laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0, 3000);
        assertEquals(4, list.getAdapter().getItemCount());

        // the first card is open (00:00): tapping it opens its face
        View first = list.getLayoutManager().findViewByPosition(0);
        first.performClick();
        TextView total = core.findViewById(R.id.sdk_welfare_diamond_total_num);
        // The wait needs both the card face and the coin query; the extra 200 ms below gives the
        // balance time to reach its text view.
        waitFor(() -> core.findViewById(R.id.scratch_view) != null
                && !host.server.received("/api/coin/query").isEmpty(), 3000);
        MainScreen.run(200);
        ScratchView scratchView = core.findViewById(R.id.scratch_view);
        assertNotNull(scratchView);
        // The balance starts at 0, so the later server totals come from this card alone.
        assertEquals("0", total.getText().toString());

        scratch(scratchView);
        Intent result = MainScreen.next(ResultShowDialog.class, 3000);
        assertNotNull(result);
        // The -1 default makes a missing extra fail the positive check.
        int addCoin = result.getIntExtra("addCoin", -1);
        assertTrue(addCoin > 0);
        Activity dialog = host.start(result);
        TextView double2 = dialog.findViewById(R.id.tv_double);
        // The double button must show twice the coins; for example, a 30-coin card shows 60.
        assertTrue(double2.getText().toString().contains(String.valueOf(addCoin * 2)));

        waitFor(() -> host.server.received("/api/expire/card").size() == 1, 3000);
        assertEquals(1, host.server.received("/api/expire/card").size());
        // Because the balance started at 0, the first report's total equals the card's coins.
        assertEquals(addCoin, host.server.received("/api/expire/card").get(0).reply
                .getAsJsonObject("data").get("totalRemainCoin").getAsInt());

        // double reward: the rewarded video plays; closing it reports the card a second time
        dialog.findViewById(R.id.double_reward_bg).performClick();
        // The video is the newest showing dialog that has no R.id.message view, which sets it
        // apart from the tip dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) == null, 3000);
        Dialog video = ShadowDialog.getLatestDialog();
        assertNotNull(video);
        assertTrue(video.isShowing());
        video.dismiss();
        // Dismissing the video is what triggers the second report, so the wait is longer.
        waitFor(() -> host.server.received("/api/expire/card").size() == 2, 8000);
        assertEquals(2, host.server.received("/api/expire/card").size());
        // The second report doubles the total: for example, 30 after the first report becomes 60.
        assertEquals(2 * addCoin, host.server.received("/api/expire/card").get(1).reply
                .getAsJsonObject("data").get("totalRemainCoin").getAsInt());
        // the closed video takes the user back to the list, where the scratched card is gone
        waitFor(() -> core.getSupportFragmentManager().findFragmentByTag("card") == null, 8000);
        assertNull(core.getSupportFragmentManager().findFragmentByTag("card"));
        RecyclerView cards = core.findViewById(R.id.rv_prize);
        // The scratched card drops out of the list, so the count goes from 4 to 3.
        waitFor(() -> cards.getAdapter().getItemCount() == 3, 8000);
        assertEquals(3, cards.getAdapter().getItemCount());
    }
}

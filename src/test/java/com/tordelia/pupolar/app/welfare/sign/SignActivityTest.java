/*
 * Robolectric tests that drive the sign page through a running AppHost: the main screen is opened,
 * the welfare tab's sign entry is clicked, the captured intent is started, and then the stub
 * server's recorded requests, its replies and the backend's user coins are checked. Each test gets
 * a fresh host in setUp and stops it in tearDown. Results that arrive later are checked through
 * MainScreen.until with a time limit instead of being asserted once.
 */
package com.tordelia.pupolar.app.welfare.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in from the welfare tab's sign entry: today's sign and its doubling, and make-up days. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    /**
     * A fresh host for each test, whose stub server records every request the app sends and the
     * reply it got.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the host is always stopped before the next
        // test builds its own.
        host.stop();
    }

    /** The welfare tab's sign entry opens the sign page. */
    private Activity openSignPage(GameMainActivity main) throws Exception {
        MainScreen.tab(main, R.id.tab_welfare).findViewById(R.id.welfare_sign_view_layout).performClick();
        // The click only asks for SignActivity; the assertNotNull fails the test when no such
        // intent was captured within 3000 ms.
        Intent open = MainScreen.next(SignActivity.class, 3000);
        assertNotNull(open);
        // Robolectric records started intents without launching them, so the captured intent has
        // to be brought up through the host.
        Activity sign = host.start(open);
        MainScreen.run(1000);
        return sign;
    }

    private long me() {
        // Reads the account id from the first SIGN_INFO request, so the main screen must already
        // have asked for sign info; with no such request, get(0) throws.
        return host.server.received(ApiUrl.SIGN_INFO_URL).get(0).payload.get("accountId").getAsLong();
    }

    @Test
    public void signingTodayPaysTheDaysCoinsAndOpensTheRewardPage() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        MainScreen.tab(main, R.id.tab_welfare).findViewById(R.id.welfare_sign_view_layout).performClick();
        Intent open = MainScreen.next(SignActivity.class, 3000);
        assertNotNull(open);
        Activity sign = host.start(open);
        MainScreen.run(1000);
        TextView button = sign.findViewById(R.id.immediately_sign_text);
        // The unsigned text is checked first, so the later switch to the finished text shows that
        // the click caused it.
        assertEquals(sign.getString(R.string.welfare_immediately_sign), button.getText().toString());

        sign.findViewById(R.id.immediately_sign).performClick();
        Intent reward = MainScreen.next(OnLineVideoActivity.class, 3000);
        assertNotNull(reward);
        // a plain sign-in for today: no make-up day is sent
        JsonObject request = host.server.received(ApiUrl.SIGN_IN_URL).get(0).payload;
        assertFalse(request.has("fillUpDay"));
        assertTrue(reward.getBooleanExtra("isSignTask", false));
        // The reward page is told the day's plain coins, 10, which is also the balance expected
        // after the sign below.
        assertEquals(10, reward.getIntExtra("coin", 0));
        assertTrue(MainScreen.until(() -> sign.getString(R.string.welfare_invite_task_finish).equals(button.getText().toString()), 8000));
        assertFalse(sign.findViewById(R.id.immediately_sign).isEnabled());
        // The latest SIGN_INFO reply is read again on each poll, so this passes only once a
        // refreshed sign info reports 10 in totalRemainCoin.
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.SIGN_INFO_URL).get(host.server.received(ApiUrl.SIGN_INFO_URL).size() - 1)
                .reply.getAsJsonObject("data").get("totalRemainCoin").getAsInt() == 10, 3000));

        // the reward page's double: the rewarded video, once watched, pays the day's coinAd (20)
        Activity page = host.start(reward);
        page.findViewById(R.id.double_watch_video).performClick();
        AppHost.settle(100);
        // The rewarded video shows as a dialog, and dismissing it closes the finished video so the
        // page can report the task.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.TASK_COMPLETE_URL).size() == 1, 3000));
        assertEquals(reward.getIntExtra("taskId", 0), host.server.received(ApiUrl.TASK_COMPLETE_URL).get(0).payload.get("taskId").getAsInt());
        // 30 = 10 from signing today + 20 coinAd paid by the double.
        assertEquals(30, host.server.backend().findUser(me()).getCoins());
    }

    @Test
    public void twoMissedDaysAreMadeUpInADayOnlyAfterTheRewardedVideoAndAThirdIsRefused() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        MainScreen.run(500);
        // the cycle began three days ago: days 1 to 3 were missed, today is day 4 and is signed first
        host.server.backend().startSignCycle(me(), 3);
        Activity sign = openSignPage(main);
        TextView button = sign.findViewById(R.id.immediately_sign_text);
        sign.findViewById(R.id.immediately_sign).performClick();
        assertTrue(MainScreen.until(() -> sign.getString(R.string.welfare_invite_task_finish).equals(button.getText().toString()), 8000));
        RecyclerView days = sign.findViewById(R.id.sign_view);
        // A RecyclerView under Robolectric has no bound view holders until it is measured and laid
        // out, and findViewHolderForAdapterPosition gives null for any position without one.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 400);
        // Position 0 is day 1, a missed day: the tap opens the video dialog and does not sign,
        // which the single SIGN_IN request below confirms.
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle(100);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertEquals(1, host.server.received(ApiUrl.SIGN_IN_URL).size());

        // the user closes the finished video: the reward callback signs day 1
        video.dismiss();
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.SIGN_IN_URL).size() == 2, 8000));
        JsonObject request = host.server.received(ApiUrl.SIGN_IN_URL).get(1).payload;
        assertEquals(1, request.get("fillUpDay").getAsInt());
        // 50 = 10 from today's sign + 40 paid for making up day 1.
        assertEquals(40 + 10, host.server.backend().findUser(me()).getCoins());

        // a second make-up the same day (the limit is 2), then a third is refused without a video
        TextView rest = sign.findViewById(R.id.add_sign_tip);
        // The remaining count drops from the limit of 2 to 1; waiting for it also lets the page
        // refresh before the next tap.
        assertTrue(MainScreen.until(() -> rest.getText().toString().equals(sign.getString(R.string.welfare_sign_in_tip_6, "1")), 8000));
        // the page drops taps within half a second (of the device's clock) of the last one taken
        MainScreen.run(500);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The new dialog must differ from the first video's, so the already dismissed dialog
        // cannot satisfy the wait.
        assertTrue(MainScreen.until(() -> ShadowDialog.getLatestDialog() != video && ShadowDialog.getLatestDialog().isShowing(), 8000));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.SIGN_IN_URL).size() == 3, 8000));
        // Adapter position 1 goes out as fillUpDay 2, in the same way that position 0 went out as
        // day 1.
        assertEquals(2, host.server.received(ApiUrl.SIGN_IN_URL).get(2).payload.get("fillUpDay").getAsInt());
        assertTrue(MainScreen.until(() -> rest.getText().toString().equals(sign.getString(R.string.welfare_sign_in_tip_6, "0")), 8000));
        // The latest dialog is kept so the check below can prove that the third tap opens no new
        // one.
        Dialog second = ShadowDialog.getLatestDialog();
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        // With 0 make-ups left, the tap on day 3 only shows the toast.
        assertEquals(sign.getString(R.string.welfare_no_has_add_sign), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == second && !second.isShowing());
    }
}

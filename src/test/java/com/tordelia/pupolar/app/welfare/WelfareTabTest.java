/*
 * Drives the welfare tab of GameMainActivity under Robolectric on a 2000dp screen, tall enough for
 * every task row to be laid out. setUp opens the main screen through MainScreen.open and clicks
 * into the welfare tab. The coin balance is read from the last sign-info reply the server sent.
 * The tests claim task 21 and double it by video, open the first chest, claim the new-user gift
 * (task 69) from the hall page or from its row, follow the sign-in reminder, and switch to the
 * arena tab.
 */
package com.tordelia.pupolar.app.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.welfare.view.NewUserGoldActivity;
import com.tordelia.pupolar.app.welfare.view.OnLineTimeUncompleteAlertDialog;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;
import com.tordelia.pupolar.app.welfare.view.SignAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The welfare tab of the main screen: task list, coin balance, claiming a task, the reward page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen lays out every task row
public class WelfareTabTest {
    private AppHost host;
    private GameMainActivity main;
    /**
     * View of the welfare tab's fragment; it is fetched again after the tab is left and
     * re-entered, so lookups use the view now shown.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        main = MainScreen.open(host);
        tab = MainScreen.tab(main, R.id.tab_welfare);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns -1 until the server has received a sign-info request. After that it gives
     * totalRemainCoin from the data of the latest reply; after task 21 is claimed, that reply
     * gives 100.
     */
    private int balance() {
        return host.server.received(ApiUrl.SIGN_INFO_URL).isEmpty() ? -1
                : host.server.received(ApiUrl.SIGN_INFO_URL).get(host.server.received(ApiUrl.SIGN_INFO_URL).size() - 1)
                .reply.getAsJsonObject("data").get("totalRemainCoin").getAsInt();
    }

    @Test
    public void claimedTaskOpensRewardPageAndTheVideoDoublesTheCoins() throws Exception {
        // the task list of the stand-in is on the tab
        TextView title = MainScreen.findText(tab.findViewById(R.id.welfare_task_recycle_view), "Play 3 games");
        assertNotNull(title);
        // the game screens mark a played-out task claimable in the local task table
        TaskDao.updateTaskStatus(main, "21", 1);
        // Leaving for the hall and coming back lets the tab show the status just written to the
        // task table.
        MainScreen.tab(main, R.id.tab_hall);
        tab = MainScreen.tab(main, R.id.tab_welfare);
        View row = (View) MainScreen.findText(tab.findViewById(R.id.welfare_task_recycle_view), "Play 3 games").getParent();
        // Climbs from the title to the ancestor holding item_click_layout, which is the whole task
        // row.
        while (row.findViewById(R.id.item_click_layout) == null) {
            row = (View) row.getParent();
        }
        TextView button = row.findViewById(R.id.welfare_task_item_execute);
        // A claimable task shows the receive label on its button.
        assertEquals(main.getString(R.string.welfare_receive), button.getText().toString());
        row.findViewById(R.id.item_click_layout).performClick();

        // MainScreen.next skips other started activities, such as the gift page, until the reward
        // page shows up.
        Intent reward = MainScreen.next(OnLineVideoActivity.class, 5000);
        assertNotNull(reward);
        // The first task-progress request carries task 21.
        assertEquals(21, host.server.received(ApiUrl.TASK_PROGRESS_URL).get(0).payload.get("taskId").getAsInt());
        Activity page = host.start(reward);
        MainScreen.run(500);
        // The reward page shows the 100 coins of the claim.
        assertEquals("100", ((TextView) page.findViewById(R.id.coin_number)).getText().toString());
        assertTrue(MainScreen.until(() -> balance() == 100, 3000));

        // double through the rewarded video: the claim goes out once the ad has paid out
        page.findViewById(R.id.double_watch_video).performClick();
        MainScreen.run(300);
        // The video dialog is still up, so no complete request may have gone out yet.
        assertTrue(host.server.received(ApiUrl.TASK_COMPLETE_URL).isEmpty());
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Closing the dialog ends the video. After 1.5 s exactly one complete request has been
        // sent, and the balance doubles from 100 to 200.
        video.dismiss();
        MainScreen.run(1500);
        assertEquals(1, host.server.received(ApiUrl.TASK_COMPLETE_URL).size());
        assertTrue(MainScreen.until(() -> balance() == 200, 3000));
        TextView total = tab.findViewById(R.id.sdk_welfare_diamond_total_num);
        // The tab's total follows the new balance, polled because it updates after the reply.
        assertTrue(MainScreen.until(() -> "200".equals(total.getText().toString()), 3000));

        // today's 200 coins reach the first chest (100 coins): a tap claims chest task 15
        View chest = tab.findViewById(R.id.welfare_current_process_1).findViewById(R.id.welfare_current_process_item_icon_opening);
        // With 200 coins today the first chest's opening icon is visible.
        assertEquals(View.VISIBLE, chest.getVisibility());
        chest.performClick();
        Intent chestReward = MainScreen.next(OnLineVideoActivity.class, 3000);
        assertNotNull(chestReward);
        // The chest's reward page carries task 15 in its taskId extra.
        assertEquals(15, chestReward.getIntExtra("taskId", 0));
        // The chest adds 20 coins (200 to 220), and its opening icon is then hidden.
        assertTrue(MainScreen.until(() -> balance() == 220, 3000));
        assertEquals(View.GONE, chest.getVisibility());

        // the finished task's button now opens the time dialog, closable after its countdown
        View done = (View) MainScreen.findText(tab.findViewById(R.id.welfare_task_recycle_view), "Play 3 games").getParent();
        while (done.findViewById(R.id.item_click_layout) == null) {
            done = (View) done.getParent();
        }
        TextView doneButton = done.findViewById(R.id.welfare_task_item_execute);
        // The button label is polled until it shows the finished text.
        assertTrue(MainScreen.until(() -> main.getString(R.string.welfare_invite_task_finish).equals(doneButton.getText().toString()), 3000));
        done.findViewById(R.id.item_click_layout).performClick();
        // The time dialog is an activity, so it is looked for among started intents.
        Intent timeIntent = MainScreen.next(OnLineTimeUncompleteAlertDialog.class, 2000);
        assertNotNull(timeIntent);
        Activity time = host.start(timeIntent);
        assertEquals(main.getString(R.string.welfare_online_lower_time_tip_complete), ((TextView) time.findViewById(R.id.welfare_online_tip)).getText().toString());
        // The close layout is hidden until the countdown ends, then shown within 5 s.
        assertEquals(View.GONE, time.findViewById(R.id.dialog_close_layout).getVisibility());
        assertTrue(MainScreen.until(() -> time.findViewById(R.id.dialog_close_layout).getVisibility() == View.VISIBLE, 5000));
        time.findViewById(R.id.i_get).performClick();
        assertTrue(time.isFinishing());
    }

    @Test
    public void newUserGiftFromTheGameHallPaysTask69() throws Exception {
        // the game hall opens the gift page for a user whose task 69 is open
        Intent gift = MainScreen.next(NewUserGoldActivity.class, 5000);
        assertNotNull(gift);
        // Built through Robolectric directly so the test can drive the gift page through pause,
        // stop and destroy after the click.
        ActivityController<NewUserGoldActivity> controller = Robolectric.buildActivity(NewUserGoldActivity.class, gift).setup();
        controller.get().findViewById(R.id.start_layout).performClick();
        assertTrue(controller.get().isFinishing());
        // The gift page finishes with RESULT_OK, which the main screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        controller.pause().stop().destroy();
        MainScreen.run(1000);
        // The first task-progress request names task 69, and the reply brings the balance to 3000.
        assertEquals(69, host.server.received(ApiUrl.TASK_PROGRESS_URL).get(0).payload.get("taskId").getAsInt());
        assertTrue(MainScreen.until(() -> balance() == 3000, 3000));

        // back on the game hall, the sign-in reminder follows for a user not signed in today
        shadowOf(main).receiveResult(gift, Activity.RESULT_OK, null);
        // Gives the main screen 2.5 s to follow the gift result with the sign-in reminder.
        MainScreen.run(2500);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof SignAlertDialog && remind.isShowing());
        remind.findViewById(R.id.immediately_sign).performClick();
        Intent reward = MainScreen.next(OnLineVideoActivity.class, 3000);
        assertNotNull(reward);
        // The sign-in reward page is marked by its isSignTask extra.
        assertTrue(reward.getBooleanExtra("isSignTask", false));
        assertEquals(1, host.server.received(ApiUrl.SIGN_IN_URL).size());
        // A single sign-in request adds 10 coins: 3000 becomes 3010.
        assertTrue(MainScreen.until(() -> balance() == 3010, 3000));
    }

    @Test
    public void newPlayerGiftRowClaimsTask69() throws Exception {
        // The same parent climb as above finds the row of the new player gift.
        View row = (View) MainScreen.findText(tab.findViewById(R.id.welfare_task_recycle_view), "New player gift").getParent();
        while (row.findViewById(R.id.item_click_layout) == null) {
            row = (View) row.getParent();
        }
        TextView button = row.findViewById(R.id.welfare_task_item_execute);
        assertEquals(main.getString(R.string.welfare_receive), button.getText().toString());
        row.findViewById(R.id.item_click_layout).performClick();
        // Clicking the row claims task 69 straight away; the balance reaches 3000 without a reward
        // page being opened.
        assertTrue(MainScreen.until(() -> balance() == 3000, 3000));
        assertEquals(69, host.server.received(ApiUrl.TASK_PROGRESS_URL).get(0).payload.get("taskId").getAsInt());
    }

    @Test
    public void arenaButtonOpensTheArenaTab() throws Exception {
        tab.findViewById(R.id.wefare_arena_view_layout).performClick();
        // The arena entry on the welfare tab switches the main screen to its arena tab.
        assertEquals(GameMainActivity.TAB_ARENA, main.getCurrentTab());
    }
}

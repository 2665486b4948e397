/*
 * Robolectric test of withdrawing from the welfare tab's balance. A visitor's withdrawal goes to
 * the WeChat login instead, the new account's gift funds the balance, and a withdrawal then
 * reaches the server, opens the record page and empties the balance. The balance is read from the
 * newest SIGN_INFO reply the stub server recorded. A second page opened before the withdrawal then
 * checks that the server's refusal closes its waiting dialog.
 */
package com.tordelia.pupolar.app.welfare.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.os.uac.ui.WxLoginActivity;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.WeChatOnDevice;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.app.welfare.view.NewUserGoldActivity;
import com.tordelia.pupolar.app.welfare.withdarwrecord.WelfareWithdrawRecordActivity;
import com.tordelia.pupolar.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The withdrawal page opened from the welfare tab's balance, and its history. */
@RunWith(RobolectricTestRunner.class)
public class WelfareWithdrawalActivityTest {
    /**
     * A fresh host for each test, whose stub server records requests and replies. setUp builds it
     * and tearDown stops it.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The withdrawal page as the welfare tab's balance opens it, with its options loaded. */
    private Activity openPage(GameMainActivity main) throws Exception {
        View tab = MainScreen.tab(main, R.id.tab_welfare);
        tab.findViewById(R.id.welfare_cash_view_layout).performClick();
        Intent open = MainScreen.next(WelfareWithdrawalActivity.class, 3000);
        assertNotNull(open);
        Activity page = host.start(open);
        // Gives the page a second to load its withdrawal options before callers read them.
        MainScreen.run(1000);
        return page;
    }

    private int balance() {
        List<StubServer.Request> coins = host.server.received(ApiUrl.SIGN_INFO_URL);
        // Takes the last recorded SIGN_INFO reply, so each poll sees the newest refresh; with no
        // such request yet, get throws.
        return coins.get(coins.size() - 1).reply.getAsJsonObject("data").get("totalRemainCoin").getAsInt();
    }

    @Test
    public void visitorMustLogInWithWeChatThenWithdrawsAndSeesItInTheHistory() throws Exception {
        WeChatOnDevice.install();
        GameMainActivity main = MainScreen.open(host);
        Activity page = openPage(main);
        TextView amount = page.findViewById(R.id.welfare_withdraw_mony_first_item1).findViewById(R.id.welfare_withdraw_money_amount);
        // The first option offers 0.3, formatted through the withdraw amount string.
        assertEquals(page.getString(R.string.welfare_withdraw_money_num_str, "0.3"), amount.getText().toString());

        // a visitor's withdrawal asks for the WeChat login instead
        page.findViewById(R.id.welfare_withdraw_mony_first_item1).performClick();
        page.findViewById(R.id.welfare_withdraw_money_btn).performClick();
        MainScreen.run(200);
        // While the account is a visitor, the tap must send no WITHDRAW request at all.
        assertTrue(host.server.received(ApiUrl.WITHDRAW_URL).isEmpty());
        Activity entry = host.start(WeChatOnDevice.replies(host, "wxcode-bob"));
        host.followTo(entry, WxLoginActivity.class, 2000);
        MainScreen.run(2000);
        assertEquals(7, host.server.received("account/login").get(0).payload.get("platform").getAsInt());

        // the new WeChat account takes its new-player gift (3000 coins)
        Intent gift = MainScreen.next(NewUserGoldActivity.class, 3000);
        assertNotNull(gift);
        // Built with Robolectric.buildActivity so the test can take the gift page through pause,
        // stop and destroy after the tap.
        ActivityController<NewUserGoldActivity> giftPage = Robolectric.buildActivity(NewUserGoldActivity.class, gift).setup();
        giftPage.get().findViewById(R.id.start_layout).performClick();
        giftPage.pause().stop().destroy();
        MainScreen.run(1000);
        assertTrue(MainScreen.until(() -> balance() == 3000, 3000));

        // a second page opened now still offers the option after the first page has withdrawn it
        Activity second = openPage(main);
        page = openPage(main);
        page.findViewById(R.id.welfare_withdraw_mony_first_item1).performClick();
        page.findViewById(R.id.welfare_withdraw_money_btn).performClick();
        Intent history = MainScreen.next(WelfareWithdrawRecordActivity.class, 3000);
        assertNotNull(history);
        assertEquals(1, host.server.received(ApiUrl.WITHDRAW_URL).get(0).payload.get("type").getAsInt());
        assertEquals(page.getString(R.string.welfare_withdraw_succ), ShadowToast.getTextOfLatestToast());
        MainScreen.run(500);
        // The 0.3 option takes all 3000 gift coins, so the refreshed balance reads 0.
        assertTrue(MainScreen.until(() -> balance() == 0, 3000));

        Activity records = host.start(history);
        MainScreen.run(1000);
        // The record page must show the withdrawal with the first status text somewhere in its
        // view tree.
        assertNotNull(MainScreen.findText(records.getWindow().getDecorView(), records.getString(R.string.welfare_withdraw_recoard_status_1)));

        // the server refuses the second page's withdrawal, and its waiting dialog closes
        second.findViewById(R.id.welfare_withdraw_mony_first_item1).performClick();
        second.findViewById(R.id.welfare_withdraw_money_btn).performClick();
        // The dialog is taken right after the tap, before any reply, so the wait below sees this
        // same dialog close.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The page still sends the request, so the refusal comes from the server, not from a check
        // on the page.
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.WITHDRAW_URL).size() == 2, 3000));
        assertTrue(MainScreen.until(() -> !waiting.isShowing(), 3000));
    }
}

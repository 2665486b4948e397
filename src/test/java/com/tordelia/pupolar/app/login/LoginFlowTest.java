package com.tordelia.pupolar.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.WeChatOnDevice;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.util.AccountMaskUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.os.uac.ui.WxLoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Login screen jobs from the app's start: the visitor login on the privacy page, log out from
 * settings back to the login screen, the history dialog, and the visitor button there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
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
    public void logOutThenVisitorLoginReachesMainScreenAgain() throws Exception {
        Activity main = AccountSteps.startAsGuest(host);
        long accountId = AccountManager.getInstance().getAccountId();
        assertTrue(accountId > 0);

        Activity login = AccountSteps.logOut(host, main);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(0, LoginInfoDao.getLoginInfo(AppContext.application).isLogin());

        // the history dialog lists the account just left; "don't use" clears the history
        Dialog history = ShadowDialog.getLatestDialog();
        assertNotNull(history);
        assertTrue(history.isShowing());
        history.findViewById(R.id.txt_dont_use).performClick();
        AppHost.settle(200);
        assertFalse(history.isShowing());
        assertTrue(ProfileDao.getAllProfiles(AppContext.application).isEmpty());
        int logins = host.server.received("account/visitor").size();
        login.findViewById(R.id.txt_login_visitor).performClick();
        Activity back = AccountSteps.follow(host, login, GameMainActivity.class, 10000);
        assertTrue(back instanceof GameMainActivity);
        assertEquals(accountId, AccountManager.getInstance().getAccountId());
        assertTrue(host.server.received("account/visitor").size() > logins);
    }

    /**
     * WeChat login from the login screen: WeChat (not here) is played by sending the reply intent
     * it would send to the app's WXEntryActivity. The app then logs in as a WeChat user (platform
     * 7); after logging out, the history dialog lists both accounts and picking the visitor
     * switches back to it. Once the server no longer knows the WeChat token, picking that account
     * fails with error 7: the history keeps it, and the next login screen shows the "logged in
     * elsewhere" notice with the account, this device's model and the time.
     */
    @Test
    public void weChatLoginThenHistoryDialogSwitchesBackToVisitor() throws Exception {
        Activity first = AccountSteps.startAsGuest(host);
        long visitor = AccountManager.getInstance().getAccountId();
        Activity login = AccountSteps.logOut(host, first);
        // back closes the history dialog and keeps the history
        ShadowDialog.getLatestDialog().cancel();

        WeChatOnDevice.install();
        login.findViewById(R.id.img_wechat).performClick();
        AppHost.settle(300);

        host.start(weChatReply("wx-code-42"));
        Intent next = host.nextStarted(2000);
        assertEquals(WxLoginActivity.class.getName(), next.getComponent().getClassName());
        host.start(next);
        Activity main = AccountSteps.follow(host, login, GameMainActivity.class, 10000);
        assertTrue(main instanceof GameMainActivity);
        long weChatUser = AccountManager.getInstance().getAccountId();
        assertTrue(weChatUser != visitor);
        assertTrue(AccountManager.getInstance().isLoggedInAsType7());
        assertEquals(7, host.server.received("account/login").get(0).payload.get("platform").getAsInt());

        Dialog cancelled = ShadowDialog.getLatestDialog();
        Activity again = AccountSteps.logOut(host, main);
        assertEquals(2, pick(cancelled, host.server.backend().findUser(visitor).getNickName()));
        Activity back = AccountSteps.follow(host, again, GameMainActivity.class, 10000);
        assertTrue(back instanceof GameMainActivity);
        assertEquals(visitor, AccountManager.getInstance().getAccountId());
        assertTrue(AccountManager.getInstance().isLoggedInAsType6());

        host.server.backend().expireToken(weChatUser);
        Dialog used = ShadowDialog.getLatestDialog();
        Activity third = AccountSteps.logOut(host, back);
        long before = System.currentTimeMillis();
        pick(used, host.server.backend().findUser(weChatUser).getNickName());
        for (long end = System.currentTimeMillis() + 10000; AccountManager.getInstance().getOfflineInfo() == null && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        AccountOfflineInfo offline = AccountManager.getInstance().getOfflineInfo();
        assertNotNull(offline);
        assertTrue(offline.getOfflineTime() >= before && offline.getOfflineTime() <= System.currentTimeMillis());
        assertTrue(ProfileDao.getAllProfiles(AppContext.application).stream().anyMatch(p -> p.getAccountId() == weChatUser));
        third.findViewById(R.id.txt_login_visitor).performClick();
        AccountSteps.logOut(host, AccountSteps.follow(host, third, GameMainActivity.class, 10000));
        Activity notice = host.start(host.nextStarted(3000));
        assertTrue(notice instanceof AccountOfflineActivity);
        String text = ((android.widget.TextView) notice.findViewById(R.id.txt_content)).getText().toString();
        assertTrue(text, text.contains(String.valueOf(weChatUser)) && text.contains(Build.MODEL)
                && text.contains(AccountMaskUtil.formatOfflineTime(offline.getOfflineTime())));
        notice.findViewById(R.id.confirm).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(null, AccountManager.getInstance().getOfflineInfo());
    }

    /** Picks the account with this name in the next history dialog after the given one; returns how many it lists. */
    private static int pick(Dialog previous, String nickName) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == previous && System.currentTimeMillis() < end; ) {
            AppHost.settle(50);
        }
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_view);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder.getAdapterPosition() >= 0) {
                android.widget.TextView name = holder.itemView.findViewById(R.id.txt_nick_name);
                if (name.getText().toString().equals(nickName)) {
                    holder.itemView.findViewById(R.id.rrl_root_view).performClick();
                }
            }
        }
        return list.getAdapter().getItemCount();
    }

    /** The intent WeChat sends back for a granted sign-in (SendAuth), as its open SDK reads it. */
    private static Intent weChatReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "uac_wx_login";
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent intent = new Intent().setClassName(AppHost.app(), "com.android.tordelia.gmbox.wxapi.WXEntryActivity");
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x27000D00);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        return intent;
    }

    /** The login screen's terms link opens the app's web page screen on the agreement. */
    @Test
    public void termsLinkOpensWebPage() throws Exception {
        Activity login = AccountSteps.logOut(host, AccountSteps.startAsGuest(host));

        android.widget.TextView terms = login.findViewById(R.id.txt_privacy_policy);
        android.text.Spanned spanned = (android.text.Spanned) terms.getText();
        AgreementLinkSpan[] links = spanned.getSpans(0, spanned.length(), AgreementLinkSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(terms);
        Intent page = host.nextStarted(1000);
        assertEquals(com.tordelia.pupolar.app.webpage.WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(links[1].getURL(), page.getStringExtra("EXTR_URL"));
        Activity web = host.start(page);
        assertEquals(login.getString(R.string.user_agreement),
                ((android.widget.TextView) web.findViewById(R.id.web_title)).getText().toString());
    }

    /**
     * When the start's visitor login finds no server, the main screen opens logged out; a tap
     * that needs an account opens the login dialog, whose visitor button logs in and leaves the
     * user on the same main screen.
     */
    @Test
    public void loginDialogFromMainScreenLogsInAndStaysThere() throws Exception {
        host.server.stop();
        Activity privacy = AccountSteps.follow(host, host.launch(), LoginPrivacyAgreeActivity.class, 5000);
        privacy.findViewById(R.id.sure).performClick();
        Activity main = AccountSteps.follow(host, privacy, GameMainActivity.class, 15000);
        assertTrue(main instanceof GameMainActivity);
        assertFalse(AccountManager.getInstance().isLoggedIn());

        com.tordelia.pupolar.stubs.server.StubServer again = com.tordelia.pupolar.stubs.server.StubServer.start(0);
        try {
            assertEquals(host.server.port(), again.port());
            main.findViewById(R.id.tab_message).performClick();
            AppHost.settle(300);
            main.findViewById(R.id.btn_add_friends).performClick();
            AppHost.settle(300);
            LoginDialogFragment dialog = (LoginDialogFragment) ((GameMainActivity) main).getSupportFragmentManager().findFragmentByTag("dialog");
            assertNotNull(dialog);
            dialog.getDialog().findViewById(R.id.llt_visitor_area).performClick();
            long end = System.currentTimeMillis() + 8000;
            while (!AccountManager.getInstance().isLoggedIn() && System.currentTimeMillis() < end) {
                AppHost.settle(100);
            }
            assertTrue(AccountManager.getInstance().isLoggedIn());
            assertEquals(1, again.received("account/visitor").size());
            AppHost.settle(300);
            assertTrue(dialog.isRemoving() || !dialog.isAdded());
            // no new main screen: the calling screen goes on
            for (Intent next = shadowOf(AppHost.app()).getNextStartedActivity(); next != null; next = shadowOf(AppHost.app()).getNextStartedActivity()) {
                assertFalse(String.valueOf(next), GameMainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
            }
            assertFalse(main.isFinishing());
        } finally {
            again.stop();
        }
    }

    /**
     * A later start logs in silently with the stored account: the same account comes back, its
     * login row stays the logged-in one, and the login broadcast goes out.
     */
    @Test
    public void laterStartLogsInSilentlyWithStoredAccount() throws Exception {
        AccountSteps.startAsGuest(host);
        long accountId = AccountManager.getInstance().getAccountId();
        int logins = host.server.received("account/visitor").size();
        final int[] broadcasts = {0};
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppContext.application).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        broadcasts[0]++;
                    }
                }, new android.content.IntentFilter("BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION"));

        Activity main = AccountSteps.follow(host, host.launch(), GameMainActivity.class, 10000);
        assertTrue(main instanceof GameMainActivity);
        long end = System.currentTimeMillis() + 5000;
        while (broadcasts[0] == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(50);
        }
        // the splash's login, and the arena's login check as the main screen opens
        assertTrue(broadcasts[0] >= 1);
        assertTrue(host.server.received("account/visitor").size() > logins);
        assertEquals(accountId, AccountManager.getInstance().getAccountId());
        assertEquals(1, LoginInfoDao.getLoginInfo(AppContext.application).isLogin());
        assertEquals(host.server.backend().findUser(accountId).getGToken(), LoginInfoDao.getGToken(AppContext.application));
    }
}

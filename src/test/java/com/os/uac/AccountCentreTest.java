/*
 * Runs the account centre's login, profile, token and phone flows under Robolectric, with a fresh
 * AppHost and server per test and Uac initialised on the app context. Screens are opened by
 * starting their intents through the host. waitFor settles the main looper in 50 ms steps until a
 * condition holds or time runs out. Tests then check toasts, stored preferences and the requests
 * and replies the server recorded. Each test reaches a login through weChatAnswers, which hands
 * WxLoginActivity a result code and auth code; the profile and token steps need that stored login.
 */
package com.os.uac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.os.uac.ui.LoginOrBindActivity;
import com.os.uac.ui.UserMsgActivity;
import com.os.uac.ui.WebViewActivity;
import com.os.uac.ui.WxLoginActivity;
import com.os.uac.utils.SharePreferUtils;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.stubs.server.StubUacApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The account centre against the passport stand-in: WeChat's auth code as WXEntryActivity hands it
 * to WxLoginActivity, the profile screen (rename, with the name rules), the daily token refresh
 * and the server's "log in again" answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private AppHost host;
    private final Context app = AppHost.app();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        Uac.getInstance().init(app, "", "");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The do-while settles at least once even when the condition already holds. It returns quietly
     * on timeout, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            AppHost.settle(50);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** WeChat's answer as the app's WXEntryActivity passes it on. */
    private Activity weChatAnswers(int loginResult, String code) throws Exception {
        // from=1 together with loginResult and authCode are the extras WxLoginActivity reads as a
        // WeChat answer.
        Intent intent = new Intent(app, WxLoginActivity.class)
                .putExtra("from", 1).putExtra("loginResult", loginResult).putExtra("authCode", code);
        return host.start(intent);
    }

    @Test
    public void refusedWeChatAuthSendsNothingThenAnAuthCodeLogsIn() throws Exception {
        // Result -2 finishes the screen with the auth-failed toast and sends no auth_by_other
        // request.
        Activity refused = weChatAnswers(-2, null);
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.uac_tips_error_login_third_auth_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received("/uc/v1/api/auth_by_other").isEmpty());

        // Result 200 with a code logs in; the wait holds until both the login and the nickname are
        // stored.
        Activity wx = weChatAnswers(200, "wxcode-carol");
        waitFor(() -> Uac.getInstance().isLogin(app) && "wx_carol".equals(SharePreferUtils.readUserNickName(app)), 3000);
        assertTrue(wx.isFinishing());
        assertEquals(app.getString(R.string.uac_tips_login_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("carol", SharePreferUtils.readWxId(app));
    }

    @Test
    public void profileScreenRefusesANameWithABlankRenamesWithAValidOneAndLogsOut() throws Exception {
        weChatAnswers(200, "wxcode-dave");
        waitFor(() -> Uac.getInstance().isLogin(app), 3000);

        // With a null intent the profile screen is started; the host runs that next started
        // intent.
        UacHelper.showUserMsg(app, null);
        Activity profile = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(profile instanceof UserMsgActivity);
        TextView nickName = profile.findViewById(R.id.tv_nick_name);
        waitFor(() -> "wx_dave".equals(nickName.getText().toString()), 3000);
        assertEquals("wx_dave", nickName.getText().toString());

        profile.findViewById(R.id.rl_nick_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.uac_edittext);
        // A name containing a space is refused locally: a toast is shown, the dialog stays, and no
        // update request is sent.
        edit.setText("da ve");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.uac_tips_error_input_contain_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(host.server.received("/uc/v1/api/update_user_info").isEmpty());

        edit.setText("dave_2020");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second get_user_info marks the profile re-reading the user after the rename, so the
        // shown name can be checked.
        waitFor(() -> host.server.received("/uc/v1/api/get_user_info").size() >= 2, 3000);
        AppHost.settle(200);
        assertFalse(dialog.isShowing());
        assertEquals("dave_2020", nickName.getText().toString());
        // The server's update reply echoes the new nick_name.
        assertEquals("dave_2020", host.server.received("/uc/v1/api/update_user_info").get(0).reply
                .getAsJsonObject("data").get("nick_name").getAsString());

        // log out, confirmed in the dialog: the stored login is gone and the server drops the token
        String token = Uac.getInstance().getToken(app);
        profile.findViewById(R.id.btn_user_msg_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !host.server.received("/uc/v1/api/logout").isEmpty(), 3000);
        assertFalse(Uac.getInstance().isLogin(app));
        // The logout request carries the token held before logging out.
        assertEquals(token, host.server.received("/uc/v1/api/logout").get(0).payload.get("token").getAsString());
    }

    @Test
    public void dailyRefreshReplacesTheTokenAndARevokedTokenLogsOut() throws Exception {
        weChatAnswers(200, "wxcode-erin");
        waitFor(() -> Uac.getInstance().isLogin(app), 3000);
        String first = Uac.getInstance().getToken(app);

        // within a day of the login nothing is refreshed
        UacReqHelper.getInstance(app).refreshToken();
        AppHost.settle(300);
        assertTrue(host.server.received("/uc/v1/api/refresh_token").isEmpty());

        // Setting the update time 25 h back, which is past 24 h, makes the refresh send a request
        // and store a new token.
        SharePreferUtils.writeTokenUpdateTime(app, System.currentTimeMillis() - 25L * 3600 * 1000);
        UacReqHelper.getInstance(app).refreshToken();
        waitFor(() -> !first.equals(Uac.getInstance().getToken(app)), 3000);
        assertNotEquals(first, Uac.getInstance().getToken(app));
        assertTrue(Uac.getInstance().isLogin(app));

        // the old token no longer counts: the server's answer 20 clears the stored login
        SharePreferUtils.writeToken(app, first);
        UacReqHelper.getInstance(app).reqUserInfo(null);
        waitFor(() -> !Uac.getInstance().isLogin(app), 3000);
        assertFalse(Uac.getInstance().isLogin(app));
        assertEquals(20, host.server.received("/uc/v1/api/get_user_info").get(
                host.server.received("/uc/v1/api/get_user_info").size() - 1).reply.get("rtn_code").getAsInt());
    }

    @Test
    public void profileBindsAPhoneOnlyWithTheRightSmsCode() throws Exception {
        weChatAnswers(200, "wxcode-fay");
        waitFor(() -> Uac.getInstance().isLogin(app), 3000);
        UacHelper.showUserMsg(app, null);
        Activity profile = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        waitFor(() -> "wx_fay".equals(((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString()), 3000);

        // The phone row opens LoginOrBindActivity.
        profile.findViewById(R.id.rl_phone).performClick();
        Activity bind = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(bind instanceof LoginOrBindActivity);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13800138000");
        bind.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> !host.server.received("/uc/v1/api/get_active_code").isEmpty(), 3000);
        AppHost.settle(100);
        assertEquals(app.getString(R.string.uac_tips_active_code_sent), ShadowToast.getTextOfLatestToast());

        // a wrong code is refused by the server and the screen stays
        ((EditText) bind.findViewById(R.id.et_active_code)).setText("000000".equals(StubUacApi.smsCode("13800138000")) ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();
        // Exactly one bind_phone request is refused and the screen stays open.
        waitFor(() -> host.server.received("/uc/v1/api/bind_phone").size() == 1, 3000);
        AppHost.settle(100);
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.et_active_code)).setText(StubUacApi.smsCode("13800138000"));
        bind.findViewById(R.id.btn_submit).performClick();
        TextView phone = profile.findViewById(R.id.tv_phone);
        waitFor(() -> "13800138000".equals(phone.getText().toString()), 3000);
        assertTrue(bind.isFinishing());
        assertEquals("13800138000", phone.getText().toString());
        assertEquals("13800138000", SharePreferUtils.readUserPhone(app));
    }

    @Test
    public void changePhonePageOpensWithTheTokenAndItsSuccessPageRefreshesTheProfile() throws Exception {
        weChatAnswers(200, "wxcode-gil");
        waitFor(() -> Uac.getInstance().isLogin(app), 3000);
        String token = Uac.getInstance().getToken(app);

        // Passing a WebViewActivity intent opens the change-phone page with the token in its
        // query.
        UacHelper.showUserMsg(app, new Intent(app, WebViewActivity.class));
        Activity web = host.start(shadowOf(AppHost.app()).getNextStartedActivity());
        WebView view = web.findViewById(R.id.webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals(host.server.baseUrl() + "/uc/changephone.html?token=" + token, page);

        // the user fills in the page (played here over HTTP); the stand-in answers with success.html
        HttpURLConnection form = (HttpURLConnection) new URL(page + "&phone=13900139000&code="
                + StubUacApi.smsCode("13900139000")).openConnection();
        form.setInstanceFollowRedirects(false);
        assertEquals(302, form.getResponseCode());
        String success = host.server.baseUrl() + form.getHeaderField("Location");
        // The success URL is handed to the WebViewClient as a page navigation. In response it
        // stores the new phone, shows the toast and finishes the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, success);
        waitFor(() -> "13900139000".equals(SharePreferUtils.readUserPhone(app)), 3000);
        assertEquals("13900139000", SharePreferUtils.readUserPhone(app));
        assertEquals(app.getString(R.string.uac_tips_change_phone_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}

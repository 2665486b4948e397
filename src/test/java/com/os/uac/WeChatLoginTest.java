/*
 * Drives a WeChat login from start to finish under Robolectric. setUp builds a fresh AppHost,
 * which starts the servers and binds the app's services, and then installs the WeChat client on
 * the simulated device. The test opens the login screen, taps the WeChat button and starts the
 * reply intent that WeChatOnDevice builds. It then follows each activity the app asks for until
 * the main screen is on top, and checks the requests the server recorded. tearDown stops both
 * servers the AppHost started.
 */
package com.os.uac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.os.uac.ui.WxLoginActivity;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.WeChatOnDevice;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.welfare.MainScreen;
import com.tordelia.pupolar.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * WeChat login through the account centre: the login screen's WeChat button asks WeChat (its open
 * SDK), the test plays WeChat's reply, and the auth code goes through WXEntryActivity and
 * WxLoginActivity to the passport stand-in and on to the app's login as platform 7.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * A new AppHost is created for each test, and the assertions read its server's received lists.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        WeChatOnDevice.install();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A visitor at first (the privacy page), then the login screen through deep link 1001. */
    private Activity loginScreen() throws Exception {
        MainScreen.open(host);
        // The intent has no component, so start resolves the dispatcher from the deep link through
        // the manifest; it throws IllegalStateException if nothing answers it.
        Activity dispatcher = host.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("qiqudispatch://qiqu.dispatch/schemedispatch?target=1001")));
        // followTo returns whatever is on top when 3 seconds run out, so the instanceof check is
        // what fails a dispatch that never reached the login screen.
        Activity login = host.followTo(dispatcher, LoginActivity.class, 3000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void weChatReplyLogsInAsPlatform7AndOpensTheMainScreen() throws Exception {
        Activity login = loginScreen();
        // settle(200) turns the main looper so the click's request is made before the reply is
        // played.
        login.findViewById(R.id.img_wechat).performClick();
        AppHost.settle(200);

        // The reply intent is started directly, as WeChat would deliver it, and the activity it
        // resolves to passes the code on.
        Activity entry = host.start(WeChatOnDevice.replies(host, "wxcode-alice"));
        Activity wxLogin = host.followTo(entry, WxLoginActivity.class, 2000);
        assertTrue(wxLogin instanceof WxLoginActivity);
        // The auth, user-info and app-login round trips all happen before the main screen is asked
        // for, hence the 10 seconds.
        Activity main = host.followTo(wxLogin, GameMainActivity.class, 10000);
        assertTrue(main instanceof GameMainActivity);

        List<StubServer.Request> auth = host.server.received("/uc/v1/api/auth_by_other");
        // Exactly one auth call is expected, and its tcode field must carry the code from the
        // reply.
        assertEquals(1, auth.size());
        assertEquals("wxcode-alice", auth.get(0).payload.get("tcode").getAsString());
        assertTrue(host.server.received("/uc/v1/api/get_user_info").size() >= 1);
        List<StubServer.Request> appLogin = host.server.received("account/login");
        assertFalse(appLogin.isEmpty());
        // Every app login request, not only the first, must carry platform 7 and the account's
        // openId.
        for (StubServer.Request request : appLogin) {
            assertEquals(7, request.payload.get("platform").getAsInt());
            assertEquals("alice", request.payload.get("openId").getAsString());
        }
        // The account centre's own state must also report a login, beyond the server's records.
        assertTrue(Uac.getInstance().isLogin(AppHost.app()));
    }
}

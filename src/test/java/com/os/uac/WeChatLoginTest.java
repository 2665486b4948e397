package com.os.uac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.os.uac.ui.WxLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tordelia.pupolar.AppHost;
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
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // WeChat is installed on this device
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        shadowOf(AppHost.app().getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** What WeChat does after the user agrees: it answers the app's entry activity with the code. */
    private Intent weChatReplies(String code, int errCode) throws Exception {
        Context weChat = new ContextWrapper(AppHost.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        resp.state = "uac_wx_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppHost.app().getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        Intent reply = host.nextStarted(1000);
        assertNotNull(reply);
        return reply;
    }

    /** A visitor at first (the privacy page), then the login screen through deep link 1001. */
    private Activity loginScreen() throws Exception {
        MainScreen.open(host);
        Activity dispatcher = host.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("qiqudispatch://qiqu.dispatch/schemedispatch?target=1001")));
        Activity login = host.followTo(dispatcher, LoginActivity.class, 3000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void weChatReplyLogsInAsPlatform7AndOpensTheMainScreen() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.img_wechat).performClick();
        AppHost.settle(200);

        Activity entry = host.start(weChatReplies("wxcode-alice", 0));
        Activity wxLogin = host.followTo(entry, WxLoginActivity.class, 2000);
        assertTrue(wxLogin instanceof WxLoginActivity);
        Activity main = host.followTo(wxLogin, GameMainActivity.class, 10000);
        assertTrue(main instanceof GameMainActivity);

        List<StubServer.Request> auth = host.server.received("/uc/v1/api/auth_by_other");
        assertEquals(1, auth.size());
        assertEquals("wxcode-alice", auth.get(0).payload.get("tcode").getAsString());
        assertTrue(host.server.received("/uc/v1/api/get_user_info").size() >= 1);
        List<StubServer.Request> appLogin = host.server.received("account/login");
        assertFalse(appLogin.isEmpty());
        for (StubServer.Request request : appLogin) {
            assertEquals(7, request.payload.get("platform").getAsInt());
            assertEquals("alice", request.payload.get("openId").getAsString());
        }
        assertTrue(Uac.getInstance().isLogin(AppHost.app()));
    }
}

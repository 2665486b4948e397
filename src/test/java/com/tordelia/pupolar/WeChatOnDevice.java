package com.tordelia.pupolar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** Test help: WeChat on this device as the app's WeChat SDK sees it, installed and answering the app. */
public final class WeChatOnDevice {
    private static final String PACKAGE = "com.tencent.mm";

    private WeChatOnDevice() {
    }

    /** WeChat is installed on this device. */
    public static void install() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = PACKAGE;
        weChat.signatures = new Signature[]{new Signature("00")};
        shadowOf(AppHost.app().getPackageManager()).installPackage(weChat);
    }

    /** What WeChat does after the user agrees: it answers the app's entry activity with the code; returns that start. */
    public static Intent replies(AppHost host, String code) throws Exception {
        Context weChat = new ContextWrapper(AppHost.app()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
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
}

package com.os.uac.wxapi;

import android.content.Context;
import android.util.Log;

import com.os.uac.utils.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts WeChat's sign-in through WeChat's open SDK. WeChat answers through the app's
 * wxapi.WXEntryActivity, which hands the auth code on to ui.WxLoginActivity (extras "from" = 1,
 * "loginResult" = 200 on success, "authCode").
 */
public class WxLogin {

    private static final String TAG = "WxLogin";
    public static final String SCOPE = "snsapi_userinfo";
    public static final String STATE = "uac_wx_login";

    private IWXAPI mApi;

    private static String appId() {
        return android.text.TextUtils.isEmpty(Constants.WX_APP_ID_NO_BUTTON)
                ? Constants.getWxAppId() : Constants.WX_APP_ID_NO_BUTTON;
    }

    public void regToWx(Context context) {
        String appId = appId();
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        boolean registered = mApi.registerApp(appId);
        Log.i(TAG, "[regToWx] " + registered);
    }

    /**
     * Sends the auth request; returns false when WeChat could not be asked (not installed).
     */
    public boolean wxLogin(Context context) {
        if (mApi == null) {
            regToWx(context);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = STATE;
        boolean sent = mApi.sendReq(req);
        Log.i(TAG, "[wxLogin] sent = " + sent);
        return sent;
    }
}

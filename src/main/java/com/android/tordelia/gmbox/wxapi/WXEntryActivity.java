/*
 * Receives the WeChat SDK's results. The activity builds an IWXAPI for the configured app id and
 * passes each intent it gets to handleIntent. The SDK then calls back onReq or onResp on this
 * activity as the event handler. A sign-in response is sent on to WxLoginActivity, each callback
 * ends with finish(), and an intent the SDK does not handle closes the activity at once.
 */
package com.android.tordelia.gmbox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.os.uac.ui.WxLoginActivity;
import com.os.uac.utils.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers the sign-in request (com.os.uac.wxapi.WxLogin) through this activity of the
 * runtime package. The auth code goes on to the account centre's WxLoginActivity (extras "from"
 * 1 = WeChat, "loginResult" 200 on success, "authCode"), which logs in with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.getWxAppId(), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, and handleIntent parses that
        // intent rather than the one that started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent(this, WxLoginActivity.class);
            intent.putExtra("from", 1);
            // Only ERR_OK becomes 200; any other errCode is passed through unchanged, so
            // WxLoginActivity sees 200 for success and WeChat's own code otherwise.
            intent.putExtra("loginResult", resp.errCode == BaseResp.ErrCode.ERR_OK ? 200 : resp.errCode);
            // The cast is reached only for COMMAND_SENDAUTH responses, which the SDK delivers as
            // SendAuth.Resp.
            intent.putExtra("authCode", ((SendAuth.Resp) resp).code);
            startActivity(intent);
        }
        // Response types other than sign-in are ignored, but the activity still closes.
        finish();
    }
}

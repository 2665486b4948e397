/*
 * Forwards a login request to the platform handler or the FallbackApi default; the handler replies
 * through invoke with a login code.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口，回传登录凭证code
 */
public class Login extends FallbackApi {
    public void invoke(String code) {
        try {
            JSONObject inv = new JSONObject();
            inv.put("code", code);
            super.sendSuccess(inv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        // optLong gives 0 when timeout is absent, so an absent timeout reads as 0.
        timeout = param.optLong("timeout");
    }

    public long timeout;

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleLogin(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Forwards a set-permissions request to the platform handler or the FallbackApi default; the
 * handler replies through invoke with an AuthSettings.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置授权信息接口
 */
public final class SetAuthSetting extends FallbackApi {
    /**
     *
     * @param setting 授权设置结构体
     */
    public void invoke(AuthSettings setting) {
        try {
            JSONObject intent = new JSONObject();
            // Only granted flags appear inside "authSetting", so an all-false setting sends an
            // empty object there.
            intent.put("authSetting", setting.toJson());
            super.sendSuccess(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleSetAuthSetting(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Forwards an open-settings request to the platform handler or the FallbackApi default; the
 * handler replies through invoke with the resulting permissions.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开设置页接口
 */
public final class OpenSetting extends FallbackApi {

    /**
     *
     * @param setting 授权设置结构体
     */
    public void invoke(AuthSettings setting) {
        try {
            JSONObject intent = new JSONObject();
            // Wraps the flags under "authSetting", for example {"authSetting": {"scope.userInfo":
            // true}}; a null setting throws before anything is sent.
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
            handler.handleOpenSetting(this);
        } else {
            super.execute();
        }
    }
}

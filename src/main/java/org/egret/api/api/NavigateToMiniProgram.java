/*
 * Parses a navigation request with a required appId and optional path, extra data and envVersion,
 * then passes it to the platform handler or the FallbackApi default; invoke replies with a failure
 * and no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转其他小程序接口
 */
public final class NavigateToMiniProgram extends FallbackApi {
    /**
     * 目标小程序的appId
     */
    public String appId;
    /**
     * 跳转路径
     */
    public String path;
    /**
     * Held as text: an object value is serialized, and any other value goes through optString.
     */
    public String extraData;
    /**
     * 目标小程序的版本
     */
    public String envVersion;

    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        // getString makes appId the one required field; without it onParams throws.
        this.appId = param.getString("appId");
        this.path = param.optString("path");
        JSONObject extraDataObj = param.optJSONObject("extraData");
        if (extraDataObj != null) {
            this.extraData = extraDataObj.toString();
        } else {
            this.extraData = param.optString("extraData");
        }
        this.envVersion = param.optString("envVersion");
    }

    @Override
    protected final void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleNavigate(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Reads lang and withCredentials, hands the request to the platform handler or the FallbackApi
 * default, and lets the handler answer through invoke with a profile, raw data and a signature.
 * UserInfoAlt extends it and reuses this parsing and reply.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息接口
 */
public class GetUserInfo extends FallbackApi {
    /**
     * 语言，默认en
     */
    public String lang;
    /**
     * 是否带上登录态信息
     */
    public boolean withCredentials;

    public void invoke(UserProfile userInfo, String rawData, String signature) {
        try {
            JSONObject inv = new JSONObject();
            // userInfo must not be null, since its toJson is called directly; a failed put is
            // printed and no reply is sent.
            inv.put("userInfo", userInfo.toJson());
            inv.put("rawData", rawData);
            inv.put("signature", signature);
            super.sendSuccess(inv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        this.withCredentials = param.optBoolean("withCredentials");
        this.lang = param.optString("lang", "en");
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleGetUserInfo(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Base for the ad bridge objects: it keeps the ad unit id given at construction and offers load
 * and fail, which report back through the inherited sendCommand under the command names "load" and
 * "_error".
 */
package org.egret.api.ad2;

import org.egret.api.ApiHandler;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdBase extends ApiHandler {
    private String adUnitId;

    AdBase(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * 获取广告单元Id
     *
     * @return 广告单元Id
     */
    public final String getAdUnitId() {
        return adUnitId;
    }

    /**
     * 加载广告
     */
    public final void load() {
        sendCommand("load", null);
    }

    /**
     * 发送错误
     *
     * @param errMsg  错误信息
     * @param errCode 错误码
     */
    public final void fail(String errMsg, int errCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errMsg", errMsg);
            jsonObject.put("errCode", errCode);
        } catch (JSONException ignored) {
        }
        // If a put throws, the exception is ignored and "_error" is still sent with whatever
        // fields were set.
        sendCommand("_error", jsonObject);
    }
}

/*
 * Reads todayPlayedTime and passes the request to the platform handler or the FallbackApi default;
 * invoke answers with a failure and no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户游戏进行时间
 */
public final class PlayTime extends FallbackApi {
    public long todayPlayedTime;

    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        // getLong requires the field, so a missing or non-numeric todayPlayedTime throws from
        // onParams.
        this.todayPlayedTime = param.getLong("todayPlayedTime");
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handlePlayTime(this);
        } else {
            super.execute();
        }
    }
}

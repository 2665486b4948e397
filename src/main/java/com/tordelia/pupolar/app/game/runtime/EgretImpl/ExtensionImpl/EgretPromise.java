/*
 * Common base for these game calls: the sealed FallbackApi params hook is routed to parseParams,
 * and subclasses store values there for execute to read later.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EgretPromise extends FallbackApi {
    @Override
    protected final void onParams(JSONObject params) throws JSONException {
        parseParams(params);
    }

    protected void parseParams(JSONObject params) throws JSONException {
    }

    @Override
    protected abstract void execute();

    public void notifyResult(JSONObject data) {
        super.sendSuccess(data);
    }

    /**
     * Packs the message and code under the keys errMsg and errCode before sending them as the
     * failure result.
     */
    public final void fail(String errMsg, int errCode) {
        JSONObject data = new JSONObject();
        try {
            data.put("errMsg", errMsg);
            data.put("errCode", errCode);
        } catch (JSONException e) {
        }
        super.sendFail(data);
    }
}

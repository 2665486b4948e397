package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EgretPromise extends org.egret.b.a_2 {
    @Override
    protected void a(JSONObject params) throws JSONException {
        super.a(params);
    }

    @Override
    public void b(JSONObject data) {
        super.b(data);
    }

    /**
     * Builds {"errMsg", "errCode"} and hands it to the base class. It is final so every subclass
     * reports failures in the same shape.
     */
    public final void fail(String errMsg, int errCode) {
        JSONObject data = new JSONObject();
        try {
            data.put("errMsg", errMsg);
            data.put("errCode", errCode);
        } catch (JSONException e) {
        }
        super.d(data);
    }
}

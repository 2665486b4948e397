/*
 * Request for one permission scope, read from the required "scope" parameter and handed to the
 * platform handler, or to the FallbackApi default when none exists.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求授权接口
 */
public final class Authorize extends FallbackApi {
    public String scope;

    public void invoke() {
        // The only reply offered here is a failure with no payload.
        this.sendFail(null);
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        this.scope = param.getString("scope");
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleAuthorize(this);
        } else {
            super.execute();
        }
    }
}

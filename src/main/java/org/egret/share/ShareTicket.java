/*
 * Reads a share ticket and a timeout, then routes to the bridge's ShareHandler, or to the base
 * execute when no handler exists.
 */
package org.egret.share;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareTicket extends FallbackApi {

    public String shareTicket;
    public int timeout;

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // shareTicket is required, and getString throws JSONException without it; timeout falls
        // back to 0.
        shareTicket = params.getString("shareTicket");
        timeout = params.optInt("timeout");
    }
    @Override
    protected void execute() {
        ShareHandler handler = getBridge().getShareHandler();
        if (handler != null) {
            handler.handleShareTicket(this);
        } else {
            super.execute();
        }
    }
}

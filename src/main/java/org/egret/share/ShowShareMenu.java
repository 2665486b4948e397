/*
 * Reads one flag, then routes itself to the bridge's ShareHandler, or to the base execute when
 * none is registered.
 */
package org.egret.share;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowShareMenu extends FallbackApi {

    public boolean withShareTicket;

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // A missing or non-boolean value reads as false.
        withShareTicket = params.optBoolean("withShareTicket");
    }

    @Override
    protected void execute() {
        ShareHandler handler = getBridge().getShareHandler();
        if (handler != null) {
            handler.handleShowShareMenu(this);
        } else {
            super.execute();
        }
    }
}

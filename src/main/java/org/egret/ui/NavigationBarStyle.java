/*
 * Reads one required style string, then routes itself to the bridge's UiHandler, or to the base
 * execute when none is registered.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationBarStyle extends FallbackApi {

    /**
     * 改变后的样式
     */
    public String style;

    public void succeed() {
        sendSuccess(null);
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // Required; getString throws JSONException when it is absent.
        style = params.getString("style");
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleNavigationBarStyle(this);
        } else {
            super.execute();
        }
    }
}

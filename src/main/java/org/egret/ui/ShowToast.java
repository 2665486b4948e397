/*
 * Parses toast settings, then routes itself to the bridge's UiHandler, or to the base execute when
 * none is registered.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowToast extends FallbackApi {

    public String title;
    public String icon;
    public String image;
    public int duration;
    public boolean mask;

    public void succeed() {
        sendSuccess(null);
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // title is required and throws JSONException when absent. icon defaults to "success",
        // duration to 1500 and mask to false.
        title = params.getString("title");
        icon = params.optString("icon", "success");
        image = params.optString("image");
        duration = params.optInt("duration", 1500);
        mask = params.optBoolean("mask", false);
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleShowToast(this);
        } else {
            super.execute();
        }
    }
}

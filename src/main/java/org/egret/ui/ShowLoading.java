/*
 * Reads a title and a mask flag, then routes itself to the bridge's UiHandler, or to the base
 * execute when none is registered.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowLoading extends FallbackApi {

    public String title;
    public boolean mask;

    public void succeed() {
        sendSuccess(null);
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // title is required and getString throws without it; mask falls back to false.
        title = params.getString("title");
        mask = params.optBoolean("mask");
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleShowLoading(this);
        } else {
            super.execute();
        }
    }
}

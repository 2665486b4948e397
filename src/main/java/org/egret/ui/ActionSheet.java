/*
 * Parses a list of choices and an item color, then routes itself to the bridge's UiHandler, which
 * answers with a tap index or a cancel.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionSheet extends FallbackApi {

    public String[] items;
    public String color;

    /**
     * Sends {"tapIndex": n} as success; if building it throws, the trace is printed and no answer
     * is sent.
     */
    public void succeedWithTapIndex(int tapIndex) {
        JSONObject result = new JSONObject();
        try {
            result.put("tapIndex", tapIndex);
            super.sendSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports cancellation as a failure with no payload.
     */
    public void cancel() {
        sendFail(null);
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // itemList is required: getJSONArray throws JSONException when it is absent or not an
        // array; each element is read as a string.
        JSONArray array = params.getJSONArray("itemList");
        if (array != null) {
            items = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = array.optString(i);
            }
        }
        color = params.optString("itemColor");
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleActionSheet(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Parses modal dialog text and colors, then routes itself to the bridge's UiHandler, which answers
 * with confirm and cancel flags.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowModal extends FallbackApi {

    public String title;
    public String content;
    public boolean showCancel;
    public String cancelText;
    public String cancelColor;
    public String confirmText;
    public String confirmColor;

    /**
     * Sends {"confirm", "cancel"} as success; if building it throws, the trace is printed and no
     * answer is sent.
     */
    public void succeedWithConfirmCancel(boolean confirm, boolean cancel) {
        JSONObject result = new JSONObject();
        try {
            result.put("confirm", confirm);
            result.put("cancel", cancel);
            super.sendSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // title is required and throws JSONException when absent. The other strings fall back to
        // empty.
        title = params.getString("title");
        content = params.optString("content");
        // showCancel defaults to true when it is absent.
        showCancel = params.optBoolean("showCancel", true);
        cancelText = params.optString("cancelText");
        cancelColor = params.optString("cancelColor");
        confirmText = params.optString("confirmText");
        confirmColor = params.optString("confirmColor");
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleShowModal(this);
        } else {
            super.execute();
        }
    }
}

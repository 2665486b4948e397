/*
 * Carries customer service options read from the parameters and passes them to the platform
 * handler, or to the FallbackApi default; invoke replies with a failure and no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服接口
 */
public final class CustomerService extends FallbackApi {

    public String sessionFrom;
    public boolean showMessageCard;
    public String sendMessageTitle;
    public String sendMessagePath;
    public String sendMessageImg;

    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected final void onParams(JSONObject param) throws JSONException {
        // Every field is optional: missing strings take optString's default and a missing
        // showMessageCard becomes false, so none of these reads throws.
        this.sessionFrom = param.optString("sessionFrom");
        this.showMessageCard = param.optBoolean("showMessageCard");
        this.sendMessageTitle = param.optString("sendMessageTitle");
        this.sendMessagePath = param.optString("sendMessagePath");
        this.sendMessageImg = param.optString("sendMessageImg");
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleCustomerService(this);
        } else {
            super.execute();
        }
    }
}

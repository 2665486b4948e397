/*
 * Parses the JSON parameters of a payment call into public fields, then passes itself to the
 * bridge's PaymentListener, which can answer through fail. When no listener is registered, the
 * request fails at once with code 1.
 */
package org.egret.payment;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequest extends FallbackApi {

    public String mode;
    public int env;
    public String offerId;
    public String currencyType;
    public String platform;
    public int buyQuantity;
    public String zoneId;

    /**
     * Builds {"errMsg", "errCode"} and passes it to sendFail. A JSONException from put is
     * swallowed, so the failure is still sent with whichever keys were set.
     */
    public final void fail(String errMsg, int errCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("errMsg", errMsg);
            result.put("errCode", errCode);
        } catch (JSONException e) {
            // no-op
        }
        sendFail(result);
    }

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // mode, offerId and currencyType are required, and getString throws JSONException when one
        // is absent; env and buyQuantity fall back to 0 and zoneId to "1".
        mode = params.getString("mode");
        env = params.optInt("env");
        offerId = params.getString("offerId");
        currencyType = params.getString("currencyType");
        platform = params.optString("platform");
        buyQuantity = params.optInt("buyQuantity");
        zoneId = params.optString("zoneId", "1");
    }

    @Override
    protected void execute() {
        PaymentListener listener = getBridge().getPaymentListener();
        if (listener != null) {
            listener.handle(this);
        } else {
            fail("not impl", 1);
        }
    }
}

/*
 * Handler for APIs that have no native support: execute answers with a fail command whose errMsg
 * says the API is unsupported, and onInvalidParam sends fail with an invalid-param message
 * instead.
 */
package org.egret.api;

import org.json.JSONException;
import org.json.JSONObject;

public class FallbackApi extends ApiHandler {
    static class Factory extends ApiHandler.Factory {
        private final Class<? extends FallbackApi> apiClass;

        public Factory(Class<? extends FallbackApi> apiClass) {
            this.apiClass = apiClass;
        }

        @Override
        protected ApiHandler create(JSONObject params) {
            // Each call makes a new instance of the given class through its no-argument
            // constructor and ignores params; on a reflection error it prints the trace and
            // returns null.
            try {
                return apiClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The strings success and fail become the cmd field that the bridge receives.
     */
    protected void sendSuccess(JSONObject data) {
        sendCommand("success", data);
    }

    protected void sendFail(JSONObject data) {
        sendCommand("fail", data);
    }

    @Override
    protected void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("errMsg", "fail: not support this api");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendFail(params);
    }

    @Override
    protected void release() {

    }

    @Override
    protected void onInvalidParam() {
        JSONObject params = new JSONObject();
        try {
            params.put("errMsg", "fail: invalid param");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendFail(params);
    }
}

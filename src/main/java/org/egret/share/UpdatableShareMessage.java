/*
 * Parses a share request with an optional list of name/value template parameters, then routes
 * itself to the bridge's ShareHandler, or to the base execute when none is registered.
 */
package org.egret.share;

import org.egret.api.FallbackApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdatableShareMessage extends FallbackApi {

    public String activityId;
    public boolean isUpdatableMessage;
    public ParameterItem[] parameters;
    public boolean withShareTicket;

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // Only withShareTicket is required; getBoolean throws JSONException when it is missing.
        withShareTicket = params.getBoolean("withShareTicket");
        isUpdatableMessage = params.optBoolean("isUpdatableMessage");
        activityId = params.optString("activityId");

        JSONArray parameterList;
        // A templateInfo object takes precedence: its parameterList is used, and the top-level
        // list is not consulted even if templateInfo lacks one.
        JSONObject templateInfo = params.optJSONObject("templateInfo");
        if (templateInfo != null) {
            parameterList = templateInfo.optJSONArray("parameterList");
        } else {
            parameterList = params.optJSONArray("parameterList");
        }

        // A missing or empty list gives a zero-length array, so parameters is never null after
        // parsing.
        if (parameterList == null || parameterList.length() <= 0) {
            parameters = new ParameterItem[0];
        } else {
            parameters = new ParameterItem[parameterList.length()];
            for (int i = 0; i < parameterList.length(); i++) {
                JSONObject item = parameterList.optJSONObject(i);
                ParameterItem pi = new ParameterItem();
                // Every item needs both name and value; a missing key throws JSONException and
                // ends parsing.
                pi.name = item.getString("name");
                pi.value = item.getString("value");
                parameters[i] = pi;
            }
        }
    }

    @Override
    protected void execute() {
        ShareHandler handler = getBridge().getShareHandler();
        if (handler != null) {
            handler.handleUpdatableShareMessage(this);
        } else {
            super.execute();
        }
    }

    public static class ParameterItem {

        public String name;
        public String value;

        /**
         * Private, so only UpdatableShareMessage creates items.
         */
        private ParameterItem() {}
    }
}

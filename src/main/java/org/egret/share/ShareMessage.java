/*
 * Reads four optional share strings, then hands itself to the bridge's ShareHandler, or falls back
 * to the base execute.
 */
package org.egret.share;

import org.egret.api.FallbackApi;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareMessage extends FallbackApi {

    public String title;
    public String imageUrl;
    public String query;
    public String imageUrlId;

    @Override
    protected void onParams(JSONObject params) throws JSONException {
        // All four are optional and fall back to empty strings, so none is null after parsing.
        title = params.optString("title");
        imageUrl = params.optString("imageUrl");
        query = params.optString("query");
        imageUrlId = params.optString("imageUrlId");
    }

    @Override
    protected void execute() {
        ShareHandler handler = getBridge().getShareHandler();
        if (handler != null) {
            handler.handleShareMessage(this);
        } else {
            super.execute();
        }
    }
}

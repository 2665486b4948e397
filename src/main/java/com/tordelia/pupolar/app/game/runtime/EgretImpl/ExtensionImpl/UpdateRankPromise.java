/*
 * Passes the game's params, as JSON text, to a PathCallback's onPath when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.PathCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRankPromise extends EgretPromise {
    public static String TAG = "UpdateRankPromise";
    private PathCallback handler;
    /**
     * JSON text of the last non-null params; null when params was null, and execute then passes
     * null.
     */
    private String params;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
            this.params = params.toString();
        }
    }

    @Override
    protected void execute() {
        handler.onPath(params);
    }

    public UpdateRankPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements PathCallback.
        this.handler = (PathCallback) handler;
    }

}

/*
 * Passes the game's params, as JSON text, to a BodyCallback's onBody when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BodyCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PostResultPromise extends EgretPromise {
    public static String TAG = "PostResultPromise";
    private BodyCallback handler;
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
        handler.onBody(params);
    }

    public PostResultPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements BodyCallback.
        this.handler = (BodyCallback) handler;
    }

}

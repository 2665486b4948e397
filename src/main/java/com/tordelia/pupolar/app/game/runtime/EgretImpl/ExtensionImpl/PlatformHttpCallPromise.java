/*
 * Keeps the game's params object and hands it, with this promise for the reply, to a
 * JsonResultCallback when executed.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonResultCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHttpCallPromise extends EgretPromise {
    public static String TAG = "PlatformHttpCallPromise";
    private JsonResultCallback handler;
    /**
     * Same JSONObject reference as received; stays null when params was null, and execute still
     * calls the handler with null.
     */
    private JSONObject params;

    @Override
    protected void execute() {
        handler.onJsonResult(this, this.params);
    }

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
            this.params = params;
        }
    }

    public PlatformHttpCallPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements JsonResultCallback.
        this.handler = (JsonResultCallback) handler;
    }
}

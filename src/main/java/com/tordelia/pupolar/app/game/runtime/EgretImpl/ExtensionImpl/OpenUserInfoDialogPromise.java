/*
 * Passes the game's params, as JSON text, to an ErrorCallback's onError when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ErrorCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUserInfoDialogPromise extends EgretPromise {
    public static String TAG = "OpenUserInfoDialogPromise";
    private ErrorCallback handler;
    /**
     * JSON text of the last non-null params; null if none arrived, and execute passes it on
     * unchanged.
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
        handler.onError(this.params);
    }

    public OpenUserInfoDialogPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements ErrorCallback.
        this.handler = (ErrorCallback) handler;
    }

}

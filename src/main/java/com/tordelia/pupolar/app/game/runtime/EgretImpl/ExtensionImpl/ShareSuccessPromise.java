/*
 * Passes the game's params, as JSON text, to a TokenCallback's onToken when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TokenCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSuccessPromise extends EgretPromise {
    public static String TAG = "ShareSuccessPromise";
    private TokenCallback handler;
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
        handler.onToken(this.params);
    }

    public ShareSuccessPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements TokenCallback.
        this.handler = (TokenCallback) handler;
    }
}

/*
 * Forwards a login-info request to an ObjectCallback, passing only this promise so the handler
 * answers through notifyResult or fail.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ObjectCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginInfoPromise extends EgretPromise {
    public static String TAG = "GetLoginInfoPromise";
    private ObjectCallback handler;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        // Params are only logged here; nothing from them reaches the handler.
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
        }
    }

    @Override
    protected void execute() {
        handler.onItem(this);
    }

    public GetLoginInfoPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements ObjectCallback.
        this.handler = (ObjectCallback) handler;
    }

}

/*
 * Reads the package name from the game's params and passes it to a MessageCallback when the
 * promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.MessageCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class GameStartPromise extends EgretPromise {
    public static String TAG = "GameStartPromise";
    /**
     * Public, so it can be replaced after construction; execute calls whatever it holds at that
     * time.
     */
    public MessageCallback handler;
    private String packageName;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
        }
        // Uses "" for null params, and optString gives "" for a missing pkgName, so after parsing
        // the value is never null.
        packageName = null != params ? params.optString("pkgName") : "";
    }

    @Override
    protected void execute() {
        handler.onMessage(packageName);
    }

    public GameStartPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements MessageCallback.
        this.handler = (MessageCallback) handler;
    }

}

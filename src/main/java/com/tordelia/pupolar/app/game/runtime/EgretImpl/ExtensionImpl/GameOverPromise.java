/*
 * Reads the package name from the game's params and passes it to a StringCallback when the promise
 * executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.StringCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOverPromise extends EgretPromise {
    public static String TAG = "GameOverPromise";
    private StringCallback handler;
    private String packageName;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
        }
        // Uses "" when params is null, and optString also gives "" when pkgName is missing, so
        // after parsing the handler gets a non-null string.
        packageName = null != params ? params.optString("pkgName") : "";
    }

    @Override
    protected void execute() {
        handler.onText(packageName);
    }

    public GameOverPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements StringCallback.
        this.handler = (StringCallback) handler;
    }

}

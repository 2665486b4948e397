/*
 * Reads an integer action code from the params and passes it to an IntCallback when the promise
 * executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.IntCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HideActionViewPromise extends EgretPromise {
    public static String TAG = "HideActionViewPromise";
    private IntCallback handler;
    /**
     * Stays 0 when params is null; optInt gives 0 for a missing or non-numeric action, so
     * {"action":"x"} gives 0 and {"action":"2"} gives 2.
     */
    private int action;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            action = params.optInt("action");
        }
    }

    @Override
    protected void execute() {
        handler.onIndex(action);
    }

    public HideActionViewPromise(Callback handler) {
        super();
        this.handler = (IntCallback) handler;
    }

}

/*
 * Reads an integer progress value from the params and passes it, with this promise, to a
 * CountCallback when executed.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CountCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressUpdatePromise extends EgretPromise {
    public static String TAG = "ProgressUpdatePromise";
    /**
     * Public and mutable; stays 0 until set, optInt gives 0 for a missing or non-numeric progress,
     * and null params keep the previous value.
     */
    public int progress;
    private CountCallback handler;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
        }
        if (null != params) {
            progress = params.optInt("progress");
        }
    }

    @Override
    protected void execute() {
        handler.onCount(this, progress);
    }

    public ProgressUpdatePromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements CountCallback.
        this.handler = (CountCallback) handler;
    }

}

/*
 * Hands the game's params, as JSON text, to a TargetStringCallback together with this promise, so
 * the receiver can reply through notifyResult or fail.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TargetStringCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBattleInfoPromise extends EgretPromise {
    public static String TAG = "GetBattleInfoPromise";
    private TargetStringCallback handler;
    /**
     * JSON text of the last non-null params; stays null if params was null, and execute then
     * passes null.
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
        handler.onTarget(this, this.params);
    }

    public GetBattleInfoPromise(Callback handler) {
        super();
        // Throws ClassCastException for any other callback type.
        this.handler = (TargetStringCallback) handler;
    }

}

/*
 * Turns the game's direction param into a portrait flag and passes it to a ToggleCallback when
 * executed.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ToggleCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenOrientChangedPromise extends EgretPromise {
    public static String TAG = "ScreenOrientChangedPromise";
    private ToggleCallback handler;
    /**
     * false by default; null params leave it unchanged.
     */
    private boolean portrait;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null == params) return;
        Logger2.debug(TAG, "params = " + params.toString());

        String direction = params.optString("direction");
        // Case-insensitive: "Portrait" gives true, while "landscape", any other text or a missing
        // key (optString gives "") gives false.
        portrait = "portrait".equalsIgnoreCase(direction);
    }

    @Override
    protected void execute() {
        handler.onToggle(this.portrait);
    }

    public ScreenOrientChangedPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements ToggleCallback.
        this.handler = (ToggleCallback) handler;
    }

}

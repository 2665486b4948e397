/*
 * Turns the game's back-key request into a boolean and hands it to a BooleanCallback when the
 * promise executes; parseParams records the flag and execute reads it.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BooleanCallback;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BackKeyEnablePromise extends EgretPromise {
    private BooleanCallback handler;
    /**
     * Defaults to true, so a null params object leaves the back key enabled.
     */
    private boolean enabled = true;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null == params) return;
        Logger2.debug("BackKeyEnablePromise", "params = " + params.toString());

        // Case-sensitive match on "true": a missing key gives "" and so false, and "True" also
        // gives false.
        enabled = Objects.equals(params.optString("enable"), String.valueOf(true));
    }

    @Override
    protected void execute() {
        handler.onEnabled(this.enabled);
    }

    public BackKeyEnablePromise(BooleanCallback handler) {
        super();
        this.handler = handler;
    }

}

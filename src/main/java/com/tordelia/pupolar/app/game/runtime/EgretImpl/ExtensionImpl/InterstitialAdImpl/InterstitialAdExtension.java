/*
 * Adapts a promise-style bridge call to an interstitial ad handler: parseParams keeps the JSON
 * parameters after the base class parses them, and execute hands this promise and those parameters
 * to the handler, which reports results through it.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.EgretPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdExtension extends EgretPromise {
    private InterstitialAdHandler handler;
    private JSONObject params;
    public InterstitialAdExtension (Callback handler) {
        this.handler = (InterstitialAdHandler) handler;
    }

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        this.params = params;
    }

    @Override
    protected void execute() {
        handler.onInterstitialAction(this, params);
    }
}

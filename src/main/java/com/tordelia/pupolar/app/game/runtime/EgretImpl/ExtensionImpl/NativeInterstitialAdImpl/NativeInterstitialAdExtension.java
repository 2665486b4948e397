/*
 * Adapts a promise-style bridge call to a native interstitial ad handler: parseParams keeps the
 * JSON parameters after the base class parses them, execute passes this promise and those
 * parameters to the handler, and a handler of another type fails the constructor's cast.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.EgretPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterstitialAdExtension extends EgretPromise {
    private NativeInterstitialAdHandler handler;
    private JSONObject params;
    public NativeInterstitialAdExtension (Callback handler) {
        this.handler = (NativeInterstitialAdHandler) handler;
    }

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        this.params = params;
    }

    @Override
    protected void execute() {
        handler.onNativeInterstitialAction(this, params);
    }
}

/*
 * Callback contract for interstitial ad calls, receiving the bridge promise to answer and the
 * call's raw JSON parameters.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;

import org.json.JSONObject;

public interface InterstitialAdHandler extends Callback {
    void onInterstitialAction (InterstitialAdExtension extension, JSONObject params);
}

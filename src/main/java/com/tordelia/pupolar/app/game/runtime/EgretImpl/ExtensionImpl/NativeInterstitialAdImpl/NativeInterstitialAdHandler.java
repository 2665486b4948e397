/*
 * Callback contract for native interstitial calls, receiving the bridge promise to answer and the
 * call's raw JSON parameters.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;

import org.json.JSONObject;

public interface NativeInterstitialAdHandler extends Callback {
    void onNativeInterstitialAction(NativeInterstitialAdExtension extension, JSONObject params);
}

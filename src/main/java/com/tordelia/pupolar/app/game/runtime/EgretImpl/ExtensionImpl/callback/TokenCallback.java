/*
 * Receives a token string; the factory wraps it in ShareSuccessPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface TokenCallback extends Callback {

    void onToken(String token);
}

/*
 * Receives an error message string; the factory wraps it in OpenUserInfoDialogPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface ErrorCallback extends Callback {

    void onError(String errorMsg);
}

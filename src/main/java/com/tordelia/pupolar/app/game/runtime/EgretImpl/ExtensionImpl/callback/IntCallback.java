/*
 * Receives an int index; the factory wraps it in HideActionViewPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface IntCallback extends Callback {

    void onIndex(int index);
}

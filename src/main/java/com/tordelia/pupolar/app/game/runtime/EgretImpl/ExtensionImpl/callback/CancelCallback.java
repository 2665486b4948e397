/*
 * Signals a cancel with no data; the factory wraps it in ReadyPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface CancelCallback extends Callback {

    void onCancel();
}

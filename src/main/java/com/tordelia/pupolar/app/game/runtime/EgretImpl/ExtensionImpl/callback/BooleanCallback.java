/*
 * Receives an enabled flag; the factory casts it for BackKeyEnablePromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface BooleanCallback extends Callback {

    void onEnabled(boolean enabled);
}

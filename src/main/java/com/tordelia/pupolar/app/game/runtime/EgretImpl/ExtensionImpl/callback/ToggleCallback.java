/*
 * Receives an on/off flag; the factory wraps it in ScreenOrientChangedPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface ToggleCallback extends Callback {

    void onToggle(boolean on);
}

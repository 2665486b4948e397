/*
 * Receives a name string; the factory casts it for SendFramePromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface NameCallback extends Callback {

    void onName(String name);
}

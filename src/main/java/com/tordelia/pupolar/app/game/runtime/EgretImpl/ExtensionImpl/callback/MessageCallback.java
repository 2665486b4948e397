/*
 * Receives a message string; the factory wraps it in GameStartPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface MessageCallback extends Callback {

    void onMessage(String message);
}

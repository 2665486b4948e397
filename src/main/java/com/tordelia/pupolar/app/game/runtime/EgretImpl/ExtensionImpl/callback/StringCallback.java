/*
 * Receives a text string; the factory wraps it in GameOverPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface StringCallback extends Callback {

    void onText(String text);
}

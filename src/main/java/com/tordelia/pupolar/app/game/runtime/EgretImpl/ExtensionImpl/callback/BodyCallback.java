/*
 * Receives a body string; the factory wraps it in PostResultPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface BodyCallback extends Callback {

    void onBody(String body);
}

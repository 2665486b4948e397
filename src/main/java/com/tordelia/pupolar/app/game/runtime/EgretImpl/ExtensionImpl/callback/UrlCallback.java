/*
 * Receives a local URL string; the factory wraps it in PostEmojiMessagePromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface UrlCallback extends Callback {

    void onUrl(String localUrl);
}

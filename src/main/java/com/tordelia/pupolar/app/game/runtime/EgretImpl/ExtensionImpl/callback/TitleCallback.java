/*
 * Receives a title string; the factory wraps it in PostMessagePromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface TitleCallback extends Callback {

    void onTitle(String title);
}

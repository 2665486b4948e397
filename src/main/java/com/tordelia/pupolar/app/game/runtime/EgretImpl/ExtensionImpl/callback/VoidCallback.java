/*
 * Signals completion with no data; the factory wraps it in OpenRankPagePromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface VoidCallback extends Callback {

    void onDone();
}

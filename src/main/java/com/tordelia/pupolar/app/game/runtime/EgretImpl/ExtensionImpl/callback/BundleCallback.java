/*
 * Receives an event name and Android Bundle; the factory builds LogEventPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import android.os.Bundle;

public interface BundleCallback extends Callback {

    void onResult(String eventName, Bundle params);
}

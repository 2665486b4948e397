/*
 * Receives a count with a ProgressUpdatePromise, the class the factory wraps implementations in.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ProgressUpdatePromise;

public interface CountCallback extends Callback {

    void onCount(ProgressUpdatePromise task, int count);
}

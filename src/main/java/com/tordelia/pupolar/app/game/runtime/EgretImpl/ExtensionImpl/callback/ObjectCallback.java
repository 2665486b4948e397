/*
 * Receives a GetLoginInfoPromise, the same class the factory wraps implementations in.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetLoginInfoPromise;

public interface ObjectCallback extends Callback {

    void onItem(GetLoginInfoPromise item);
}

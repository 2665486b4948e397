/*
 * Receives a string with a GetBattleInfoPromise, the class the factory builds for it.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetBattleInfoPromise;

public interface TargetStringCallback extends Callback {

    void onTarget(GetBattleInfoPromise promise, String data);
}

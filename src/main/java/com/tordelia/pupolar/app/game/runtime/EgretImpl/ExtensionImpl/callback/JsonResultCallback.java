/*
 * Receives a JSON result with a PlatformHttpCallPromise, the handler class the factory builds
 * around this callback.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PlatformHttpCallPromise;
import org.json.JSONObject;

public interface JsonResultCallback extends Callback {

    void onJsonResult(PlatformHttpCallPromise task, JSONObject res);
}

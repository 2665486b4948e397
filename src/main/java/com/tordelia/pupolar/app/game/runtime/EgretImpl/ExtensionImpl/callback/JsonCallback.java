/*
 * Receives a JSONObject with an InviteFriendPromise; the factory tests this interface last and
 * maps it there.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InviteFriendPromise;
import org.json.JSONObject;

public interface JsonCallback extends Callback {

    void onJson(InviteFriendPromise task, JSONObject obj);
}

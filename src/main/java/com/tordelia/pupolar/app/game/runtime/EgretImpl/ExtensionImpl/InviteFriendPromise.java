/*
 * Keeps the game's params object as is and hands it, with this promise for the reply, to a
 * JsonCallback when executed.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendPromise extends EgretPromise {

    private JsonCallback handler;
    private JSONObject params;

    public InviteFriendPromise(Callback handler) {
        super();
        this.handler = (JsonCallback) handler;
    }

    @Override
    protected void execute() {
        // With null params the handler is never called, so the promise gets no result through it.
        if (null != params) {
            Logger2.debug("InviteFriendPromise", "doDispatch params = " + params.toString());
            handler.onJson(this, this.params); //json param
        }
    }

    @Override
    protected void parseParams(JSONObject jsonParams) throws JSONException {
        super.parseParams(jsonParams);
        // Stores the same JSONObject reference, so later changes to that object are seen by the
        // handler.
        this.params = jsonParams;
    }
}

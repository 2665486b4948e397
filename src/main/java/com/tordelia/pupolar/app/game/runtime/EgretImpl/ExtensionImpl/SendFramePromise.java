/*
 * Passes the game's params, as JSON text, to a NameCallback's onName when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.NameCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFramePromise extends EgretPromise {
    private NameCallback handler;
    /**
     * Stays null if params was null; execute then passes null.
     */
    private String params;

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null == params) return;
        Logger2.debug("SendFramePromise", "params = " + params.toString());

        this.params = params.toString();
    }

    @Override
    protected void execute() {
        handler.onName(this.params);
    }

    public SendFramePromise(NameCallback handler) {
        super();
        // Takes a NameCallback directly, so unlike the Callback-taking promises no cast can fail
        // here.
        this.handler = handler;
    }

}

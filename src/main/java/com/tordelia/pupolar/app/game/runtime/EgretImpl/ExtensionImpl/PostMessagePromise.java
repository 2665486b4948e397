/*
 * Passes the game's params, as JSON text, to a TitleCallback's onTitle when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TitleCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessagePromise extends EgretPromise {
    public static String TAG = "PostMessagePromise";
    private TitleCallback handler;
    /**
     * JSON text of the last non-null params; null when params was null, and execute then passes
     * null.
     */
    private String params;


    public PostMessagePromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements TitleCallback.
        this.handler = (TitleCallback) handler;
    }

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);

        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
            this.params = params.toString();
        }
    }

    @Override
    protected void execute() {
        handler.onTitle(this.params);
    }


}

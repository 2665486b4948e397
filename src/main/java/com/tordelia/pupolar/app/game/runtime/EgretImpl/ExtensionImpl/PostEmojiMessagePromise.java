/*
 * Passes the game's params, as JSON text, to a UrlCallback's onUrl when the promise executes.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.UrlCallback;
import com.tordelia.pupolar.app.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEmojiMessagePromise extends EgretPromise {
    public static String TAG = "PostEmojiMessagePromise";
    private UrlCallback handler;
    /**
     * JSON text of the last non-null params; null when params was null, and execute then passes
     * null.
     */
    private String params;


    @Override
    protected void execute() {
        handler.onUrl(this.params);
    }

    @Override
    protected void parseParams(JSONObject params) throws JSONException {
        super.parseParams(params);
        if (null != params) {
            Logger2.debug(TAG, "params = " + params.toString());
            this.params = params.toString();
        }
    }

    public PostEmojiMessagePromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements UrlCallback.
        this.handler = (UrlCallback) handler;
    }

}

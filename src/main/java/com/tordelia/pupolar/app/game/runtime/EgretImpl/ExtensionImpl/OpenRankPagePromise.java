/*
 * Calls the VoidCallback's onDone when the promise executes; the game's params are never read.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.VoidCallback;

public class OpenRankPagePromise extends EgretPromise {
    public static String TAG = "OpenRankPagePromise";
    private VoidCallback handler;

    @Override
    protected void execute() {
        handler.onDone();
    }

    public OpenRankPagePromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback is a VoidCallback.
        this.handler = (VoidCallback) handler;
    }

}

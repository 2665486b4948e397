/*
 * Calls the CancelCallback's onCancel when the promise executes; the game's params are never read.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CancelCallback;

public class ReadyPromise extends EgretPromise {
    public static String TAG = "ReadyPromise";
    private CancelCallback handler;


    @Override
    protected void execute() {
        handler.onCancel();
    }

    public ReadyPromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements CancelCallback.
        this.handler = (CancelCallback) handler;
    }

}

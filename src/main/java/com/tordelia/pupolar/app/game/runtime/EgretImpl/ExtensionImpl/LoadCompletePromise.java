/*
 * Passes this promise to a ViewCallback when executed; no params are read, since parseParams keeps
 * the base no-op.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ViewCallback;

public class LoadCompletePromise extends EgretPromise {
    public static String TAG = "LoadCompletePromise";
    private ViewCallback handler;

    @Override
    protected void execute() {
        handler.onView(this);
    }

    public LoadCompletePromise(Callback handler) {
        super();
        // Throws ClassCastException unless the callback implements ViewCallback.
        this.handler = (ViewCallback) handler;
    }

}

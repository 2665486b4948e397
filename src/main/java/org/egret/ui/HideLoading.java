/*
 * Takes no parameters. Routes itself to the bridge's UiHandler, or to the base execute, and
 * answers through succeed.
 */
package org.egret.ui;

import org.egret.api.FallbackApi;

public final class HideLoading extends FallbackApi {

    /**
     * Answers with a null success payload.
     */
    public void succeed() {
        sendSuccess(null);
    }

    @Override
    protected void execute() {
        UiHandler handler = getBridge().getUiHandler();
        if (handler != null) {
            handler.handleHideLoading(this);
        } else {
            super.execute();
        }
    }
}

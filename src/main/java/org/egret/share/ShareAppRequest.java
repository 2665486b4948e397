/*
 * Takes no parameters. Passes itself to the bridge's ShareHandler, or runs the base execute when
 * no handler is registered.
 */
package org.egret.share;

import org.egret.api.FallbackApi;

public final class ShareAppRequest extends FallbackApi {

    @Override
    protected void execute() {
        ShareHandler handler = getBridge().getShareHandler();
        if (handler != null) {
            handler.handleShareAppRequest(this);
        } else {
            super.execute();
        }
    }
}

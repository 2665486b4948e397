/*
 * Forwards a share request to the platform handler's handleProbeAlt, or to the FallbackApi default
 * without a handler; invoke sends a failure with no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;

/**
 * 分享接口
 */
public final class Share extends FallbackApi {
    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleProbeAlt(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Forwards a ready request to the platform handler, or to the FallbackApi default without one;
 * invoke sends a failure with no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;

/**
 * 准备完毕接口
 */
public final class Ready extends FallbackApi {
    public void invoke() {
        this.sendFail(null);
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleReady(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Forwards a cancel request to the platform handler, or to the FallbackApi default when there is
 * no handler.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;

/**
 * 取消接口，invoke回报成功
 */
public final class Cancel extends FallbackApi {
    public void invoke() {
        this.sendSuccess(null);
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleCancel(this);
        } else {
            super.execute();
        }
    }
}

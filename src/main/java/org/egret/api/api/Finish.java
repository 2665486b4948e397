/*
 * Passes a finish request to the platform handler, or to the FallbackApi default without one;
 * invoke answers with a failure and no payload.
 */
package org.egret.api.api;

import org.egret.api.FallbackApi;

/**
 * 结束接口
 */
public final class Finish extends FallbackApi {
    public void invoke() {
        sendFail(null);
    }

    @Override
    protected void execute() {
        ApiHandler handler = getBridge().getApiHandler();
        if (handler != null) {
            handler.handleFinish(this);
        } else {
            super.execute();
        }
    }
}

/*
 * Rewarded video ad bridge object created by its factory from an "adUnitId". execute hands it to
 * the platform ad handler, or reports code 1008 through fail when there is none. The platform side
 * reports the end of playback with close, which sends "close" with an isEnded flag. Incoming
 * "load" and "show" commands notify an optional listener once the base class declines them;
 * release does nothing.
 */
package org.egret.api.ad2;

import org.egret.api.ApiHandler;
import org.json.JSONException;
import org.json.JSONObject;

public final class RewardedVideo2 extends AdBase {
    public interface RewardedVideoListener {
        void onLoad(RewardedVideo2 r);

        void onShow(RewardedVideo2 r);
    }

    /**
     * Null until setListener, and each fire method skips the call while it is null.
     */
    private RewardedVideoListener listener;

    private RewardedVideo2(String adUnitId) {
        super(adUnitId);
        listener = null;
    }

    public final void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public final void close(boolean isEnded) {
        // Building and sending share one try, so if the put throws, nothing is sent at all.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isEnded", isEnded);
            sendCommand("close", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void execute() {
        AdHandler handler = getBridge().getAdHandler();
        if (handler != null) {
            handler.handleRewardedVideo(this);
        } else {
            fail("没有广告模块", 1008);
        }
    }

    @Override
    protected final boolean handleCommand(String cmd, JSONObject param) {
        if (super.handleCommand(cmd, param)) {
            return true;
        }
        switch (cmd) {
            case "load":
                fireLoad();
                break;
            case "show":
                fireShow();
                break;
            default:
                // Returning false leaves commands other than load and show unhandled for the
                // caller.
                return false;
        }
        return true;
    }

    private void fireLoad() {
        if (listener != null) {
            listener.onLoad(this);
        }
    }

    private void fireShow() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    @Override
    protected void release() {
    }

    public static class RewardedVideoFactory extends Factory {
        @Override
        protected ApiHandler create(JSONObject params) {
            try {
                // A missing adUnitId makes getString throw, and the factory then returns null.
                String adUnitId = params.getString("adUnitId");
                return new RewardedVideo2(adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}

/*
 * Interstitial ad bridge object created by its factory from an "adUnitId". execute passes it to
 * the platform ad handler, or reports code 1008 through fail when there is none. Incoming "load"
 * and "show" commands, once the base class declines them, notify an optional listener; release
 * does nothing.
 */
package org.egret.api.ad2;

import org.egret.api.ApiHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial extends AdBase {
    public interface InterstitialListener {
        void onLoad(Interstitial i);

        void onShow(Interstitial i);
    }

    /**
     * Stays null until setListener; each fire method checks for null, so commands that arrive
     * before a listener is set are dropped.
     */
    private InterstitialListener listener;

    Interstitial(String adUnitId) {
        super(adUnitId);
        listener = null;
    }

    public final void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void execute() {
        AdHandler handler = getBridge().getAdHandler();
        if (handler != null) {
            handler.handleInterstitial(this);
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

    public static class InterstitialFactory extends Factory {
        @Override
        protected ApiHandler create(JSONObject params) {
            try {
                // A missing adUnitId makes getString throw, which is printed and turned into a
                // null result.
                String adUnitId = params.getString("adUnitId");
                return new Interstitial(adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}

/*
 * Loads an interstitial express ad and tracks its progress in a per-handle state: 1 while loading,
 * 2 once the SDK returns ads, 3 on failure and 4 after show. Creating a handle starts the load at
 * once. show displays the ad only in state 2, and loadIfIdle starts a new load from any state but
 * 1 or 2. The loaded ad sits in one static field, so all handles share it and the latest load
 * wins.
 */
package com.tordelia.pupolar.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tordelia.pupolar.AdHelper;

import java.util.List;

public class InterstitialAd {

    /**
     * unitId is not passed on; the slot id comes from createExpressFeedSlot.
     */
    static InterstitialAdHandle create(Activity activity, String unitId, InterstitialAdCallback callback) {
        return new InterstitialAdHandle(activity, callback);
    }

    private static TTNativeExpressAd expressAd;
    public static class InterstitialAdCallback extends AdManager.AdCallback {
    }

    public static class InterstitialAdHandle {
        private Activity activity;
        private InterstitialAdCallback callback;
        /**
         * 0 new, 1 loading, 2 loaded, 3 load failed, 4 shown.
         */
        private int state = 0;

        InterstitialAdHandle(Activity activity, InterstitialAdCallback callback) {
            this.activity = activity;
            this.callback = callback;
            // Set before load so that isReady and loadIfIdle see a load in progress even before
            // the SDK answers.
            state = 1;
            load(activity, callback);
        }

        public void load(Activity activity, InterstitialAdCallback callback) {

            TTAdNative adNative = AdManager.getInstance(activity).getAdNative();
            adNative.loadInteractionExpressAd(AdManager.getInstance(activity).createExpressFeedSlot(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int i, String s) {
                    // A failed load moves the handle to state 3, from which loadIfIdle may retry.
                    state = 3;
                    AdManager.logDebug("Interstitial onFailedToLoad errorCode = " + i + "erro message is :" + s);
                    if (callback != null)
                                callback.onFailed("error : " + i);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // An empty result counts as a failed load.
                    if (list == null || list.size() == 0) {
                        state = 3;
                        if (callback != null)
                                callback.onFailed("error : empty ad list");
                        return;
                    }
                    // The handle is marked ready as soon as the ads arrive, before rendering
                    // finishes, so show can run while the render is still in progress.
                    state = 2;
                    AdManager.logDebug("Interstitial ondLoaded ");
                    expressAd = list.get(0);
                    bindListener(expressAd, callback);
                    expressAd.render();
                }
            });
        }
        private void bindListener(TTNativeExpressAd ad, final InterstitialAdCallback callback) {
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Log.d("InterstitialAd", "Interstitial onclicked");
                    if (callback != null)
                                callback.onClicked();
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.d("InterstitialAd", "Interstitial on show");
                    if (callback != null)
                                callback.onShown();
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // A render failure only logs: the state stays 2 and the callback is not told.
                    Log.e("InterstitialAd", "Interstitial render fail code = " +code+ " msg = " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.e("InterstitialAd", "Interstitial render success " +
                            "width = " +width+
                            " height = " +height);
                    if (callback != null)
                        callback.onRendered(view);
                }
            });
        }

        public String getAdUnitId() {
            return AdHelper.getUnitIdFour(activity);
        }

        public boolean isReady() {
            return state == 2;
        }

        /**
         * Returns whether a load was started. From state 3 after a failure, or 4 after a show, it
         * sets 1, reloads and returns true. In states 1 and 2 it returns false and does nothing
         * else.
         */
        public boolean loadIfIdle() {
            AdManager.logDebug("Interstitial load: " + state);
            if (state == 1 || state == 2) return false;
            state = 1;
            load(activity, callback);
            return true;
        }

        public void show() {
            boolean isReady = isReady();
            AdManager.logDebug("Interstitial show: " + isReady);
            if (isReady) {
                // Moves to state 4 before showing, so a second show call does nothing until a new
                // load reaches state 2.
                state = 4;
                expressAd.showInteractionExpressAd(activity);
            }
        }

        /**
         * Destroys the ad in the shared static field, which may have come from another handle's
         * load.
         */
        public void destroy() {
            if (expressAd != null) expressAd.destroy();
        }
    }

}

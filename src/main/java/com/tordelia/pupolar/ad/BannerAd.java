/*
 * Loads one banner express ad through the shared TTAdNative and keeps the newest ad and its
 * rendered view in static fields, so every handle sees and clears the same banner. Control runs
 * from load to the SDK listener, which destroys any previous ad, keeps the first new one, binds
 * the interaction listener and renders it. onRenderSuccess then records the view and hands it to
 * the callback.
 */
package com.tordelia.pupolar.ad;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tordelia.pupolar.AdHelper;

import java.util.List;

public class BannerAd {

    /**
     * Static and shared by every load; each new load or render replaces these fields and destroy
     * clears them.
     */
    private static View bannerView;
    private static TTNativeExpressAd expressAd;
    private static Context context;

    public static class BannerAdHandle {
        private  View view;

        public BannerAdHandle(View view) {
            this.view = view;
        }

        /**
         * Reads the context that load stores, so it depends on load having run first.
         */
        public String getAdUnitId() {
            return AdHelper.getUnitIdOne(context);
        }

        public void pause() {
            AdManager.logDebug("Banner pause: ");
        }

        public void resume() {
            AdManager.logDebug("Banner resume: ");
        }

        public void destroy() {
            AdManager.logDebug("Banner destroy: ");
            if (expressAd != null) expressAd.destroy();
            expressAd = null;
            bannerView = null;
        }
    }

    public static class BannerAdCallback extends AdManager.AdCallback {
    }

    /**
     * Returns at once while the load completes later, so the handle holds whatever view an earlier
     * render left, or null on the first load; the new view reaches the caller through onRendered.
     * sizeType is not read.
     */
    public static BannerAdHandle load(Context mContext, String sizeType, final BannerAdCallback callback) {
        BannerAd.context = mContext.getApplicationContext();


        TTAdNative adNative = AdManager.getInstance(mContext).getAdNative();
        adNative.loadBannerExpressAd(AdManager.getInstance(mContext).createBannerSlot(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                AdManager.logDebug("Banner onFailedToLoad errorCode = " + i + "  error message is : " +s);
                if (callback != null) callback.onFailed("error : " + i);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result returns without calling the callback, so the caller hears of
                // neither success nor failure.
                if (list == null || list.size() == 0) {
                    return;
                }
                // Destroys the banner already held before replacing it, so only one loaded banner
                // is kept.
                if (expressAd != null) expressAd.destroy();
                expressAd = list.get(0);
                bindListener(expressAd, callback);
                expressAd.render();
            }
        });

        return new BannerAdHandle(bannerView);
    }

    private static void bindListener(TTNativeExpressAd ad, final BannerAdCallback callback) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                AdManager.logDebug("Banner onAdClicked =  ad was clicked");
                if (callback != null) {
                            callback.onClicked();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                AdManager.logDebug("Banner onAdShow =  ad was shown");
                if (callback != null)
                    callback.onShown();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdManager.logDebug("Banner onRenderFail =  ad was render failed = " +code+ " msg = " + msg);
                if (callback != null) callback.onFailed("error : " + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdManager.logDebug("Banner onRenderSuccess =  ad was render success" +
                        " width = " +width+
                        " height = " +height);

                if (callback!= null) {
                    callback.onRendered(view);
                }
                // Set after the callback runs, so a handle made by a later load picks up this
                // view.
                bannerView = view;
            }
        });
    }

}

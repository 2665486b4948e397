/*
 * Loads one express (template) ad for the default banner-native unit and puts the rendered view
 * into a caller-supplied container. Each loadAd call starts the ad SDK, requests an ad, and keeps
 * the returned loader container in a field. The listener places the view once it is rendered, then
 * relays the shown, clicked and failed events to an optional callback.
 */
package com.tordelia.pupolar.app.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.ExpressAdLoader;

/**
 * Loads the native (template) ad of the welfare dialogs into a container: the rendered ad view is
 * added to the container, and the callback hears loaded, shown, clicked or failed.
 */
public class NativeAdHelper {

    /**
     * Override only what is needed; each method does nothing by default.
     */
    public static class NativeAdCallback {
        public void onAdLoaded(View view) {
        }

        public void onAdFailed(String reason) {
        }

        public void onAdShown(View view) {
        }

        public void onAdClicked() {
        }

        public void onCreativeClick() {
        }
    }

    private final Activity activity;
    /**
     * Replaced by every loadAd call; only the most recent load's container is kept.
     */
    private ExpressAdLoader.ExpressAdContainer adContainer;

    public NativeAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(final ViewGroup container, final NativeAdCallback callback) {
        // The ad manager is initialised on every call, before the unit id is looked up and the ad
        // is requested.
        AdManager.getInstance(activity).init(activity);
        String unitId = AdManager.getDefaultBannerNativeAdUnitId(activity);
        adContainer = ExpressAdLoader.loadExpressAd(activity, unitId, new ExpressAdLoader.ExpressAdListener() {
            // Kept by onRendered so that onShown can pass the view along; it stays null if the ad
            // is shown before it renders.
            private View adView;

            @Override
            public void onRendered(View view) {
                // Stored before the checks, so onShown still gets the view when it was not placed.
                adView = view;
                if (activity.isFinishing() || container == null || view == null) {
                    return;
                }
                // Android refuses to add a view that already has a parent, so the view is detached
                // from any earlier parent first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Clears the container first so it holds only this ad.
                container.removeAllViews();
                container.addView(view);
                if (callback != null) {
                    callback.onAdLoaded(view);
                }
            }

            @Override
            public void onShown() {
                if (callback != null) {
                    callback.onAdShown(adView);
                }
            }

            @Override
            public void onClicked() {
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onFailed(String error) {
                if (callback != null) {
                    callback.onAdFailed(error);
                }
            }
        });
    }
}

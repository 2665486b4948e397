/*
 * Shows a native ad as a full-screen overlay window above the activity, for an egret Interstitial.
 * requestAd times and logs a request and creates a native ad container through AdManager. When the
 * game calls onLoad after an ad has been shown, that ad is torn down and a new one is requested.
 * Otherwise the game is told the ad is loaded once the container has an ad view. onShow attaches
 * overlayView as a window and reports the show once per ad. onDestroy logs a "destroy" failure
 * when no result came, removes the overlay and destroys the container.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.NativeAdLoader;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import org.egret.api.ad2.Interstitial;

public final class DefaultNativeInterstitialAd implements LifecycleObserver, Interstitial.InterstitialListener {
    private FragmentActivity activity;
    private String adUnitId;
    private NativeAdLoader.NativeAdContainer nativeAd;
    private GameInfo2 gameInfo;
    private Interstitial gameHost;
    private NativeAdLoader.NativeAdListener adListener;
    private boolean responded;
    private long requestTime;
    private View displayedView, overlayView;
    private WindowManager windowManager;
    private boolean shown;

    /**
     * The timer starts before the container exists. In onLoad the old container has already been
     * cleared, so this request event carries an empty ad_id.
     */
    private NativeAdLoader.NativeAdContainer requestAd() {
        requestTime = System.currentTimeMillis();
        Bundle data = new Bundle();
        data.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
        trackEventWithData("native_interstitial_ad_request", data);

        return AdManager.getInstance(activity).createNativeAd(adUnitId, adListener);
    }

    private void showOverlay(View view) {
        // Any earlier overlay is removed first, so only one view is attached; errors are swallowed
        // when none is attached.
        removeOverlay(windowManager, displayedView);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A panel on the activity's decor window token is tied to that window, and
        // FLAG_NOT_FOCUSABLE keeps it from taking key focus.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Transparent parts of the ad view let the game show through.
        params.format = PixelFormat.TRANSLUCENT;
        params.token = activity.getWindow().getDecorView().getWindowToken();
        // If addView throws, displayedView is not updated and the view's visibility is unchanged,
        // so a later onShow can try again.
        try {
            windowManager.addView(view, params);
            view.setVisibility(View.VISIBLE);
            displayedView = view;
        } catch (Exception e) {//添加失败时忽略
        }
    }

    private static void removeOverlay(WindowManager windowManager, View view) {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {//未添加过时忽略
        }
    }

    private void trackEvent(String trackName) {
        trackEventWithData(trackName, null);
    }

    private void trackEventWithData(String trackName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("ad_id", nativeAd != null ? nativeAd.getSlotId() : "");
        DefaultAdListener.trackEvent(trackName, data, gameInfo);
    }

    @Override
    public void onLoad(Interstitial ad) {
        Logger2.debug("DefaultNativeInterstitialAd", "onLoad " + shown);
        // An ad that has already been shown is destroyed, and a fresh one is requested with the
        // show flag cleared.
        if (shown) {
            this.onDestroy();//destroy第一个
            overlayView = null;
            shown = false;
            nativeAd = requestAd();
        } else if (nativeAd != null && nativeAd.hasAdView()) {
            gameHost.load();
        }
    }

    @Override
    public void onShow(Interstitial ad) {
        Logger2.debug("DefaultNativeInterstitialAd", "onShow " + overlayView);
        // The visibility check stops an overlay that is already showing from being re-added.
        if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
            showOverlay(overlayView);
            if (!shown) {
                shown = true;
                trackEvent("native_interstitial_ad_show");
                ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), nativeAd != null ? nativeAd.getSlotId() : "");
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (!responded) {
            //没有回调，回收
            Bundle data = new Bundle();
            data.putString("reason", "destroy");
            trackEventWithData("native_interstitial_ad_fail", data);

            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), nativeAd != null ? nativeAd.getSlotId() : "");
        }
        // The overlay is removed whether or not it was ever added; errors are ignored.
        removeOverlay(windowManager, displayedView);

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}

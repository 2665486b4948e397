/*
 * Wraps one banner ad handle from AdManager and ties it to the game's egret Banner2 slot. The
 * constructor creates the handle and logs the request. The first render wraps the ad view in an
 * invisible FrameLayout, places it in the game container and calls egretBanner.load(). The game's
 * onShow and onHide then toggle that layout, and onRefresh removes it and tears everything down.
 * The responded, showReported and clickReported flags make each report happen once. Activity
 * pause, resume and destroy are forwarded to the handle while it exists.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.BannerAd;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.Utilities2;

public final class DefaultBannerAd implements LifecycleObserver, org.egret.api.ad2.Banner2.BannerListener {
    private BannerAd.BannerAdHandle adHolder;
    private org.egret.api.ad2.Banner2 egretBanner;
    private org.egret.api.Bridge gameContainer;
    private GameInfo2 gameInfo;
    /**
     * Start of the request in milliseconds; onRendered turns it into the load_time value.
     */
    private long requestTime;
    /**
     * Counts every onRendered call, including later fills of an already placed banner, and is sent
     * as "times".
     */
    private int loadCount;
    private Lifecycle lifecycle;

    private boolean responded;//用于destroy时收尾上报没有填充的广告
    private boolean showReported;//防止重复上报
    private boolean clickReported;//防止重复上报
    private View bannerView;
    private BannerAd.BannerAdCallback adListener = new BannerAd.BannerAdCallback() {

        @Override
        public void onRendered(View adView) {
            responded = true;
            loadCount++;
            // After onDestroy the handle is null, so a later render wraps the rendered view in a
            // fresh handle before reporting.
            if (adHolder == null) {
                adHolder = new BannerAd.BannerAdHandle(adView);
            }
            Bundle data = new Bundle();
            data.putString("load_time", DefaultAdListener.formatElapsedSeconds(requestTime));
            data.putString("times", String.valueOf(loadCount));
            trackEventWithData("banner_ad_load", data);

            ServerRequest.reportAdResult(true, gameInfo.getSourceId(), adHolder != null ? adHolder.getAdUnitId() : "");

            // Later fills are still counted and reported above, but the layout already in the
            // container is reused.
            if (bannerView != null) {//曾经填充过
                Logger2.debug("DefaultBannerAd", "onAdLoaded " + adView);
                return;
            }
            //显示到界面上
            Context context = adView.getContext();
            FrameLayout bannerLayout = new FrameLayout(context);
            bannerLayout.setVisibility(View.INVISIBLE);//先隐藏，等到onShow再显示
            bannerLayout.addView(adView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A negative left or top means the game gave no position. For example, left -1 anchors
            // the banner at bottom centre, while left 20 and top 300 become margins.
            int adLeft = egretBanner.getLeft();
            int adTop = egretBanner.getTop();
            Logger2.debug("DefaultBannerAd", "onAdLoaded [" + adLeft + "," + adTop + "]");
            if (adLeft < 0 || adTop < 0) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                params.leftMargin = adLeft;
                params.topMargin = adTop;
            }
            // With bottom gravity this lifts the banner 2dp off the edge.
            params.bottomMargin = ScreenUtil.dpToPx(AppContext.application, 2f);

            gameContainer.getContainer().addView(bannerLayout, params);
            // A non-null bannerView marks the slot as filled for both callbacks, and it is the
            // view that onShow and onHide toggle.
            bannerView = bannerLayout;

            // Tells the game the banner is ready; the game is expected to answer with onShow.
            egretBanner.load();
        }

        @Override
        public void onFailed(String reason) {
            responded = true;
            // Once a banner has been placed, a later failure is neither reported nor passed to the
            // game, so the banner on screen stays.
            if (bannerView != null) {//曾经填充过
                return;
            }
            Bundle data = new Bundle();
            data.putString("reason", reason);
            trackEventWithData("banner_ad_fail", data);

            // Passes the failure to the game with code 0.
            egretBanner.fail(reason, 0);

            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), adHolder != null ? adHolder.getAdUnitId() : "");
        }

        @Override
        public void onClicked() {
            if (clickReported) {//防止重复上报
                return;
            }
            clickReported = true;
            trackEvent("banner_ad_click");

            // Clicks are reported as event type 2 and shows as type 1.
            ServerRequest.reportAdEvent(2, gameInfo.getSourceId(), adHolder != null ? adHolder.getAdUnitId() : "");
        }

        @Override
        public void onClosed() {
        }
    };

    /**
     * Times the request from just after the handle is created, logs it with the network type, and
     * keeps the lifecycle so onDestroy can unregister.
     */
    DefaultBannerAd(FragmentActivity activity, org.egret.api.Bridge gameContainer, GameInfo2 gameInfo, String adUnitId, org.egret.api.ad2.Banner2 banner) {
        egretBanner = banner;
        this.gameContainer = gameContainer;
        this.gameInfo = gameInfo;
        this.adHolder = AdManager.getInstance(activity).createBannerAd(adUnitId, adListener);
        requestTime = System.currentTimeMillis();
        {
            Bundle data = new Bundle();
            data.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
            trackEventWithData("banner_ad_request", data);
        }
        lifecycle = activity.getLifecycle();
        lifecycle.addObserver(this);
    }

    private void trackEvent(String trackName) {
        trackEventWithData(trackName, null);
    }

    /**
     * The caller's bundle is filled in place, with ad_id empty once the handle has been destroyed.
     */
    private void trackEventWithData(String trackName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("ad_id", adHolder != null ? adHolder.getAdUnitId() : "");
        DefaultAdListener.trackEvent(trackName, data, gameInfo);
    }

    @Override
    public void onShow(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultBannerAd", "onShow " + bannerView);
        // Acts only when the layout exists and is hidden, so repeated onShow calls neither
        // re-report nor resize.
        if (bannerView != null && bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
            if (!showReported) {//防止重复上报
                showReported = true;
                trackEvent("banner_ad_show");
                ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), adHolder != null ? adHolder.getAdUnitId() : "");
            }
            // INVISIBLE keeps the layout in layout passes, so after one its width and height are
            // real and can be sent back to the game.
            banner.resize(bannerView.getWidth(), bannerView.getHeight());
        }
    }

    @Override
    public void onSizeChanged(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultBannerAd", "onResize [" + banner.getWidth() + "," + banner.getHeight() + "]");
    }

    @Override
    public void onPositionChanged(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultBannerAd", "onMove " + bannerView);
    }

    @Override
    public void onHide(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultBannerAd", "onHide " + bannerView);
        if (bannerView != null) {
            // INVISIBLE rather than GONE keeps the measured size that onShow reports.
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh(org.egret.api.ad2.Banner2 banner) {
        Logger2.debug("DefaultBannerAd", "onDestroy " + bannerView);
        if (null != bannerView) {
            // Removing and clearing the view lets a later render place a new layout.
            gameContainer.getContainer().removeView(bannerView);
            bannerView = null;
        }
        // Runs the same teardown as activity destruction.
        onDestroy();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (adHolder != null) {
            adHolder.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (adHolder != null) {
            adHolder.resume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The lifecycle is cleared so that a repeated call does not unregister again.
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
            lifecycle = null;
        }
        // A request torn down before any render or failure still gets a fail record, with reason
        // "destroy".
        if (!responded) {
            //没有回调，回收
            Bundle data = new Bundle();
            data.putString("reason", "destroy");
            trackEventWithData("banner_ad_fail", data);

            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), adHolder != null ? adHolder.getAdUnitId() : "");
        }
        if (adHolder != null) {
            // After this, reports carry an empty ad_id.
            adHolder.destroy();
            adHolder = null;
        }
    }
}

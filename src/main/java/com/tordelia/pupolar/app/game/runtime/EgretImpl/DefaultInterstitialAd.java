/*
 * Pairs one interstitial handle with an egret Interstitial and reports each step. The constructor
 * creates the handle and logs a request. When the game calls onLoad, the handle is confirmed as
 * ready through gameHost.load(), or a new load is started through loadIfIdle, which restarts the
 * timer. A render clears the per-ad show and click flags, so each displayed ad reports once. A
 * failure is passed to the game with code 0. onDestroy destroys the handle and logs a "destroy"
 * failure when no result ever came.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.InterstitialAd;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import org.egret.api.ad2.Interstitial;

/**
 * Wraps one interstitial handle for the egret Interstitial. onLoad() asks for a load, onShow() shows, and
 * render and failure results go to gameHost.
 */
public final class DefaultInterstitialAd implements LifecycleObserver, Interstitial.InterstitialListener {
    private InterstitialAd.InterstitialAdHandle adInstance;
    private Interstitial gameHost;

    /**
     * Set by the first render or failure and checked in onDestroy.
     */
    private boolean responded;
    private long requestTime;
    private GameInfo2 gameInfo;
    /**
     * Flags against duplicate reports for the current ad; onRendered resets both.
     */
    private boolean adShown, clicked;

    private InterstitialAd.InterstitialAdCallback adListener = new InterstitialAd.InterstitialAdCallback() {
        @Override
        public void onRendered(View adView) {
            responded = true;
            // For example, a render, a show and a click each report once; the next render clears
            // the flags, so the next show reports again.
            adShown = false;
            clicked = false;
            // Tells the game the ad can be shown.
            gameHost.load();

            Bundle data = new Bundle();
            data.putString("load_time", DefaultAdListener.formatElapsedSeconds(requestTime));
            trackEventWithData("interstitial_ad_load", data);

            ServerRequest.reportAdResult(true, gameInfo.getSourceId(), adInstance != null ? adInstance.getAdUnitId() : "");
        }

        @Override
        public void onFailed(String reason) {//广告数据请求失败
            responded = true;
            gameHost.fail(reason, 0);

            Bundle data = new Bundle();
            data.putString("reason", reason);
            trackEventWithData("interstitial_ad_fail", data);

            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), adInstance != null ? adInstance.getAdUnitId() : "");
        }


        @Override
        public void onShown() {
            if (adShown) {//防止重复上报
                return;
            }
            adShown = true;
            trackEvent("interstitial_ad_show");

            // Shows are reported as event type 1 and clicks as type 2.
            ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), adInstance != null ? adInstance.getAdUnitId() : "");
        }

        @Override
        public void onClicked() {
            if (clicked) {//防止重复上报
                return;
            }
            clicked = true;
            trackEvent("interstitial_ad_click");

            ServerRequest.reportAdEvent(2, gameInfo.getSourceId(), adInstance != null ? adInstance.getAdUnitId() : "");
        }
    };

    /**
     * Registers only for the activity's destroy event; there is no pause or resume handling here.
     */
    DefaultInterstitialAd(FragmentActivity activity, final org.egret.api.Bridge gameContainer, GameInfo2 gameInfo, String adUnitId, final Interstitial interstitial) {
        this.gameInfo = gameInfo;
        gameHost = interstitial;
        adInstance = AdManager.getInstance(activity).createInterstitialAd(activity, adUnitId, adListener);
        requestTime = System.currentTimeMillis();
        {
            Bundle data = new Bundle();
            data.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
            trackEventWithData("interstitial_ad_request", data);
        }
        activity.getLifecycle().addObserver(this);
    }

    private void trackEvent(String trackName) {
        trackEventWithData(trackName, null);
    }

    /**
     * ad_id is read from the handle, and the caller's bundle is filled in place.
     */
    private void trackEventWithData(String trackName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("ad_id", adInstance != null ? adInstance.getAdUnitId() : "");
        DefaultAdListener.trackEvent(trackName, data, gameInfo);
    }

    @Override
    public void onLoad(Interstitial ad) {
        Logger2.debug("DefaultInterstitialAd", "onLoad " + adInstance);
        if (adInstance == null) {
            return;
        }
        // A ready handle is reported to the game at once with no new request. A true result from
        // loadIfIdle restarts the load timer and logs a request; a false result logs nothing.
        if (adInstance.isReady()) {
            gameHost.load();
        } else {
            if (adInstance.loadIfIdle()) {
                requestTime = System.currentTimeMillis();
                Bundle data = new Bundle();
                data.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
                trackEventWithData("interstitial_ad_request", data);
            }
        }
    }

    @Override
    public void onShow(Interstitial ad) {
        Logger2.debug("DefaultInterstitialAd", "onShow " + adInstance);
        if (adInstance != null) {
            // Show and click results come back through adListener.
            adInstance.show();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (adInstance != null) {
            // The handle is not cleared, so the report below still carries its ad unit id.
            adInstance.destroy();
        }
        // The failure is logged with reason "destroy".
        if (!responded) {//还没有回调就销毁了
            Bundle data = new Bundle();
            data.putString("reason", "destroy");
            trackEventWithData("interstitial_ad_fail", data);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), adInstance != null ? adInstance.getAdUnitId() : "");
        }
    }
}

/*
 * Connects one rewarded-video request from the game runtime to an ad object from AdManager and
 * reports its progress. The constructor creates the ad with adEventListener, records the request
 * time, logs "rewarded_ad_request" and registers this object as an observer of the activity
 * lifecycle. Calls from the game arrive through onLoad and onShow. The loader's answers come back
 * through adEventListener, which relays load, fail and close to the game-side RewardedVideo2, logs
 * analytics events tagged with the slot id, and reports load results and shows to the server.
 * adFinished links the load callbacks to onDestroy.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import org.egret.api.ad2.RewardedVideo2;

public final class DefaultRewardedVideoAd implements LifecycleObserver, RewardedVideo2.RewardedVideoListener {

    /**
     * The game-side request this object answers; calling load(), fail() or close() on it tells the
     * game what happened.
     */
    private RewardedVideo2 adListener;
    private FragmentActivity activity;
    private GameInfo2 gameInfo;
    private com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd rewardedAd;
    /**
     * Set true by the first load success or failure and never cleared, so later reloads do not
     * reset it. onDestroy reads it.
     */
    private boolean adFinished;
    /**
     * Start of the latest accepted load request in epoch milliseconds, read by onAdLoaded to
     * compute load_time.
     */
    private long requestTime;

    private com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAdListener adEventListener = new com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAdListener() {
        @Override
        public void onRewardVerified(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad, com.tordelia.pupolar.ad.RewardedAdLoader.RewardResult result) {
            logEvent("rewarded_ad_show_reward");
        }

        @Override
        public void onVideoComplete2(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_completed");
        }

        @Override
        public void onAdLoaded(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            adFinished = true;
            adListener.load();

            Bundle params2 = new Bundle();
            // Example: a requestTime 1,500 ms before this callback yields load_time "1.5".
            params2.putString("load_time", DefaultAdListener.formatElapsedSeconds(requestTime));
            logEventWithData("rewarded_ad_load", params2);
            ServerRequest.reportAdResult(true, gameInfo.getSourceId(), rewardedAd != null ? rewardedAd.getSlotId() : "");
        }

        @Override
        public void onLoadFailed(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad, String message) {
            adFinished = true;
            // The error code passed to the game here is always 0, and the loader's message is
            // passed as the reason.
            adListener.fail(message, 0);

            Bundle params1 = new Bundle();
            params1.putString("reason", message);
            logEventWithData("rewarded_ad_fail", params1);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), rewardedAd != null ? rewardedAd.getSlotId() : "");
        }

        @Override
        public void onAdCached(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_cached");
        }

        @Override
        public void onShowRequested(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_reload_show");
        }

        @Override
        public void onShowFailed(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad, String msg) {
            logEvent("rewarded_ad_reload_fail");
        }

        @Override
        public void onAdShown(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_show");
            ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), rewardedAd != null ? rewardedAd.getSlotId() : "");
        }

        @Override
        public void onVideoError2(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_show_error");
        }

        @Override
        public void onSkippedVideo2(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_show_skip");
        }

        @Override
        public void onAdClosed(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            // The reward counts as earned only when the ad holds a non-null reward, independent of
            // whether onRewardVerified fired. The same flag goes to the game and to the "rewarded"
            // event.
            boolean isEarnedReward = ad.getReward() != null;
            adListener.close(isEarnedReward);

            Bundle params1 = new Bundle();
            params1.putString("rewarded", String.valueOf(isEarnedReward));
            logEventWithData("rewarded_ad_close", params1);
        }

        @Override
        public void onAdBarClicked(com.tordelia.pupolar.ad.RewardedAdLoader.RewardedAd ad) {
            logEvent("rewarded_ad_show_and_clicked");
        }

    };

    /**
     * Assigns rewardedAd before logging so the request event already carries the slot id, and
     * registers the lifecycle observer last.
     */
    DefaultRewardedVideoAd(FragmentActivity activity, org.egret.api.Bridge gameHost, GameInfo2 gameInfo, String adUnitId, RewardedVideo2 listener) {
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.adListener = listener;
        this.rewardedAd = AdManager.getInstance(activity).createRewardedVideoAd(activity, adUnitId, adEventListener);
        this.requestTime = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
        logEventWithData("rewarded_ad_request", params);

        activity.getLifecycle().addObserver(this);
    }

    private void logEvent(String event) {
        logEventWithData(event, null);
    }

    private void logEventWithData(String event, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        // Adds ad_id to every event, replacing any ad_id the caller set. The caller's bundle
        // itself is modified.
        params.putString("ad_id", rewardedAd != null ? rewardedAd.getSlotId() : "");
        DefaultAdListener.trackEvent(event, params, gameInfo);
    }

    @Override
    public void onLoad(RewardedVideo2 ad) {
        Logger2.debug("DefaultRewardedVideoAd", "RewardedVideoAd.onLoad " + this.rewardedAd);

        // With no ad object the request is dropped, and the game gets neither load() nor fail().
        if (this.rewardedAd == null) {
            return;
        }
        // An ad that is already loaded is reported at once. Otherwise a new load starts, and its
        // result arrives later via onAdLoaded or onLoadFailed.
        if (this.rewardedAd.isLoaded()) {
            this.adListener.load();
        } else {
            if (this.rewardedAd.loadAd(false)) {
                // Only a load that loadAd accepts restarts the timer and logs a request, so
                // load_time measures from the latest accepted request.
                requestTime = System.currentTimeMillis();
                Bundle params = new Bundle();
                params.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
                logEventWithData("rewarded_ad_request", params);
            }
        }
    }

    @Override
    public void onShow(RewardedVideo2 ad) {
        Logger2.debug("DefaultRewardedVideoAd", "RewardedVideoAd.onShow " + this.rewardedAd);
        if (this.rewardedAd != null) {
            // Nothing is sent to the game here; show, close and reward results come back through
            // adEventListener.
            this.rewardedAd.showAd(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (this.rewardedAd != null) {
            this.rewardedAd.onPause(this.activity);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (this.rewardedAd != null) {
            this.rewardedAd.onResume(this.activity);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // An ad that never finished loading is reported as failed
        if (!adFinished) {
            Bundle params1 = new Bundle();
            params1.putString("reason", "destroy");
            logEventWithData("rewarded_ad_fail", params1);
            // Reported with the same slot-id fallback as the load callbacks, before the ad is told
            // to destroy itself.
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), rewardedAd != null ? rewardedAd.getSlotId() : "");
        }
        if (this.rewardedAd != null) {
            this.rewardedAd.onDestroy(this.activity);
        }
    }

}

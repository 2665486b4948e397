/*
 * Answers the game runtime's requests to create banner, rewarded-video and interstitial ads by
 * resolving an ad id and attaching a listener object to each request. Each handler reads the unit
 * id the game asked for and looks it up in AdIdStore under the game's source id. It passes the
 * result, which can be null, to the matching Default*Ad class along with the activity, bridge and
 * game info. The two static helpers are used by those ad classes for analytics.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.Locale;

import org.egret.api.ad2.AdHandler;
import org.egret.api.ad2.Banner2;
import org.egret.api.ad2.Interstitial;
import org.egret.api.ad2.RewardedVideo2;

public class DefaultAdListener implements AdHandler {

    private final FragmentActivity activity;
    private final org.egret.api.Bridge host;
    private GameInfo2 gameInfo;

    public DefaultAdListener(FragmentActivity activity, org.egret.api.Bridge host, GameInfo2 gameInfo) {
        this.activity = activity;
        this.host = host;
        this.gameInfo = gameInfo;
    }

    @Override
    public void handleBanner(Banner2 banner) {
        String adUnitId = banner.getAdUnitId();
        Logger2.debug("DefaultAdListener", "onCreateBannerAd: " + adUnitId);
        banner.setListener(new DefaultBannerAd(activity, host, gameInfo, AdIdStore.getBannerId(activity, gameInfo.getSourceId(), adUnitId), banner));
    }

    @Override
    public void handleRewardedVideo(RewardedVideo2 rewardedVideo2) {
        String adUnitId = rewardedVideo2.getAdUnitId();
        Logger2.debug("DefaultAdListener", "onCreateRewardedVideoAd: " + adUnitId);
        rewardedVideo2.setListener(new DefaultRewardedVideoAd(activity, host, gameInfo, AdIdStore.getRewardedVideoId(activity, gameInfo.getSourceId(), adUnitId), rewardedVideo2));
    }

    @Override
    public void handleInterstitial(Interstitial interstitial) {
        String adUnitId = interstitial.getAdUnitId();
        Logger2.debug("DefaultAdListener", "onCreateInterstitialAd: " + adUnitId);
        interstitial.setListener(new DefaultInterstitialAd(activity, host, gameInfo, AdIdStore.getInterstitialId(activity, gameInfo.getSourceId(), adUnitId), interstitial));
    }

    public static String formatElapsedSeconds(long requestTime) {
        // Example: a request made 2,345 ms ago gives 2.345, formatted as "2.3". Locale.US keeps
        // the decimal separator a dot whatever the device locale.
        float elapsed = (System.currentTimeMillis() - requestTime) / 1000f;
        return String.format(Locale.US, "%.1f", elapsed);
    }

    public static void trackEvent(String eventName, Bundle paramsIn, GameInfo2 gameInfo) {
        // Copies into a new Bundle so the caller's bundle is not changed. The game fields are put
        // after putAll, so they override any same-named keys the caller passed.
        Bundle params = new Bundle();
        if (paramsIn != null) {
            params.putAll(paramsIn);
        }
        if (gameInfo != null) {
            params.putString("game_name", gameInfo.getName());
            params.putString("game_id", gameInfo.getSourceId());
            params.putString("game_version", gameInfo.getGameVersion() + "");
        }
        AnalyticsUtil.trackEvent(eventName, params);
    }
}

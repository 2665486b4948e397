/*
 * Drives one interstitial ad for a game and answers the bridge promise with its progress. The
 * constructor creates the ad through AdManager with the shared listener. onLoad then either
 * answers at once or starts a load, and the listener later answers with sendLoad or a failure.
 * onShow displays the ad. The listener's show and click callbacks report each at most once per
 * rendered ad. Every event goes both to analytics tracking and to the server report, tagged with
 * the ad unit id.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.InterstitialAd;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdObj implements LifecycleObserver {
    private InterstitialAdExtension extension;
    private FragmentActivity activity;
    private InterstitialAd.InterstitialAdHandle ad;
    private GameInfo2 gameInfo;

    /**
     * Shared with the ad created in loadAd; the ad unit id falls back to an empty string wherever
     * ad is still null.
     */
    private InterstitialAd.InterstitialAdCallback listener = new InterstitialAd.InterstitialAdCallback() {
        @Override
        public void onRendered(View adView) {
            // A successful render ends the load and clears the show and click flags, so the next
            // display and click of this ad are each reported once again.
            loadFinished = true;
            shown = false;
            clicked = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sendLoad", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extension.notifyResult(jsonObject);

            Bundle bundle = new Bundle();
            // load_time is measured from loadStartTime, which onLoad sets only when it starts a
            // load.
            bundle.putString("load_time", DefaultAdListener.formatElapsedSeconds(loadStartTime));
            reportEventWithData("interstitial_ad_load", bundle);
            ServerRequest.reportAdResult(true, gameInfo.getSourceId(), ad != null ? ad.getAdUnitId() : "");
        }

        @Override
        public void onFailed(String error) {
            // A failure also ends the load, so onDestroy will not report a second failure with
            // reason destroy.
            loadFinished = true;
            extension.fail(error, 0);
            Bundle bundle = new Bundle();
            bundle.putString("reason", error);
            reportEventWithData("interstitial_ad_fail", bundle);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), ad != null ? ad.getAdUnitId() : "");
        }

        @Override
        public void onShown() {
            // Repeated show callbacks are ignored until onRendered clears the flag.
            if (shown) {
                return;
            }
            shown = true;
            reportEvent("interstitial_ad_show");
            ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), ad != null ? ad.getAdUnitId() : "");
        }

        @Override
        public void onClicked() {
            if (clicked) {
                return;
            }
            clicked = true;
            reportEvent("interstitial_ad_click");
            ServerRequest.reportAdEvent(2, gameInfo.getSourceId(), ad != null ? ad.getAdUnitId() : "");
        }
    };
    /**
     * loadFinished starts false and is set only by onRendered or onFailed.
     */
    private boolean shown;
    private boolean clicked;
    private long loadStartTime;
    private boolean loadFinished;

    public InterstitialAdObj(FragmentActivity containedActivity, InterstitialAdExtension extension, GameInfo2 gameInfo2, String placementID) {
        this.gameInfo = gameInfo2;
        this.activity = containedActivity;
        this.extension = extension;

        loadAd(placementID);
    }

    private void reportEvent(String eventName) {
        reportEventWithData(eventName, null);
    }

    /**
     * Adds ad_id to the caller's bundle, or to a new one when data is null, before handing it to
     * the tracker.
     */
    private void reportEventWithData(String eventName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("ad_id", ad != null ? ad.getAdUnitId() : "");
        DefaultAdListener.trackEvent(eventName, data, gameInfo);
    }

    private void loadAd(String placementID) {
        ad = AdManager.getInstance(activity).createInterstitialAd(activity, placementID, listener);
    }

    /**
     * Answers the promise right away with sendLoad when the ad is ready; otherwise the answer
     * comes from the listener once loading ends.
     */
    public void onLoad () {
        Logger2.debug("InterstitialAdManager", "onLoad " + ad);
        if (ad == null) return ;
        if (ad.isReady()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sendLoad", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extension.notifyResult(jsonObject);
        } else {
            // Timing and the request event are recorded only when loadIfIdle returns true, so a
            // false return adds no request event and leaves loadStartTime unchanged.
            if (ad.loadIfIdle()) {
                loadStartTime = System.currentTimeMillis();
                Bundle args = new Bundle();
                args.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
                reportEventWithData("interstitial_ad_request", args);
            }
        }

    }

    public void onShow () {
        Logger2.debug("InterstitialAdManager", "onShow " + ad);
        if (ad != null) {
            ad.show();
        }
    }

    /**
     * If destroyed before any render or failure callback, for example right after construction,
     * the load is reported as failed with reason destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy () {
        if (ad != null) {
            ad.destroy();
        }
        if (!loadFinished) {
            Bundle bundle = new Bundle();
            bundle.putString("reason", "destroy");
            reportEventWithData("interstitial_ad_fail", bundle);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), ad != null ? ad.getAdUnitId() : "");
        }
    }
}

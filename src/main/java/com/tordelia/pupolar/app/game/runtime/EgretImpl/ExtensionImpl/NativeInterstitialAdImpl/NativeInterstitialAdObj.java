/*
 * Loads a native ad, wraps it in a full-screen window overlay with a close button, and answers the
 * bridge promise with sendLoad, sendClose or a failure. The constructor requests an ad at once and
 * registers with the activity lifecycle so onDestroy runs when the activity is destroyed. When the
 * native ad loads, the listener binds inflated views and passes them to the ad; onAdViewCreated
 * wraps a delivered view in a hidden container. onShow attaches that container as an overlay, and
 * onLoad after a display tears everything down and requests a fresh ad.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.ad.NativeAdLoader;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterstitialAdObj implements LifecycleObserver {
    private NativeInterstitialAdExtension extension;
    private FragmentActivity activity;
    private View containerView;
    private GameInfo2 gameInfo;
    private String placementId;
    private NativeAdLoader.NativeAdContainer ad;
    private boolean loadFinished;
    private long loadStartTime;
    private WindowManager windowManager;
    private View overlayView;
    private boolean shown;
    private boolean clicked;

    /**
     * Used by every ad requested through requestAd; the slot id falls back to an empty string
     * wherever ad is null.
     */
    private NativeAdLoader.NativeAdListener adListener = new NativeAdLoader.NativeAdListener() {
        @Override
        public void onAdViewCreated(View adView) {
            // Only the first ad view per request is used; onLoad's reload clears containerView so
            // the next request's view is accepted.
            if (containerView != null) {
                Logger2.debug("NativeInterstitialAdObj", "onAdLoaded " + adView);
                return;
            }
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_interstitial_ad_container, null);
            ViewGroup adContainer = contentView.findViewById(R.id.ad_container);
            Utilities2.setRoundedCorners(adContainer, Utilities2.dpToPx(11.0F));
            View closeButton = contentView.findViewById(R.id.ad_close);
            // Closing answers the promise with sendClose and detaches the overlay, but the
            // container stays VISIBLE, so onShow ignores it until onLoad requests a new ad.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.debug("NativeInterstitialAdObj", "close");
                    JSONObject closeObj = new JSONObject();
                    try {
                        closeObj.put("sendClose", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extension.notifyResult(closeObj);

                    removeOverlay(windowManager, overlayView);

                    reportEvent("native_interstitial_ad_close");
                }
            });
            adContainer.addView(adView);
            containerView = contentView;
            // INVISIBLE marks a container that has not been displayed yet; onShow checks this
            // before attaching it.
            containerView.setVisibility(View.INVISIBLE);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sendLoad", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extension.notifyResult(jsonObject);

            Bundle bundle = new Bundle();
            bundle.putString("load_time", DefaultAdListener.formatElapsedSeconds(loadStartTime));
            reportEventWithData("native_interstitial_ad_load", bundle);
            ServerRequest.reportAdResult(true, gameInfo.getSourceId(), ad != null ? ad.getSlotId() : "");
        }

        @Override
        public void onNativeLoaded() {
            // loadFinished, shown and clicked are set here rather than in onAdViewCreated, so a
            // new native load is what re-arms show and click reporting.
            loadFinished = true;
            shown = false;
            clicked = false;
            View convertView = LayoutInflater.from(activity).inflate(R.layout.layout_interstitial_ad, null);
            NativeAdLoader.NativeAdViews targetViews = new NativeAdLoader.NativeAdViews(convertView);
            targetViews.setTitleView((TextView) convertView.findViewById(R.id.ad_title));
            targetViews.setDescView((TextView) convertView.findViewById(R.id.ad_text));
            Button actionButton = convertView.findViewById(R.id.ad_call_to_action);
            Utilities2.setRoundedCorners(actionButton, Utilities2.dpToPx(4.0F));
            targetViews.setActionButton(actionButton);
            targetViews.setImageView((ImageView) convertView.findViewById(R.id.ad_icon));
            Utilities2.setRoundedCorners(convertView.findViewById(R.id.ad_flag), Utilities2.dpToPx(3.0F));
            if (ad != null) {
                ad.getAdView(targetViews);
            }
        }

        @Override
        public void onImpression() {

        }

        @Override
        public void onFailed(String error) {
            // A failure ends the load, so onDestroy will not add a destroy failure for it.
            loadFinished = true;
            extension.fail(error, 0);
            Bundle bundle = new Bundle();
            bundle.putString("reason", error);
            reportEventWithData("native_interstitial_ad_fail", bundle);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), ad != null ? ad.getSlotId() : "");
        }

        @Override
        public void onClicked() {
            // Click reports are limited to one until onNativeLoaded resets the flag.
            if (clicked) {
                return;
            }
            clicked = true;
            reportEvent("native_interstitial_ad_click");
            ServerRequest.reportAdEvent(2, gameInfo.getSourceId(), ad != null ? ad.getSlotId() : "");
        }
    };

    public NativeInterstitialAdObj(FragmentActivity activity, GameInfo2 gameInfo, String placementId, NativeInterstitialAdExtension extension) {
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.placementId = placementId;
        this.extension = extension;
        this.ad = requestAd();
        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

        activity.getLifecycle().addObserver(this);
    }

    /**
     * Resets timing and the load flag before asking AdManager for a new ad; ad is null at both
     * call sites, the constructor and onLoad after onDestroy, so the request event carries an
     * empty ad_id.
     */
    private NativeAdLoader.NativeAdContainer requestAd () {
        loadStartTime = System.currentTimeMillis();
        loadFinished = false;
        Bundle args = new Bundle();
        args.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
        reportEventWithData("native_interstitial_ad_request", args);
        return AdManager.getInstance(activity).createNativeAd(placementId, adListener);
    }

    private void showOverlay(View contentView) {
        // Detaches the previously attached overlay, if any, before adding the new one.
        removeOverlay(windowManager, overlayView);

        // Full-screen translucent panel attached to the activity window, without taking focus
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // The token ties the panel to this activity's window, as TYPE_APPLICATION_PANEL requires.
        params.token = activity.getWindow().getDecorView().getWindowToken();

        // Any exception from addView is swallowed: the view stays INVISIBLE and overlayView keeps
        // its previous value, which onShow detects through its visibility check.
        try {
            windowManager.addView(contentView, params);
            contentView.setVisibility(View.VISIBLE);
            overlayView = contentView;
        } catch (Exception e) {
        }
    }

    /**
     * Swallows exceptions, so callers invoke it without checking whether overlayView is set or
     * attached.
     */
    private static void removeOverlay(WindowManager windowManager, View overlayView) {
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
        }
    }

    private void reportEvent(String eventName) {
        reportEventWithData(eventName, null);
    }

    private void reportEventWithData(String eventName, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString("ad_id", ad != null ? ad.getSlotId() : "");
        DefaultAdListener.trackEvent(eventName, data, gameInfo);
    }

    /**
     * Once the current ad has been displayed, a load call discards it and requests a new one;
     * shown remains true until the new ad's onNativeLoaded resets it.
     */
    public void onLoad () {
        Logger2.debug("NativeInterstitialAdObj", "onLoad " + shown);
        if (shown) {
            // onDestroy detaches the overlay and destroys and nulls ad; clearing containerView
            // lets onAdViewCreated accept the next ad's view.
            onDestroy();

            containerView = null;
            ad = requestAd();
            return;
        }

        // Otherwise the promise is answered at once only if a view already exists; if not,
        // onAdViewCreated answers it when the view arrives.
        if (ad != null && ad.hasAdView()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sendLoad", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extension.notifyResult(jsonObject);
        }
    }

    public void onShow () {
        Logger2.debug("NativeInterstitialAdObj", "onShow " + containerView);
        // Acts only on a container that exists and has not been made visible yet, so not again
        // after a close.
        if (containerView != null && containerView.getVisibility() != View.VISIBLE) {
            showOverlay(containerView);

            // Visibility is VISIBLE only if showOverlay attached the view, so a failed attach
            // reports nothing; shown keeps the show event to one per loaded ad.
            if (containerView.getVisibility() != View.VISIBLE || shown) {
                return;
            }
            shown = true;
            reportEvent("native_interstitial_ad_show");
            ServerRequest.reportAdEvent(1, gameInfo.getSourceId(), ad != null ? ad.getSlotId() : "");
        }
    }

    /**
     * Runs on activity ON_DESTROY through the observer registered in the constructor, and is also
     * called directly from onLoad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy () {
        if (!loadFinished) {
            Bundle bundle = new Bundle();
            bundle.putString("reason", "destroy");
            reportEventWithData("native_interstitial_ad_fail", bundle);
            ServerRequest.reportAdResult(false, gameInfo.getSourceId(), ad != null ? ad.getSlotId() : "");
        }
        removeOverlay(windowManager, overlayView);
        if (ad != null) {
            ad.destroy();
            // Nulling ad keeps a second call from destroying it again and makes later reports use
            // an empty slot id.
            ad = null;
        }
    }
}

/*
 * Loads one native ad through the ad SDK and renders it into the container. loadAd keeps the code
 * id and game names for reporting, creates the ad client once and requests a single ad. The load
 * callback keeps the first ad and shows it at once if a show was pending. tryShow inflates the
 * layout, fills in the title, description, logo and picture, and registers the whole view for
 * clicks, reporting shows and clicks. hide cancels a pending show but keeps the ad, while release
 * drops everything, so loadAd and setContainer must be called again before the next show.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A native (self-rendered) banner in a given container, drawn from the layout
 * cmgame_sdk_native_banner_ad. Like the express banner it keeps one loaded ad: tryShow shows it, or
 * marks the show as pending and loads, so the ad appears once it arrives.
 */
public class NativeBannerAd {
    private static final String TAG = "gamesdk_NativeBanner";

    private ViewGroup container;
    private TTAdNative adNative;
    private TTNativeAd loadedAd;
    private String codeId;
    private String gameName;
    private String gameId;
    /**
     * Set when tryShow found no ad yet; cleared by a show, hide or release.
     */
    private boolean showPending;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadAd(String codeId, String gameName, String gameId) {
        // An empty code id loads nothing and keeps the earlier ids and ad.
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        this.codeId = codeId;
        this.gameName = gameName;
        this.gameId = gameId;
        if (adNative == null) {
            // If creation fails, the error is reported and this load is abandoned; the next loadAd
            // tries again because adNative is still null.
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppConfig2.getAppContext());
            } catch (Exception e) {
                H5ErrorReport.reportError("createAdNative-原生banner", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        // Asks for a single ad with a 640 by 100 image.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 100)
                .setNativeAdType(1)
                .setAdCount(1)
                .build();
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.debug(TAG, "load error " + code + " " + message);
                // Failures go to both reports; loadedAd keeps any ad loaded earlier.
                reportEvent((byte) 21, "");
                H5ErrorReport.reportError("onError-原生banner", code, message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // An empty result leaves the previous ad and the pending flag unchanged.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Only the first ad is used, and it replaces any earlier one.
                loadedAd = ads.get(0);
                if (showPending) {
                    tryShow();
                }
            }
        });
    }

    public boolean tryShow() {
        // Without a container it returns false and does not mark a show as pending.
        if (container == null) {
            return false;
        }
        if (loadedAd == null) {
            // E.g. tryShow called before the load finishes returns false, and onNativeAdLoad calls
            // it again once the ad arrives.
            showPending = true;
            return false;
        }
        showPending = false;
        final TTNativeAd ad = loadedAd;
        // Cleared first so repeated shows don't stack banners in the container.
        container.removeAllViews();
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_native_banner_ad, container, false);
        ImageView image = view.findViewById(R.id.cmgame_sdk_banner_image);
        TextView title = view.findViewById(R.id.cmgame_sdk_banner_title);
        TextView desc = view.findViewById(R.id.cmgame_sdk_banner_desc);
        ImageView logo = view.findViewById(R.id.cmgame_sdk_banner_logo);
        title.setText(ad.getTitle());
        desc.setText(ad.getDescription());
        logo.setImageBitmap(ad.getAdLogo());
        String url = null;
        // The picture is the first image in the list, or else the icon; if neither exists, null
        // goes to the loader.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            url = ad.getImageList().get(0).getImageUrl();
        } else if (ad.getIcon() != null) {
            url = ad.getIcon().getImageUrl();
        }
        ImageLoader.loadImage3(container.getContext(), url, image);
        container.addView(view);
        // Made visible again because hide sets the container to GONE.
        container.setVisibility(View.VISIBLE);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);
        // The banner view is both the click view and the creative-click view, and both callbacks
        // send the same click reports.
        ad.registerViewForInteraction(container, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View v, TTNativeAd clicked) {
                reportEvent((byte) 2, ad.getTitle());
                ConfigUtils.reportAdEvent(gameId, 7, 2);
            }

            @Override
            public void onAdCreativeClick(View v, TTNativeAd clicked) {
                reportEvent((byte) 2, ad.getTitle());
                ConfigUtils.reportAdEvent(gameId, 7, 2);
            }

            @Override
            public void onAdShow(TTNativeAd shown) {
                reportEvent((byte) 1, ad.getTitle());
                ConfigUtils.reportAdEvent(gameId, 7, 1);
            }
        });
        return true;
    }

    public void hide() {
        // The loaded ad is kept, so the next tryShow shows it again without a new load.
        showPending = false;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void release() {
        showPending = false;
        // After this, loadAd recreates the client, and setContainer is needed before anything can
        // show.
        adNative = null;
        loadedAd = null;
        container = null;
    }

    private void reportEvent(byte event, String title) {
        // Each report carries the game name, code id, ad title and the event byte passed in.
        new AdActionReport().reportAdAction(gameName, codeId, title, event, "原生banner", gameName, "banner", "穿山甲");
    }
}

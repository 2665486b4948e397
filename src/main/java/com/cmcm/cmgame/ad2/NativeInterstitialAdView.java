/*
 * Runs an in-game native interstitial drawn into a container that the caller supplies. It loads
 * native ads through the TTAdSdk, fills the container's image, icon, text and button views from
 * the head of a queue, and registers those views for clicks. A failed load is retried up to three
 * times. A successful load queues the ads and binds the first one at once. show makes the
 * container visible only when an ad is bound. hide and the close area make it invisible and
 * advance to the next queued ad, or request a new one when the queue is empty, so a fresh ad is
 * prepared after each dismissal. release drops the loader, slot and listener, and the next advance
 * rebuilds them through loadAd.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.AppConfig2;

import java.util.ArrayList;
import java.util.List;

public class NativeInterstitialAdView {

    /**
     * Must hold every view id looked up in initViews, because the constructor dereferences the
     * close area, the ad image and the logo without null checks.
     */
    private ViewGroup container;


    /**
     * Set to true only when showNextAd binds an ad. show reads it to decide whether the container
     * is displayed.
     */
    private boolean adLoaded = false;

    private String codeId;
    /**
     * initAdPriority adds a single default entry, so hasAds is true from construction on.
     */
    private List<String> adPriorities = new ArrayList<>();
    /**
     * Counts consecutive load failures. It is reset when a new request is issued and when an ad is
     * bound.
     */
    private int retryCount = 0;
    private AdSlot adSlot;
    private TTAdNative nativeAdLoader;
    private ImageView adImage;
    private ImageView logoView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button downloadButton;
    private Button detailButton;
    /**
     * Reset on every bind so that only the first show event of each bound ad is reported.
     */
    private boolean adShown = false;
    /**
     * FIFO queue of loaded ads. showNextAd binds index 0 and removes it.
     */
    private List<TTNativeAd> loadedAds = new ArrayList<>();
    private String gameName;
    /**
     * Kept in a field so retries and later requests reuse the same callback.
     */
    private TTAdNative.NativeAdListener nativeAdListener;
    private String reportId;

    public NativeInterstitialAdView(ViewGroup container) {
        this.container = container;
        LogFacade.debug("gamesdk_InterAD","mGameName - " + gameName);
        initAdPriority();
        initViews();
    }

    /**
     * tTPosId must not be null, because loadAd calls isEmpty on it. An empty id makes loading a
     * silent no-op.
     */
    public void loadAd(String tTPosId, String gameName, String reportId) {
        this.codeId = tTPosId;
        this.gameName = gameName;
        this.reportId = reportId;
        reloadAd();
    }
    boolean hasAds() {
        return adPriorities != null && !adPriorities.isEmpty();
    }


    private void initAdPriority() {
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            LogFacade.debug("gamesdk_InterAD","initAdPriority default ad：key_ad_tt");
        }
    }


    private void initViews() {

        adImage = container.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconView = container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = container.findViewById(R.id.cmgame_sdk_ad_title);
        descriptionView = container.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        logoView = container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);
        RelativeLayout closeBtnArea = container.findViewById(R.id.cmgame_sdk_close_button_area);
        // Works like hide: the container becomes INVISIBLE and keeps its layout space while the
        // next ad is bound or requested.
        closeBtnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.setVisibility(View.INVISIBLE);
                    showNextAd();
                }
            }
        });

        adjustLayout();
    }


    private void adjustLayout() {
        // The image height is 0.527 of the screen width; for example, 1080 px gives 569 px. The
        // logo's top margin is that height minus the pixel value of 30dp, which places the logo
        // 30dp above the image's bottom edge.
        int desiredHeight = (int) (DeviceUtils.getWidth(AppConfig2.getAppContext()) * 0.527);
        RelativeLayout.LayoutParams adImageLayoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        adImageLayoutParams.height = desiredHeight;
        adImage.setLayoutParams(adImageLayoutParams);
        int margin = (int) (desiredHeight - DeviceUtils.dip2px(AppConfig2.getAppContext(), 30));
        RelativeLayout.LayoutParams logoLP = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        logoLP.topMargin = margin;
        logoView.setLayoutParams(logoLP);
    }

    /**
     * Clears queued ads and drops the slot, so loadAd builds a new slot for the current codeId.
     */
    private void reloadAd() {
        loadedAds.clear();
        adSlot = null;
        loadAd();
    }
    private void loadAd() {
        if (codeId.isEmpty()) {
            return;
        }
        // Runs after every reloadAd because the slot was nulled there. If the loader cannot be
        // created, the slot is still built but no request is sent.
        if (nativeAdLoader == null || adSlot == null) {
            try {
                nativeAdLoader = TTAdSdk.getAdManager().createAdNative(AppConfig2.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-游戏内插屏", 0, e.getMessage());
            }
            // Requests one ad per load with a 720 by 380 accepted image size.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setAdCount(1)
                    .setUserID("user123")
                    .build();
            LogFacade.debug("gamesdk_InterAD","initAd mTTPosId: " + codeId);
        }

        // A new listener is built on each loadAd. Its retries reuse the same adSlot and this
        // listener through the field.
        nativeAdListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.debug("gamesdk_InterAD", "loadH5Interaction onError - code: " + code + " message: " + message);
                // Retry up to three times before reporting the failure
                if (retryCount < 3) {
                    // Starting from 0, errors at counts 0, 1 and 2 each trigger a retry. The
                    // fourth consecutive error reports the failure, so at most four requests are
                    // made.
                    retryCount++;
                    if (nativeAdLoader != null) {
                        nativeAdLoader.loadNativeAd(adSlot, nativeAdListener);
                    }
                } else {
                    retryCount = 0;
                    // Once retries are exhausted, adLoaded is false, so a later show() hides the
                    // container and reports the miss.
                    adLoaded = false;
                    reportEvent((byte) 21);
                    H5ErrorReport.reportError("onError-游戏内插屏", code, message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                if (ads != null && ads.size() > 0) {
                    // New ads are appended to the queue, and the head is bound at once whether or
                    // not the container is visible.
                    loadedAds.addAll(ads);
                    for (TTNativeAd ad : loadedAds) {
                        LogFacade.debug("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: " + codeId
                        + " size: " + ad.getTitle());
                    }
                    showNextAd();
                } else {
                    // An empty result gets no retry; the container stays unbound until the next
                    // advance.
                    adLoaded = false;
                }
            }
        };
        if (nativeAdLoader != null) {
            nativeAdLoader.loadNativeAd(adSlot, nativeAdListener);
        }
        // Resets after issuing the request and before any asynchronous callback arrives, so each
        // fresh load starts with the full retry budget.
        retryCount = 0;
    }

    /**
     * All six content views are registered as both click and creative-click targets, so either
     * callback reports a click.
     */
    private void bindNativeAd(TTNativeAd ad) {
        adShown = false;
        List<View> clickList = new ArrayList<>();
        clickList.add(adImage);
        clickList.add(downloadButton);
        clickList.add(detailButton);
        clickList.add(iconView);
        clickList.add(titleView);
        clickList.add(descriptionView);
        ad.registerViewForInteraction(
                container,
                clickList, clickList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        LogFacade.debug("gamesdk_InterAD", "onAdClicked");
                        String title = ad != null ? ad.getTitle() : "";
                        reportEvent((byte) 2, title);
                        ConfigUtils.reportAdEvent(reportId, 5, 2);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        LogFacade.debug("gamesdk_InterAD", "onAdCreativeClick");
                        String title = ad != null ? ad.getTitle() : "";
                        reportEvent((byte) 2, title);
                        ConfigUtils.reportAdEvent(reportId, 5, 2);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        String title = ad != null ? ad.getTitle() : "";
                        // Report only the first show of each bound ad
                        if (!adShown) {
                            adShown = true;
                            LogFacade.debug("gamesdk_InterAD", "onAdShow mTTPosId: " + codeId);
                            reportEvent((byte) 1, title);
                            ConfigUtils.reportAdEvent(reportId, 5, 1);
                        } else {
                            LogFacade.debug("gamesdk_InterAD", "onAdShow and not report");
                        }
                    }
                }
        );
    }

    private void reportEvent(byte event) {
        reportEvent(event, "");
    }

    private void reportEvent(byte event, String adTitle) {
        new AdActionReport().reportAdAction(
                gameName,
                codeId,
                adTitle,
                event,
                "游戏内插屏",
                gameName,
                "插屏",
                "穿山甲");
    }

    /**
     * Icon and main image are set only when their URLs are present; otherwise the previous ad's
     * images stay on screen. Exceptions are swallowed, so views may be only partly filled.
     * Interaction type 4 shows the download button; any other type shows the detail button.
     */
    private void fillAdViews(TTNativeAd ad) {
        if (ad == null) {
            return;
        }
        try {
            LogFacade.debug("gamesdk_InterAD", "bindTouTiaoAd mTTPosId: " + codeId);
            if (ad.getIcon() != null && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
                ImageLoader.loadImage3(AppConfig2.getAppContext(), ad.getIcon().getImageUrl(), iconView);
            }
            if (ad.getImageList() != null && ad.getImageList().size() > 0
                    && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.loadImage3(AppConfig2.getAppContext(), ad.getImageList().get(0).getImageUrl(), adImage);
            }
            descriptionView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());
            if (ad.getInteractionType() == 4) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an ad is currently bound. Otherwise the container is set to GONE and
     * a miss event is reported.
     */
    public boolean show(Activity activity) {
        if (hasAds()) {
            return showAd(activity);
        }
        return false;
    }
    private boolean showAd(Activity activity) {
        if (adLoaded) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            reportEvent((byte) 4);
        }
        return adLoaded;
    }

    /**
     * Returns true only if the container was visible; in that case it is hidden and the next ad is
     * bound or requested.
     */
    public boolean hide() {
        if (container == null) {
            return false;
        }
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
            showNextAd();
            return true;
        }
        return false;
    }

    /**
     * With an empty queue, adLoaded becomes false and a request is made. The stored loader, slot
     * and listener are reused when all three exist; otherwise loadAd rebuilds them. With a
     * non-empty queue, the head ad is filled, bound and dequeued. Exceptions are swallowed.
     */
    private void showNextAd() {
        try {
            if (loadedAds == null || loadedAds.size() <= 0) {
                adLoaded = false;
                if (nativeAdLoader != null && adSlot != null && nativeAdListener != null) {
                    nativeAdLoader.loadNativeAd(adSlot, nativeAdListener);
                    retryCount = 0;
                } else {
                    loadAd();
                }
                return;
            }
            adLoaded = true;
            TTNativeAd ad = loadedAds.get(0);
            fillAdViews(ad);
            bindNativeAd(ad);
            // Removed only after binding, so the queue holds only ads that have not been bound
            // yet.
            loadedAds.remove(ad);
            retryCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Leaves the queue, the views and adLoaded unchanged. A later advance with an empty queue
     * falls back to loadAd, which recreates the loader and slot.
     */
    public void release() {
        adSlot = null;
        nativeAdLoader = null;
        nativeAdListener = null;
    }
}

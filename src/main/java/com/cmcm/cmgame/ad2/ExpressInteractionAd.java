/*
 * Loads a template interstitial through TTAdNative and shows it over the activity on request.
 * loadAd builds or reuses an AdSlot, fetches one ad, binds the shared listener and starts
 * rendering. show() displays the stored ad; if none is stored, it marks a pending show and starts
 * a load, so onRenderSuccess can display the ad once it is ready. Each successful show requests
 * the next ad with the last code, page and game ids, and events are reported under pageId and
 * gameId.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

public class ExpressInteractionAd {
    private static final String TAG = "gamesdk_ExpressInterac";

    private Activity activity;

    private TTAdNative adNative;
    /**
     * Set by each successful load and kept until the next load replaces it; show() checks only
     * that it is non-null, not that rendering has finished.
     */
    private TTNativeExpressAd expressAd;
    private TTNativeExpressAd.AdInteractionListener interactionListener;
    private AdSlot adSlot;

    private String adId;
    private String pageId;
    private String gameId;

    /**
     * Only PREPARE changes behaviour: it tells onRenderSuccess that a show was asked for before
     * any ad was stored.
     */
    private int loadState = AD_SLOT_STATE_IDLE;//广告位加载状态

    private static final int AD_SLOT_STATE_IDLE = 3;//闲置状态
    private static final int AD_SLOT_STATE_PREPARE = 2;//等待填充
    private static final int AD_SLOT_STATE_LOADED = 1;//已填充


    public ExpressInteractionAd(Activity activity) {
        this.activity = activity;
    }


    private void reloadAd() {
        loadAd(adId, pageId, gameId);
    }

    public void loadAd(String codeId, String pageId, String gameId) {
        if (TextUtils.isEmpty(codeId)) {
            LogFacade.debug(TAG, "loadInteraction codeId is empty");
            return;
        }
        LogFacade.debug(TAG, "loadInteraction ADId:" + codeId);
        // Width 320 and height 0 are used unless AdIdConfig provides an interstitial size.
        float height = 0;
        float width = 320;
        if (AdIdConfig.getExpressInteractionSize() != null) {
            height = AdIdConfig.getExpressInteractionSize().getHeight();
            width = AdIdConfig.getExpressInteractionSize().getWidth();
        }
        // adSlot is null on the first call, so equals never runs on the null adId. Afterwards the
        // slot is rebuilt only for a different code id.
        if (adSlot == null || !adId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId).setExpressViewAcceptedSize(width, height)
                    // 设置图片宽度和高度
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        adId = codeId;
        this.pageId = pageId;
        this.gameId = gameId;
        // A failed creation is reported and the request abandoned; the next call retries.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-模板插屏", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.debug(TAG, "loadInteraction  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5ErrorReport.reportError("onError-模板插屏", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.isEmpty()) {
                    return;
                }
                LogFacade.debug(TAG, "loadInteraction load success express : " + ads.size());
                // The ad is stored before rendering starts, so it is already non-null while render
                // runs.
                expressAd = ads.get(0);
                bindAd(expressAd);
                // Rendering happens after binding so that onRenderSuccess and onRenderFail reach
                // the listener.
                expressAd.render();
                ads.clear();
            }
        });

    }


    /**
     * 继续绑定新的广告
     */
    private void bindAd(TTNativeExpressAd ad) {
        // One listener instance serves every ad. Its callbacks read gameId, pageId and adId at the
        // moment they fire.
        if (ad == null) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    /**
     * 模板插屏互动
     */
    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                LogFacade.debug(TAG, "onAdDismiss");
                // Dismissal is reported to ConfigUtils only; AdActionReport gets no event for it.
                ConfigUtils.reportAdEvent(gameId, 8, 3);
            }

            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(gameId, 8, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(gameId, 8, 1);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                LogFacade.debug(TAG, "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Only a show requested while no ad existed is fulfilled here. A preloaded ad that
                // renders after a successful show waits for the next show().
                if (loadState == AD_SLOT_STATE_PREPARE) {
                    showAd(activity);
                }
            }

        };
    }


    /**
     * Returns true when an ad was shown. Returns false when none was stored (a load then starts)
     * or when showing threw.
     */
    public boolean show() {
        return showAd(activity);
    }

    /**
     * 显示广告
     */
    private boolean showAd(Activity activity) {
        LogFacade.debug(TAG, "bindAd");
        if (expressAd == null) {
            loadState = AD_SLOT_STATE_PREPARE;
            reloadAd();
            return false;
        }
        try {
            // LOADED is set before reloadAd so that the preloaded ad's render does not trigger a
            // show on its own.
            loadState = AD_SLOT_STATE_LOADED;
            expressAd.showInteractionExpressAd(activity);
            reloadAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the activity, listener and loader; the stored ad and slot stay.
     */
    public void release() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    /**
     * pageId fills both the first and sixth report fields.
     */
    private void reportEvent(byte event) {
        AdActionReport report = new AdActionReport();
        report.reportAdAction(pageId, adId, "", event,
                "模板插屏", pageId, "模板插屏", "穿山甲");
    }
}

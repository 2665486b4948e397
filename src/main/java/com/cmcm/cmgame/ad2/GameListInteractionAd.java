/*
 * Loads a template interstitial for the game list and shows it as soon as it renders; there is no
 * separate show step. loadAd builds or reuses the AdSlot, fetches one ad and starts rendering. The
 * shared listener's onRenderSuccess then calls showAd, and onAdShow runs the optional AdTask after
 * reporting. Show, click, render-fail and load-error events go to AdActionReport under pageId, and
 * show and click go to ConfigUtils under gameId.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.ad.AdTask;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

public class GameListInteractionAd {
    private static final String TAG = "gamesdk_GL_EI_AD";

    private Activity activity;

    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private TTNativeExpressAd.ExpressAdInteractionListener listener;
    private AdSlot adSlot;

    private String adId;
    /**
     * pageId and gameId keep their initial values; no method here assigns them.
     */
    private String pageId = "";
    private String gameId = "";

    /**
     * Optional; executed each time an ad is shown, after the show has been reported.
     */
    private AdTask callback;

    public GameListInteractionAd(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(AdTask callback) {
        this.callback = callback;
    }


    public void loadAd(String codeId) {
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
        // adSlot is null on the first call, which keeps equals from running on the null adId.
        // Later calls rebuild the slot only when the code id differs.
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
        // A failed creation is reported and the request dropped; the next loadAd retries.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-游戏列表模板插屏", 0, e.getMessage());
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
                H5ErrorReport.reportError("onError-游戏列表模板插屏", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.isEmpty()) {
                    return;
                }
                LogFacade.debug(TAG, "loadInteraction load success express : " + ads.size());
                // The ad is stored before render so that showAd, called from onRenderSuccess,
                // finds it.
                expressAd = ads.get(0);
                bindAd(expressAd);
                expressAd.render();
                ads.clear();
            }
        });

    }


    /**
     * 继续绑定新的广告
     */
    private void bindAd(TTNativeExpressAd ad) {
        if (ad == null) {
            return;
        }
        // The listener is created once and reused for every later ad until release clears it.
        if (listener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(listener);
    }

    /**
     * 模板插屏互动
     */
    private void createInteractionListener() {
        // ExpressAdInteractionListener has no dismiss callback, so closing the ad reports nothing
        // here.
        listener = new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(gameId, 10, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(gameId, 10, 1);
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                LogFacade.debug(TAG, "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Every successful render shows the ad at once, with no pending-state check.
                showAd();
            }

        };
    }

    /**
     * 显示广告
     */
    private boolean showAd() {
        LogFacade.debug(TAG, "bindAd");
        // Returns false when no ad is stored or when showing throws; both callers ignore the
        // result.
        if (expressAd == null) {
            return false;
        }
        try {
            expressAd.showInteractionExpressAd(activity);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears the activity, listener and loader; expressAd, adSlot and callback are kept.
     */
    public void release() {
        activity = null;
        listener = null;
        adNative = null;
    }

    /**
     * pageId fills both the first and sixth report fields.
     */
    private void reportEvent(byte event) {
        AdActionReport report = new AdActionReport();
        report.reportAdAction(pageId, adId, "", event,
                "游戏列表模板插屏", pageId, "模板插屏", "穿山甲");
    }
}

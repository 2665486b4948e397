/*
 * Loads one template interstitial ad for a code id through the TTAdSdk, renders it and shows it
 * over the game activity once rendering succeeds. loadInteraction builds or reuses the AdSlot,
 * creates the AdTTNative on first use and starts an asynchronous load. The load listener keeps the
 * first ad, binds the shared interaction listener to it and calls render. onRenderSuccess then
 * calls showAd, which skips display while the activity's quit dialog is up. Show, click,
 * load-error and render-fail events are reported, and onAdShow runs the callback set through
 * setCallback.
 */
package com.cmcm.cmgame.ad2;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.activity.BaseH5GameActivity;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

public class InteractionExpressAdLoader {
    private BaseH5GameActivity activity;
    private TTNativeExpressAd expressAd;
    private TTAdNative adNative;
    private TTNativeExpressAd.AdInteractionListener interactionListener;
    private AdSlot adSlot;
    /**
     * Optional task that runs each time a bound ad reports a show.
     */
    private com.cmcm.cmgame.ad.AdTask callback;
    /**
     * Code id of the latest loadInteraction call. It decides whether the slot is rebuilt and is
     * sent with every report.
     */
    private String codeId;
    private String gameName = "";
    private String gameId = "";

    public InteractionExpressAdLoader(BaseH5GameActivity activity) {
        this.activity = activity;
    }

    public void setCallback(com.cmcm.cmgame.ad.AdTask callback) {
        this.callback = callback;
    }

    /**
     * Returns without doing anything when codeId is null or empty. Otherwise each call starts a
     * new SDK request whose result arrives later in the anonymous listener.
     */
    public void loadInteraction(String codeId) {
        if (TextUtils.isEmpty(codeId)) {
            LogFacade.debug("gamesdk_gload_AD", "loadInteraction codeId is empty");
            return;
        }
        LogFacade.debug("gamesdk_gload_AD", "loadInteraction ADId:" + codeId);

        // These defaults apply only when no configured size exists, giving an accepted express
        // size of 320 by 0.
        float width = 320;
        float height = 0;
        if (AdIdConfig.getExpressAdSize() != null) {
            height = AdIdConfig.getExpressAdSize().getHeight();
            width = AdIdConfig.getExpressAdSize().getWidth();
        }

        // Rebuild the slot only when the code id changes
        if (adSlot == null || !this.codeId.equals(codeId)) {
            // On the first call adSlot is null, so the comparison with the still-null codeId field
            // is skipped. Size changes in the configuration are not picked up while the code id
            // stays the same.
            adSlot = new AdSlot.Builder().setCodeId(codeId)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1).build();
        }
        // Stored after the comparison so the next call compares against this id; reports fired
        // later also read it.
        this.codeId = codeId;

        // The loader is created once and reused. If creation throws, the error is reported and no
        // load is made, and the next call tries to create it again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-游戏加载模板插屏", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.debug("gamesdk_gload_AD", "loadInteraction  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5ErrorReport.reportError("onError-游戏加载模板插屏", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used and the list is then cleared. Display waits for the
                // render result in onRenderSuccess.
                if (!ads.isEmpty()) {
                    LogFacade.debug("gamesdk_gload_AD", "loadInteraction load success express : " + ads.size());
                    expressAd = ads.get(0);
                    bindExpressAd(expressAd);
                    expressAd.render();
                    ads.clear();
                }
            }
        });
    }

    private void bindExpressAd(TTNativeExpressAd ad) {
        if (ad == null) return;
        // One listener is created lazily and shared by every ad loaded later, so its reports read
        // the current field values.
        if (interactionListener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                LogFacade.debug("gamesdk_gload_AD", "onAdDismiss");
                ConfigUtils.reportAdEvent(gameId, 11, 3);
            }

            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(gameId, 11, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(gameId, 11, 1);

                // Runs on every show event, not just the first one.
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                LogFacade.debug("gamesdk_gload_AD", "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The boolean result of showAd is not used here.
                showAd();
            }
        };
    }

    /**
     * Returns true even when the quit dialog blocks display. Returns false when no ad has been
     * loaded or when showing throws.
     */
    private boolean showAd() {
        LogFacade.debug("gamesdk_gload_AD", "bindAd");
        if (expressAd == null) return false;
        try {
            // Do not cover the quit dialog with the ad
            if (activity.isQuitDialogShowing()) {
                LogFacade.debug("gamesdk_gload_AD", "isQuitDialogIsShowing");
            } else {
                LogFacade.debug("gamesdk_gload_AD", "showGameLooading_EIAD");
                expressAd.showInteractionExpressAd(activity);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every report carries the code id from the most recent loadInteraction call.
     */
    private void reportEvent(byte event) {
        new AdActionReport().reportAdAction(
                gameName,
                codeId,
                "",
                event,
                "游戏加载模板插屏",
                gameName,
                "模板插屏",
                "穿山甲");
    }
}

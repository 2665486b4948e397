/*
 * Keeps at most one full-screen video ad cached and plays it on request. The loading and hasAd
 * flags gate loadAd, so no request starts while one is in flight or while an ad is cached. showAd
 * plays the cached ad and clears hasAd, and closing the video triggers the next load. Playback
 * callbacks report to AdActionReport and ConfigUtils and forward selected moments to the
 * AdCallback given at show time; rewardMode, also set at show time, picks the slot name used in
 * reports.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.AppConfig2;

public class FullScreenVideoAd {
    private static final String TAG = "gamesdk_FullScreen";

    private Activity activity; // 广告加载上下文
    private AdSlot adSlot; // 广告位参数
    private TTAdNative adNative; // 广告加载出口
    private TTFullScreenVideoAd fullScreenAd = null; // 广告实体

    private String adId = "";// 广告位ID
    private String pageId = "";
    private String gameId;

    /**
     * True from the start of a request until onError or onFullScreenVideoAdLoad clears it.
     */
    private boolean loading = false; // 正在请求广告
    /**
     * True while a loaded ad waits to be shown; cleared by showing it, by a load error or by a
     * null load result.
     */
    private boolean hasAd = false; // 已缓存广告
    /**
     * Set by showAd and read when reporting, to choose between the two slot names.
     */
    private boolean rewardMode = false;
    /**
     * Reset on each onAdShow, so the first bar click of each showing can be told apart from later
     * ones.
     */
    private boolean barClicked = false;

    private AdCallback callback;

    public FullScreenVideoAd(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(String fullScreenAdId, String pageId, String gameId) {
        // 不满足请求条件
        if (!canLoad()) {
            LogFacade.debug(TAG, "loadAd not need to load Ad and mLoading: " + loading
                    + " mHasAd: " + hasAd);
            return;
        }

        // The id must be non-null; an empty one returns before any loader or slot work.
        if (fullScreenAdId.isEmpty()) {
            return;
        }

        if (adNative == null) {
            try {
                // The loader is built from the application context, so it does not depend on the
                // activity field.
                adNative = TTAdSdk.getAdManager().createAdNative(AppConfig2.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                H5ErrorReport.reportError("createAdNative-全屏视频补量", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        // Built on the first call and rebuilt only when the ad id changes.
        if (adSlot == null || !adId.equals(fullScreenAdId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(fullScreenAdId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .setExpressViewAcceptedSize(500f, 500f)
                    .build();
        }

        LogFacade.debug(TAG, "loadAd mFullScreenAdID: " + fullScreenAdId);
        adId = fullScreenAdId;
        this.pageId = pageId;
        this.gameId = gameId;


        // 可以进行请求
        loading = true;
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogFacade.error(TAG, "loadAd onError mFullScreenAdID: " + adId
                        + " code: " + code + " message: " + message);
                reportEvent((byte) 21);
                H5ErrorReport.reportError("onError-" + (rewardMode ? "全屏视频补量" : "游戏内全屏视频"), code, message);

                // 请求完成，下次再次请求以获得广告
                loading = false;
                // Clearing both flags lets the next loadAd or showAd retry the request.
                hasAd = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogFacade.debug(TAG, "FullVideoAd loaded");
                // 请求完成，下次再次请求以获得广告
                loading = false;

                if (ttFullScreenVideoAd == null) {
                    hasAd = false;
                    return;
                }

                hasAd = true;
                fullScreenAd = ttFullScreenVideoAd;
                // A new listener is created per loaded ad. Its callbacks read callback, adId,
                // pageId and gameId when they fire, so they follow the latest showAd and loadAd.
                fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    boolean videoCompleted = false;

                    @Override
                    public void onAdShow() {
                        // 展示回调
                        videoCompleted = false;
                        barClicked = false;

                        LogFacade.debug(TAG, "FullVideoAd show");
                        reportEvent((byte) 1);
                        ConfigUtils.reportAdEvent(gameId, 4, 1);

                        if (callback != null) {
                            callback.showBannerAd();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // 点击回调
                        LogFacade.debug(TAG, "FullVideoAd bar click");
                                // Example: two bar clicks in one showing report 5, 2, 2; event 5
                                // is sent only for the first click.
                                if (!barClicked) {
                            reportEvent((byte) 5);
                        }

                        barClicked = true;
                        reportEvent((byte) 2);
                        ConfigUtils.reportAdEvent(gameId, 4, 2);

                        if (callback != null) {
                            callback.showInteractionAd();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        // 关闭回调
                        LogFacade.debug(TAG, "FullVideoAd close");
                        // On close, the callback is asked to load a reward ad and then the next
                        // video is preloaded. That load passes canLoad because showAd already
                        // cleared hasAd.
                        reportEvent((byte) 20);
                        ConfigUtils.reportAdEvent(gameId, 4, 3);


                        if (callback != null) {
                            callback.loadRewardAd();
                        }

                        // 播放结束，加载下一条
                        loadAd(adId, pageId, gameId);
                    }

                    @Override
                    public void onVideoComplete() {
                        // 视频播放完成回调
                        videoCompleted = true;

                        LogFacade.debug(TAG, "FullVideoAd complete");
                        reportEvent((byte) 22);

                        if (callback != null) {
                            callback.loadBannerAd();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // 跳过视频回调
                        LogFacade.debug(TAG, "FullVideoAd skipped");

                        reportEvent((byte) 25);
                        ConfigUtils.reportAdEvent(gameId, 4, 4);

                        if (callback != null) {
                            callback.loadInteractionAd();
                        }
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                LogFacade.debug(TAG, "FullVideoAd video cached");
            }
        });
    }

    private void reportEvent(byte event) {
        String slot = "游戏内全屏视频";
        if (rewardMode) {
            slot = "全屏视频补量";
        }
        AdActionReport report = new AdActionReport();
        report.reportAdAction(
                "key_ad_tt",
                adId,
                pageId,
                event,
                slot,
                pageId,
                "全屏视频",
                "穿山甲"
        );
    }

    /**
     * Returns true when a cached ad starts playing. The callback and rewardMode are stored first
     * so they apply to this showing and its reports.
     */
    public boolean showAd(boolean rewardMode, AdCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            this.callback.setAdPosition("穿山甲");
        }

        this.rewardMode = rewardMode;

        // Only fullScreenAd and activity are checked here. Clearing hasAd right after playback
        // starts lets the loadAd in onAdClose pass canLoad.
        if (fullScreenAd != null && activity != null) {
            fullScreenAd.showFullScreenVideoAd(activity);
            // 清除缓存标志
            hasAd = false;
            return true;
        } else {
            // With nothing to play, event 4 is reported and a load is requested; canLoad can still
            // skip that load if a request is already running.
            reportEvent((byte) 4);
            loadAd(adId, pageId, gameId);
        }

        return false;
    }

    /**
     * True only when no request is running and no ad is cached.
     */
    private boolean canLoad() {
        return loading == false && hasAd == false;
    }

    /**
     * The loading and hasAd flags are left as they are, so canLoad keeps its last answer.
     */
    public void release() {
        activity = null;
        adSlot = null;
        adNative = null;
        fullScreenAd = null;
    }
}

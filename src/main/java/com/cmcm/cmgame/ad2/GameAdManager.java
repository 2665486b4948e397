/*
 * Drives reward video, banner, interaction and full-screen ads for one game activity. init
 * resolves ad ids and config, creates the SDK loader and builds one reward listener; loadRewardAd
 * caches a reward ad that showRewardAd plays, and when it closes the listener drops it and loads
 * the next one. Banner, interaction and full-screen ads are each created lazily on first load and
 * reused; the show methods fall back to starting a load when nothing exists yet. Nearly every
 * entry point returns early once the activity is null, destroyed or finishing, which is also the
 * state release leaves behind.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.NativeBannerAd;
import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.RandomUtils;
import com.cmcm.cmgame.utils.X5Helper;

public class GameAdManager {
    private Activity activity;
    private String gameName;
    private String gameId;
    private TTAdNative adNative;

    private ViewGroup interactionContainer;

    private NativeInterstitialAdView interactionAd;

    /**
     * Express interaction ad, used only when an express interaction id exists and isX5ShowAd is
     * true; showTrulyInteractionAd tries it before the native interstitial.
     */
    private ExpressInteractionAd trulyInteractionAd;
    /**
     * Percent chance of trying the interaction ad before the full-screen ad; 100 or more means
     * interaction only, 0 or less means full-screen only.
     */
    private int interactionProbability;
    private String expressInteractionId;

    private String rewardVideoId;
    private String fullScreenId;

    /**
     * Built once in init and attached to every reward ad that finishes loading, so its flags carry
     * over between ads.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;
    /**
     * Built from rewardVideoId on the first load and reused by every later load.
     */
    private AdSlot adSlot;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Set by each showRewardAd call; the reward listener and the full-screen fallback callback
     * forward events to whatever it holds at that moment.
     */
    private AdCallback adStateListener;

    private ViewGroup bannerContainer;
    /**
     * A value of 1 enables the native banner; the default is 1.
     */
    private int showNativeBanner;
    private NativeBannerAd nativeBannerAd;
    /**
     * A value of 1 enables the express banner, though isX5ShowAd alone also enables it in
     * loadBannerAd.
     */
    private int showExpressBanner;
    private ExpressBannerAd expressBannerAd;

    private FullScreenVideoAd fullScreenAd;
    private boolean isX5ShowAd = false;

    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup iaContainer) {
        init(activity, gameInfo, bannerContainer, iaContainer);
    }

    /**
     * Ids and containers are stored before the activity check, so with a dead activity the ids are
     * set but config values, adNative and the reward listener stay unset.
     */
    private void init(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer, ViewGroup iaContainer) {
        this.activity = activity;
        gameName = gameInfo.getName();
        gameId = gameInfo.getGameId();
        loadAdIds(gameInfo);
        this.bannerContainer = bannerContainer;
        this.interactionContainer = iaContainer;

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "initAd error activity is null");
            return;
        }

        interactionProbability = ConfigUtils.getValue(gameId, "interaction_ad_probability", 0, int.class);
        showNativeBanner = ConfigUtils.getValue(gameId, "show_native_banner", 1, int.class);
        showExpressBanner = ConfigUtils.getValue(gameId, "show_express_banner", 1, int.class);
        isX5ShowAd = X5Helper.getMX5InitSuccess() && ConfigUtils.getValue(gameId, "isx5showad", true, boolean.class);

        LogFacade.info("gamesdk_TTGameAd", "initAd" + " gameId: " + gameId + " mInteractionAdProbability: "
            + interactionProbability + " mShowNativeBanner: " + showNativeBanner + " mShowExpressBanner: "
            + showExpressBanner + " mIsX5ShowAD\uff1a" + isX5ShowAd);

        try {
            // If the SDK throws, adNative stays null and loadRewardAd later logs and returns
            // without loading.
            adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
        } catch (Exception e) {
            e.printStackTrace();
            H5ErrorReport.reportError("createAdNative-\u6e38\u620f\u6fc0\u52b1\u89c6\u9891", 0, e.getMessage());
        }
        // Guards against loadAdIds having left an empty id; both paths read the same global id.
        if (TextUtils.isEmpty(rewardVideoId)) {
            rewardVideoId = AdIdConfig.getRewardVideoId();
        }

        // Without a reward id no listener is built, which matches loadRewardAd refusing to load in
        // that case.
        if (!TextUtils.isEmpty(rewardVideoId) && rewardInteractionListener == null) {
            rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                // Per-show flags that live across shows; onAdShow resets both so each showing
                // starts clean.
                boolean videoCompleted = false;
                boolean barClicked = false;

                @Override
                public void onAdShow() {
                    videoCompleted = false;
                    barClicked = false;
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);

                    reportAdEvent((byte) 1);

                    if (adStateListener != null) {
                        adStateListener.showBannerAd();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    // barClicked resets only in onAdShow, so the extra event fires once per
                    // showing however often the bar is tapped.
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd onAdVideoBarClick");
                    // only the first bar click is reported separately
                    if (!barClicked) {
                        reportAdEvent((byte) 5);
                    }
                    barClicked = true;
                    reportAdEvent((byte) 2);
                    if (adStateListener != null) {
                        adStateListener.showInteractionAd();
                    }
                }

                @Override
                public void onAdClose() {
                    // The flag comes from H5GameActivity and is cleared right after being read, so
                    // it affects only this one close.
                    boolean clearTTRewardFlag = false;
                    if (GameAdManager.this.activity instanceof H5GameActivity && ((H5GameActivity)GameAdManager.this.activity).isClearTTRewardFlag()) {
                        clearTTRewardFlag = true;
                    }
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd onAdClose clearTTRewardFlag: " + clearTTRewardFlag);

                    if (clearTTRewardFlag) {
                        ((H5GameActivity)GameAdManager.this.activity).setClearTTRewardFlag(false);
                        reportAdEvent((byte) 29);

                        if (adStateListener != null) {
                            adStateListener.loadRewardAd();
                        }
                    } else {
                        reportAdEvent((byte) 20);
                        if (adStateListener != null) {
                            adStateListener.loadRewardAd();
                        }

                        // videoCompleted is set by onVideoComplete or onRewardVerify; if neither
                        // fired before the close, an extra event is reported and the caller is
                        // asked to load a banner.
                        if (!videoCompleted) {
                            reportAdEvent((byte) 27);
                            if (adStateListener != null) {
                                adStateListener.loadBannerAd();
                            }
                        }
                    }

                    // The spent ad is detached and dropped so isAdReady turns false and
                    // showRewardAd takes its no-ad path until the next load callback stores a
                    // fresh ad.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.setRewardAdInteractionListener(null);
                        rewardVideoAd = null;
                    }
                    // preload the next reward video
                    loadRewardAd();
                }

                @Override
                public void onVideoComplete() {
                    videoCompleted = true;
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoComplete");
                    reportAdEvent((byte) 22);
                    if (adStateListener != null) {
                        adStateListener.loadBannerAd();
                    }
                }

                @Override
                public void onVideoError() {
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoError");
                    reportAdEvent((byte) 26);
                    if (adStateListener != null) {
                        adStateListener.destroyBannerAd();
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // Counts as completion whatever rewardVerify says, so a close after this skips
                    // the not-completed branch.
                    videoCompleted = true;
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd onRewardVerify verify: " + rewardVerify
                        + " amount: " + rewardAmount + " name: " + rewardName);
                    reportAdEvent((byte) 23);
                }

                @Override
                public void onSkippedVideo() {
                    LogFacade.debug("gamesdk_TTGameAd", "rewardVideoAd has onSkippedVideo");
                    reportAdEvent((byte) 25);
                    if (adStateListener != null) {
                        adStateListener.loadInteractionAd();
                    }
                }
            };
        }
    }

    /**
     * Takes the ad ids from the game's H5 extension, falling back to the global ids.
     */
    private void loadAdIds(GameInfo gameInfo) {
        // With no game info, all three ids come from the global AdIdConfig values.
        if (gameInfo == null) {
            rewardVideoId = AdIdConfig.getRewardVideoId();
            fullScreenId = AdIdConfig.getFullVideoId();
            expressInteractionId = AdIdConfig.getExpressInteractionId();
            return;
        }

        // For each id the per-game value from the H5 extension wins when non-empty; a null
        // extension, null id or empty string falls back to the global value.
        String id = null;
        if (gameInfo.getH5Extend() != null) {
            id = gameInfo.getH5Extend().getRewardVideoID();
        }
        if (TextUtils.isEmpty(id)) {
            rewardVideoId = AdIdConfig.getRewardVideoId();
        } else {
            rewardVideoId = id;
        }

        String id2 = null;
        if (gameInfo.getH5Extend() != null) {
            id2 = gameInfo.getH5Extend().getFullVideoID();
        }
        if (TextUtils.isEmpty(id2)) {
            fullScreenId = AdIdConfig.getFullVideoId();
        } else {
            fullScreenId = id2;
        }

        String id3 = null;
        if (gameInfo.getH5Extend() != null) {
            id3 = gameInfo.getH5Extend().getExpressInteractionID();
        }
        if (TextUtils.isEmpty(id3)) {
            expressInteractionId = AdIdConfig.getExpressInteractionId();
        } else {
            expressInteractionId = id3;
        }
    }

    public void loadRewardAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "loadRewardAd activity destroyed");
            return;
        }

        LogFacade.debug("gamesdk_TTGameAd", "loadRewardAd mRewardVideoADId: " + rewardVideoId);
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportAdEvent((byte) 28);
            return;
        }

        // Fixed request parameters: reward amount 1, orientation value 1, and empty user id and
        // media extra.
        if (adSlot == null) {
            LogFacade.debug("gamesdk_TTGameAd", "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
            adSlot = new AdSlot.Builder()
                .setCodeId(rewardVideoId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("\u589e\u52a0\u73a9\u6e38\u620f\u6b21\u6570")
                .setRewardAmount(1)
                .setUserID("")
                .setMediaExtra("")
                .setOrientation(1)
                .setExpressViewAcceptedSize(500,500)
                .build();
        }

        if (adNative == null) {
            LogFacade.error("gamesdk_TTGameAd", "loadRewardAd init mTTAdNative is null");
            return;
        }
        // Loading is asynchronous; rewardVideoAd stays null until onRewardVideoAdLoad runs.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // When the replace_rewardvideo switch is on, a full-screen ad is preloaded so
                // showRewardAd has a fallback; exceptions from that are logged rather than thrown
                // back into the SDK callback.
                LogFacade.error("gamesdk_TTGameAd", "loadRewardAd onError code: " + code + " message: " + message);
                reportAdEvent((byte) 21);
                H5ErrorReport.reportError("onError-\u6e38\u620f\u6fc0\u52b1\u89c6\u9891", code, message);

                try {
                    if (ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class)) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    LogFacade.error("gamesdk_TTGameAd", "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                LogFacade.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                LogFacade.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoAdLoad");
                // Replaces any earlier cached ad, and attaching the shared listener here routes
                // this ad's show events through it.
                GameAdManager.this.rewardVideoAd = rewardVideoAd;
                GameAdManager.this.rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            }
        });
    }

    /**
     * Returns true only when a cached reward ad exists and is played; the no-ad path returns false
     * even when a full-screen fallback was shown.
     */
    public boolean showRewardAd(AdCallback adStateListener) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "showTTRewardAd activity destroyed");
            return false;
        }

        GameAdManager.this.adStateListener = adStateListener;
        if (GameAdManager.this.adStateListener != null) {
            GameAdManager.this.adStateListener.setAdPosition("\u7a7f\u5c71\u7532");
        }
        if (rewardVideoAd == null) {
            // no reward video ready: optionally fall back to a full-screen video
            boolean replaceRewardADSwitch = ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class);
            boolean showFullScreenAdRes = false;
            if (replaceRewardADSwitch) {
                // The wrapper forwards each event to the current adStateListener at call time; its
                // own setAdPosition only stores the value locally.
                showFullScreenAdRes = showFullScreenAd(true, new AdCallback() {

                    private String adPosition;

                    @Override
                    public void setAdPosition(String adPosition) {
                        this.adPosition = adPosition;
                    }
                    @Override
                    public void loadRewardAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.loadRewardAd();
                        }
                    }
                    @Override
                    public void loadBannerAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.loadBannerAd();
                        }
                    }
                    @Override
                    public void showBannerAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.showBannerAd();
                        }
                    }
                    @Override
                    public void destroyBannerAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.destroyBannerAd();
                        }
                    }
                    @Override
                    public void loadInteractionAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.loadInteractionAd();
                        }
                    }
                    @Override
                    public void showInteractionAd() {
                        if (GameAdManager.this.adStateListener != null) {
                            GameAdManager.this.adStateListener.showInteractionAd();
                        }
                    }
                });
            }
            // The toast appears when the switch is off or the full-screen ad could not be shown.
            if (!showFullScreenAdRes) {
                Toast.makeText(activity, "\u6682\u65e0\u5e7f\u544a", Toast.LENGTH_LONG).show();
            }

            LogFacade.info("gamesdk_TTGameAd", "showTTRewardAd replaceRewardADSwitch: " + replaceRewardADSwitch
                + " showFullScreenAdRes: " + showFullScreenAdRes);
            reportAdEvent((byte) 4);

            // Starts a reload so a later call can find a ready ad.
            loadRewardAd();
            return false;
        } else {
            rewardVideoAd.showRewardVideoAd(activity);

            return true;
        }
    }

    public void loadBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        // the express banner takes precedence over the native banner
        String expressBannerId = AdIdConfig.getExpressBannerId();
        // The express banner is chosen when its id is non-empty and either showExpressBanner is 1
        // or isX5ShowAd is true; for example, showExpressBanner 0 with isX5ShowAd true still picks
        // express, and the return means the native banner is not loaded.
        if (!TextUtils.isEmpty(expressBannerId) && (showExpressBanner == 1 || isX5ShowAd)) {
            if (expressBannerAd == null) {
                expressBannerAd = new ExpressBannerAd(activity);
                expressBannerAd.setContainer(bannerContainer);
            }
            expressBannerAd.loadAd(expressBannerId, gameName, gameId);
            return;
        }

        String bannerId = AdIdConfig.getBannerId();
        if (!TextUtils.isEmpty(bannerId) && showNativeBanner == 1) {
            if (nativeBannerAd == null) {
                nativeBannerAd = new NativeBannerAd();
                nativeBannerAd.setContainer(bannerContainer);
            }
            nativeBannerAd.loadAd(bannerId, gameName, gameId);
        }
    }

    /**
     * Prefers an existing express banner; when neither banner object exists it starts a load and
     * returns false, so the first call usually fails.
     */
    public boolean showBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "showBannerAd activity destroyed");
            return false;
        }

        if (expressBannerAd != null) {
            return expressBannerAd.tryShow();
        }

        if (nativeBannerAd != null) {
            return nativeBannerAd.tryShow();
        }

        loadBannerAd();
        return false;
    }

    public void hideBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "hideBannerAd activity destroyed");
            return;
        }

        if (expressBannerAd != null) {
            expressBannerAd.hide();
        } else if (nativeBannerAd != null) {
            nativeBannerAd.hide();
        } else {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Loads the interaction ad, the full-screen ad, or both, depending on the interaction probability.
     */
    public void showInteractionAd() {
        // Only loads, never shows; with a probability of 30, both kinds are loaded so
        // showInteractionAdOrFullScreen can use either one.
        if (interactionProbability >= 100) {
            loadInteractionAd();
        } else if (interactionProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadInteractionAd();
            loadFullScreenAd();
        }
    }

    /**
     * Shows either the interaction ad or the full-screen ad; the interaction probability is the
     * percentage chance of trying the interaction ad first. The other one is the fallback.
     */
    public boolean showInteractionAdOrFullScreen() {
        if (interactionProbability >= 100) {
            return showTrulyInteractionAd();
        } else if (interactionProbability <= 0) {
            return showFullScreenAdDefault();
        } else {
            // The random draw picks which kind goes first and the other is the fallback; with
            // probability 30, a draw of 12 tries interaction then full-screen, and a draw of 70
            // tries full-screen then interaction.
            if (RandomUtils.nextInt(100) <= interactionProbability) {
                if (showTrulyInteractionAd()) {
                    return true;
                } else {
                    return showFullScreenAdDefault();
                }
            } else {
                if (showFullScreenAdDefault()) {
                    return true;
                } else {
                    return showTrulyInteractionAd();
                }
            }
        }
    }

    /**
     * Returns true when a load was started; on the native path a load exception is only printed
     * and true is still returned.
     */
    private boolean loadInteractionAd() {
        LogFacade.debug("gamesdk_TTGameAd", "loadInteractionAd");

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "loadRealInteractionAd activity destroyed");
            return false;
        }

        if (!TextUtils.isEmpty(expressInteractionId) && isX5ShowAd) {
            if (trulyInteractionAd == null) {
                trulyInteractionAd = new ExpressInteractionAd(activity);
            }
            trulyInteractionAd.loadAd(expressInteractionId, gameName, gameId);
            return true;
        } else {
            // The native interstitial needs a container and a global interaction id; without
            // either nothing is loaded and false is returned.
            if (interactionContainer == null) {
                LogFacade.info("gamesdk_TTGameAd", "loadInteractionAd error mInteractionAdContainer is null");
                return false;
            }

            String interactionAdId = AdIdConfig.getInteractionId();
            if (TextUtils.isEmpty(interactionAdId)) {
                return false;
            }
            if (interactionAd == null) {
                interactionAd = new NativeInterstitialAdView(interactionContainer);
            }
            try {
                interactionAd.loadAd(interactionAdId, gameName, gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private boolean showTrulyInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "showRealInteractionAd activity destroyed");
            return false;
        }

        // The express ad returns true right after show without checking a result, while the native
        // ad returns its own show result.
        if (trulyInteractionAd != null) {
            trulyInteractionAd.show();
            return true;
        }

        if (interactionAd != null) {
            return interactionAd.show(activity);
        } else {
            LogFacade.info("gamesdk_TTGameAd", "showTrulyInteractionAd fail to reload InteractionAd");
            loadInteractionAd();
            return false;
        }
    }

    /**
     * True while a loaded reward video waits to be shown.
     */
    public boolean isAdReady() {
        return rewardVideoAd != null;
    }

    /**
     * Considers only the native interstitial, not the express interaction ad.
     */
    public boolean hasInteractionAd() {
        return interactionAd != null && interactionAd.hasAds();
    }

    private void loadFullScreenAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "loadFullScreenAD activity destroyed");
            return;
        }

        if (TextUtils.isEmpty(fullScreenId)) {
            LogFacade.info("gamesdk_TTGameAd", "loadFullScreenAD fullScreenAdID is null");
            return;
        }

        // Created once and reused; each call only asks the existing object to load again.
        if (fullScreenAd == null) {
            fullScreenAd = new FullScreenVideoAd(activity);
        }
        fullScreenAd.loadAd(fullScreenId, gameName, gameId);
    }

    private boolean showFullScreenAdDefault() {
        return showFullScreenAd(false, null);
    }

    /**
     * @param isReplaceRewardAd whether the full-screen ad stands in for a missing reward video
     * @param callback receives the ad events when standing in for a reward video
     */
    private boolean showFullScreenAd(boolean isReplaceRewardAd, AdCallback callback) {
        // When no full-screen object exists yet it only starts a load and returns false, so
        // showing succeeds only after an earlier load through showInteractionAd, a reward load
        // error, or a previous failed show.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogFacade.info("gamesdk_TTGameAd", "showFullScreenAD activity destroyed");
            return false;
        }

        if (fullScreenAd != null) {
            boolean showRes = fullScreenAd.showAd(isReplaceRewardAd, callback);
            LogFacade.info("gamesdk_TTGameAd", "showFullScreenAD showRes: " + showRes);
            return showRes;
        }

        LogFacade.info("gamesdk_TTGameAd", "showFullScreenAD fail to reload fullScreeAd");
        loadFullScreenAd();
        return false;
    }

    /**
     * Each report carries the game name, the reward video id and fixed label strings; only the
     * action code differs between calls.
     */
    private void reportAdEvent(byte eventAction) {
        AdActionReport adActionReport = new AdActionReport();
        adActionReport.reportAdAction(gameName, rewardVideoId, "", eventAction, "\u6e38\u620f\u6fc0\u52b1\u89c6\u9891", gameName, "\u6fc0\u52b1\u89c6\u9891",
            "\u7a7f\u5c71\u7532");
    }

    /**
     * After release the null activity makes every method with the liveness check return early; the
     * reward ad is detached from its listener before its reference is dropped.
     */
    public void release() {
        activity = null;
        adSlot = null;
        adNative = null;
        rewardInteractionListener = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }

        if (expressBannerAd != null) {
            expressBannerAd.release();
            expressBannerAd = null;
        }
        if (trulyInteractionAd != null) {
            trulyInteractionAd.release();
            trulyInteractionAd = null;
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.release();
            nativeBannerAd = null;
        }

        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
    }
}

/*
 * Routes the game's ad requests between two providers: the ad2 GameAdManager, which init creates
 * whenever it gets a gameInfo, and an optional GDT adapter loaded by reflection. init must run
 * first. It reads per-game interaction delays and three 0-100 probabilities. For each ad type
 * these select one of three modes: GDT only, the ad2 manager only, or both providers with a random
 * draw choosing which one shows first and the other as fallback. VIP members get no banner or
 * interaction ads, and release drops both providers.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.AdIdConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.membership.MemberManager;
import com.cmcm.cmgame.membership.bean.MemberInfoRes;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.PermissionUtils;
import com.cmcm.cmgame.utils.RandomUtils;

import java.lang.reflect.Constructor;

/**
 * 游戏广告管理类
 */
public class GameAdManager {

    /**
     * Built lazily by getInstance and shared by all callers.
     */
    private static GameAdManager instance;
    /**
     * Provider from the ad2 package with the same simple name, hence the fully qualified type;
     * null before init and after release.
     */
    private com.cmcm.cmgame.ad2.GameAdManager gameAd;
    /**
     * Optional second provider; left unset when the permission check fails or the adapter class
     * cannot be loaded or constructed.
     */
    private GdtGameAd gdtGameAd;

    // 广告展示概率： [0 ~ 100]
    private int mRewardAdProbability;
    private int mInterAdProbability;
    private int mBannerAdProbability;
    /**
     * Passed to ConfigUtils.canShowInteraction; read per game in init with defaults 2 and 1.
     */
    private int firstInteractionDelay;
    private int dailyDelay;
    /**
     * Key for the per-game config reads and the interaction gate; null until an init call receives
     * a gameInfo.
     */
    private String gameId;

    /**
     * Double-checked locking: only callers that find no instance take the class lock, and the
     * second null test stops two of them from each building one.
     */
    public static GameAdManager getInstance() {
        if (instance == null) {
            synchronized (GameAdManager.class) {
                if (instance == null) {
                    instance = new GameAdManager();
                }
            }
        }
        return instance;
    }

    private GameAdManager() {
    }

    /**
     * A missing member record counts as non-VIP, so ads stay enabled when membership data is
     * absent.
     */
    private boolean isNotVip() {
        MemberInfoRes memberInfoRes = MemberManager.getMemberInfo();
        return null == memberInfoRes || !memberInfoRes.isVip();
    }

    // 初始化
    public void init(Activity activity, GameInfo gameInfo, ViewGroup bannerAdContainer, ViewGroup interactionAdContainer) {
        // Returns before touching any field, so providers from an earlier init stay as they were;
        // on a first call every ad method later sees both providers null and returns early.
        if (gameInfo == null) {
            LogFacade.info("gamesdk_GameAd", "initAd fail and gameInfo is null");
            return;
        }
        gameId = gameInfo.getGameId();
        firstInteractionDelay = ConfigUtils.getValue(gameId, "firstinteractiondelay", 2, int.class);
        dailyDelay = ConfigUtils.getValue(gameId, "dailydelay", 1, int.class);
        mRewardAdProbability = AdIdConfig.getRewardAdProbability();
        // A negative value from AdIdConfig means unset, so the global key is used instead; its
        // defaults are reward 0 (ad2 only), banner 100 (GDT only when present) and interaction 0.
        if (mRewardAdProbability < 0) {
            mRewardAdProbability = ConfigUtils.getValue("", "rv_ad_p", 0, Integer.class);
        }
        mBannerAdProbability = AdIdConfig.getBannerAdProbability();
        if (mBannerAdProbability < 0) {
            mBannerAdProbability = ConfigUtils.getValue("", "bn_ad_p", 100, Integer.class);
        }
        mInterAdProbability = AdIdConfig.getInterAdProbability();
        if (mInterAdProbability < 0) {
            mInterAdProbability = ConfigUtils.getValue("", "exi_ad_p", 0, Integer.class);
        }
        LogFacade.info("gamesdk_GameAd", "initAd mRewardAdProbability: " + mRewardAdProbability + " mBannerAdProbability: " + mBannerAdProbability
                + " mInterAdProbability: " + mInterAdProbability);

        // Created on every init that gets past the gameInfo check, so the both-null guards below
        // only trip before init or after release.
        gameAd = new com.cmcm.cmgame.ad2.GameAdManager(activity, gameInfo, bannerAdContainer, interactionAdContainer);
        // The adapter is built by class name, so the app still runs when that class is absent: the
        // exception is caught and gdtGameAd keeps its previous value.
        if (PermissionUtils.hasPermission()) {
            try {
                Class<?> gdtClass = Class.forName("com.cmgame.gdtfit.GDTGameAd");
                Constructor<?> constructor = gdtClass.getConstructor();
                gdtGameAd = (GdtGameAd) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (gdtGameAd != null) {
            gdtGameAd.init(activity, gameInfo, bannerAdContainer, interactionAdContainer);
        } else {
            LogFacade.info("gamesdk_GameAd", "initAd and gdtGameAd is null");
        }
    }

    // 加载激励视频广告
    public void loadRewardAd() {
        // Event code 42 is reported only on this path, when neither provider exists.
        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "loadRewardAd GameAd is null");
            reportEvent((byte) 42);
            return;
        }

        // p >= 100 loads only GDT. A p between 1 and 99 loads both providers, so either one can
        // serve the draw in showRewardAd. A p of 0 or less, or no GDT, loads only the ad2 manager.
        if (mRewardAdProbability > 0 && gdtGameAd != null) {
            if (mRewardAdProbability >= 100) {
                gdtGameAd.loadRewardAd();
            } else {
                if (gameAd != null) {
                    gameAd.loadRewardAd();
                }
                gdtGameAd.loadRewardAd();
            }
        } else {
            if (gameAd != null) {
                gameAd.loadRewardAd();
            }
        }
    }

    /**
     * Every report carries the same fixed reward-video labels; only the byte code differs between
     * callers.
     */
    private void reportEvent(byte ad_loaded) {
        AdActionReport adActionReport = new AdActionReport();
        adActionReport.reportAdAction("", "", "", ad_loaded, "游戏激励视频", "", "激励视频", "穿山甲");
    }

    // 展示激励视频
    public boolean showRewardAd(AdCallback callback) {
        // Code 3 is sent before any check, so every call is reported even when nothing can be
        // shown.
        reportEvent((byte) 3);
        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "showRewardAd GameAd is null");
            reportEvent((byte) 43);
            return false;
        }

        if (mRewardAdProbability > 0 && gdtGameAd != null) {
            if (mRewardAdProbability >= 100) {
                return gdtGameAd.showRewardAd(callback);
            } else {
                // 按概率决定优先展示哪一方的广告，失败时再展示另一方
                int randValue = RandomUtils.nextInt(100);
                LogFacade.info("gamesdk_GameAd", "randValue: " + randValue);
                // Example with p = 30: a draw of 12 is below p, so GDT tries first and the ad2
                // manager is the fallback. A draw of 45 reverses that order. The result is true if
                // either attempt succeeded.
                if (randValue >= mRewardAdProbability) {
                    if (gameAd != null && gameAd.showRewardAd(callback)) {
                        return true;
                    }
                    return gdtGameAd.showRewardAd(callback);
                }  else {
                    if (gdtGameAd.showRewardAd(callback)) {
                        return true;
                    }
                    return gameAd != null && gameAd.showRewardAd(callback);
                }
            }
        } else {
            // This branch also covers p <= 0 with GDT loaded; in that case GDT is never tried.
            return gameAd != null && gameAd.showRewardAd(callback);
        }

    }

    // 加载Banner广告位
    public void loadBannerAd() {
        // Reward ads have no VIP check, but banner and interaction ads are skipped for VIP
        // members.
        if (!isNotVip()) {
            LogFacade.info("gamesdk_GameAd", "loadRewardAd vip state");
            return;
        }

        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "loadBannerAd GameAd is null");
            return;
        }

        // The banner probability selects the same three modes as loadRewardAd.
        if (mBannerAdProbability > 0 && gdtGameAd != null) {
            if (mBannerAdProbability >= 100) {
                gdtGameAd.loadBannerAd();
            } else {
                if (gameAd != null) {
                    gameAd.loadBannerAd();
                }
                gdtGameAd.loadBannerAd();
            }
        } else {
            if (gameAd != null) {
                gameAd.loadBannerAd();
            }
        }
    }

    // 展示Banner广告位
    public void showBannerAd() {
        if (!isNotVip()) {
            LogFacade.info("gamesdk_GameAd", "loadRewardAd vip state");
            return;
        }
        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "showBannerAd GameAd is null");
            return;
        }

        if (mBannerAdProbability > 0 && gdtGameAd != null) {
            if (mBannerAdProbability >= 100) {
                gdtGameAd.showBannerAd();
            } else {
                // 按概率决定优先展示哪一方的广告，失败时再展示另一方
                int randValue = RandomUtils.nextInt(100);
                LogFacade.info("gamesdk_GameAd", "randValue: " + randValue);
                // The order is chosen as in showRewardAd, but the fallback's result is discarded
                // because this method returns nothing.
                if (randValue >= mBannerAdProbability) {
                    if (gameAd != null && gameAd.showBannerAd()) {
                        return;
                    }
                    gdtGameAd.showBannerAd();
                }  else {
                    // 优先展示广点通banner, 如果展示失败则展示另一方
                    if (!gdtGameAd.showBannerAd()) {
                        if (gameAd != null) {
                            gameAd.showBannerAd();
                        }
                    }
                }
            }
        } else {
            if (gameAd != null) {
                gameAd.showBannerAd();
            }
        }

    }

    /**
     * Takes down only the banners; both providers stay set, so banners can be loaded again without
     * another init, unlike after release.
     */
    public void destroyAd() {
        if (gameAd != null) {
            gameAd.hideBannerAd();
        }
        if (gdtGameAd != null) {
            gdtGameAd.destroyBannerAd();
        }
    }

    // 加载交互广告位
    public void loadInteractionAd() {
        if (!isNotVip()) {
            LogFacade.info("gamesdk_GameAd", "loadRewardAd vip state");
            return;
        }
        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "loadInteractionAd GameAd is null");
            return;
        }

        // The interaction probability selects the same three modes as the other load methods.
        if (mInterAdProbability > 0 && gdtGameAd != null) {
            if (mInterAdProbability >= 100) {
                gdtGameAd.loadInteractionAd();
            } else {
                if (gameAd != null) {
                    gameAd.showInteractionAd();
                }
                gdtGameAd.loadInteractionAd();
            }
        } else {
            if (gameAd != null) {
                gameAd.showInteractionAd();
            }
        }
    }

    // 展示交互广告位
    public void showInteractionAd() {
        if (!isNotVip()) {
            LogFacade.info("gamesdk_GameAd", "loadRewardAd vip state");
            return;
        }
        // Frequency gate checked right after VIP status, using the per-game delays read in init;
        // gameId is still null here if init never received a gameInfo.
        if (!ConfigUtils.canShowInteraction(gameId, firstInteractionDelay, dailyDelay)) {
            return;
        }
        if (gameAd == null && gdtGameAd == null) {
            LogFacade.info("gamesdk_GameAd", "showInteractionAd GameAd is null");
            return;
        }
        if (mInterAdProbability > 0 && gdtGameAd != null) {
            if (mInterAdProbability >= 100) {
                gdtGameAd.showInteractionAd();
            } else {
                // 按概率决定优先展示哪一方的广告，失败时再展示另一方
                int randValue = RandomUtils.nextInt(100);
                LogFacade.info("gamesdk_GameAd", "showInteractionAd randValue: " + randValue);
                // On the ad2 side showInteractionAdOrFullScreen is used, and its boolean result
                // decides whether GDT is tried next.
                if (randValue >= mInterAdProbability) {
                    if (gameAd != null && gameAd.showInteractionAdOrFullScreen()) {
                        return;
                    }
                    gdtGameAd.showInteractionAd();
                }  else {
                    // 优先展示广点通交互广告, 如果展示失败则展示另一方
                    if (!gdtGameAd.showInteractionAd()) {
                        if (gameAd != null) {
                            gameAd.showInteractionAdOrFullScreen();
                        }
                    }
                }
            }
        } else {
            if (gameAd != null) {
                gameAd.showInteractionAdOrFullScreen();
            }
        }
    }

    /**
     * Only the ad2 manager is consulted, so a setup with only GDT reports false.
     */
    public boolean isAdReady() {
        return gameAd != null && gameAd.isAdReady();
    }

    /**
     * Both references are nulled after release, so later calls take the both-null paths until init
     * runs again.
     */
    public void release() {
        if (gameAd != null) {
            gameAd.release();
            gameAd = null;
        }
        if (gdtGameAd != null) {
            gdtGameAd.release();
            gdtGameAd = null;
        }
    }
}

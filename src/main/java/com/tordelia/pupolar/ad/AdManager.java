/*
 * Wraps the TTAdSdk ad SDK for the rest of the package: a lazily built singleton holds the
 * application context and, once init has run, the TTAdNative that BannerAd and InterstitialAd load
 * through. Ad unit ids live in the private "ad" SharedPreferences, and each setter also pushes its
 * id into AdHelper, AdConfig or ThirdAdConfig. Each getter logs an error but still returns "" when
 * nothing is stored. The create methods choose between a caller's unit id and a stored default,
 * and the slot builders turn ids into AdSlot requests with fixed sizes and counts. init must run
 * before any load, because adNative stays null until then and BannerAd and InterstitialAd call
 * methods on it directly.
 */
package com.tordelia.pupolar.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.AdHelper;
import com.tordelia.pupolar.ThirdAdConfig;

public class AdManager {

    private static final String TAG = "AdManager";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdManager instance;

    /**
     * Screen density, taken from the context when the singleton is built; it is static, so it
     * keeps the value from that single construction.
     */
    private static float density;

    public TTAdNative getAdNative() {
        return adNative;
    }

    private Context context;
    private TTAdNative adNative;
    private static final String  CSJ_APP_ID = "YOUR_APP_ID";

    /**
     * Private, so instances come only from getInstance, which passes the application context; no
     * Activity is held here.
     */
    private AdManager(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * The context argument matters only on the first call, and later calls return the existing
     * instance whatever context they pass. The unlocked null check keeps the common path free of
     * locking, and the second check inside the lock stops two threads that both saw null from
     * building two instances.
     */
    public static AdManager getInstance(Context context) {

        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A second call returns at once because adNative is already set, so calling this repeatedly is
     * harmless. The app id comes from getDefaultAppId, so setDefaultAppId must run before init for
     * a stored id to take effect.
     */
    public void init(Context context) {
        if (adNative != null) return;
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId(getDefaultAppId(context))
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName("奇趣小游戏")
                        .titleBarTheme(1) //落地页主题
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(true) //测试阶段打开，可以通过日志排查问题
                        .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(true)//是否支持多进程
                        .build());

        // adNative is assigned only after both TTAdSdk.init and createAdNative have returned, so
        // the early-return guard above never skips a setup that did not finish; if either call
        // throws, a later init tries again.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        adNative = ttAdNative;
    }

    /**
     * Used to vet unit ids. Accepts any non-empty id. In test mode
     * it always returns false, so the create methods fall back to the stored defaults.
     */
    private static boolean isValidAppId(String appId) {
        if (AdDebugConfig.testMode) return false;
        return !TextUtils.isEmpty(appId);
    }

    private static SharedPreferences getPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Every getter and setter shares this one "ad" file, so
        // the key names must stay distinct.
        return context.getSharedPreferences("ad", 0);
    }

    /**
     * The "" default covers both an absent key and a stored empty string; either case logs an
     * error and falls back to the CSJ_APP_ID constant.
     */
    public static String getDefaultAppId(Context context) {
        String appId = getPrefs(context).getString("default_ad_app_id", "");
            logDebug("appid is :" + appId);
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "getDefaultAppId: we got an empty appid");
            appId = CSJ_APP_ID;
        }
        return appId;
    }

    /**
     * Only persists the id. init reads it once and then returns early on later calls, so a change
     * made after init does not reach the SDK already set up in this process.
     */
    public static void setDefaultAppId(Context context, String appId) {
        getPrefs(context).edit().putString("default_ad_app_id", appId).apply();
    }

    /**
     * The same pattern holds for every getter below: it reads one key, logs an error when the
     * value is empty, and returns "" rather than null, so callers must handle the empty string
     * themselves.
     */
    public static String getDefaultBannerAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("default_banner_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getDefaultBannerAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    /**
     * Each setter first updates the in-memory copy (here AdHelper slot one, which createBannerSlot
     * reads) and then persists it. apply writes to disk asynchronously, but readers of these
     * preferences see the new value at once.
     */
    public static void setDefaultBannerAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdOne(unitId);
        getPrefs(context).edit().putString("default_banner_ad_unit_id", unitId).apply();
    }

    /**
     * Fills AdHelper slot two, which createNativeBannerSlot reads. Its preference key differs from
     * the one getDefaultBannerNativeAdUnitId reads.
     */
    public static void setDefaultBannerDialogAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdTwo(unitId);
        getPrefs(context).edit().putString("default_banner_dialog_ad_unit_id", unitId).apply();
    }

    /**
     * Reads the key that setDefaultBannerNativeAdUnitId writes, which is the id also placed in
     * AdHelper slot three.
     */
    public static String getDefaultBannerNativeAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("default_banner_dialog_native_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getDefaultBannerNativeAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setDefaultBannerNativeAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdThree(unitId);
        getPrefs(context).edit().putString("default_banner_dialog_native_ad_unit_id", unitId).apply();
    }

    public static String getDefaultInterstitialAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("default_interstitial_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getDefaultInterstitialAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    /**
     * Fills AdHelper slot five, and its stored value is the fallback createInterstitialAd uses.
     */
    public static void setDefaultInterstitialAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdFive(unitId);
        getPrefs(context).edit().putString("default_interstitial_ad_unit_id", unitId).apply();
    }

    public static String getDefaultRewardedVideoAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("default_rewarded_video_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getDefaultRewardedVideoAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    /**
     * Fills AdHelper slot four, the slot createExpressFeedSlot reads when InterstitialAd loads.
     */
    public static void setDefaultRewardedVideoAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdFour(unitId);
        getPrefs(context).edit().putString("default_rewarded_video_ad_unit_id", unitId).apply();
    }

    /**
     * Serves as the fallback id in createNativeAd.
     */
    public static String getDefaultNativeAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("default_native_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getDefaultNativeAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    /**
     * The full video, info and splash ids fill AdHelper slots six, seven and eight, in that order.
     */
    public static void setDefaultFullVideoAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdSix(unitId);
        getPrefs(context).edit().putString("default_full_video_ad_unit_id", unitId).apply();
    }

    public static void setDefaultInfoAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdSeven(unitId);
        getPrefs(context).edit().putString("default_info_ad_unit_id", unitId).apply();
    }

    public static void setDefaultSplashAdUnitId(Context context, String unitId) {
        AdHelper.setUnitIdEight(unitId);
        getPrefs(context).edit().putString("default_splash_ad_unit_id", unitId).apply();
    }

    public static String getGameLoadingAdId(Context context) {
        String unitId = getPrefs(context).getString("app_ad_game_loading", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getGameLoadingAdId: we got an empty");
        }
        return unitId;
    }

    /**
     * The AdConfig ids map to slots as follows: game loading is one, game exit two, coin double
     * three, splash four and add sign five; their keys all start with "app_ad_".
     */
    public static void setGameLoadingAdId(Context context, String unitId) {
        AdConfig.setUnitIdOne(unitId);
        getPrefs(context).edit().putString("app_ad_game_loading", unitId).apply();
    }

    public static String getGameExitAdId(Context context) {
        String unitId = getPrefs(context).getString("app_ad_game_exit", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getGameExitAdId: we got an empty");
        }
        return unitId;
    }

    /**
     * AdConfig slot three is also what createRewardVideoSlot falls back to when it is given an
     * empty id.
     */
    public static void setCoinDoubleAdId(Context context, String unitId) {
        AdConfig.setUnitIdThree(unitId);
        getPrefs(context).edit().putString("app_ad_coin_double", unitId).apply();
    }

    public static String getCoinDoubleAdId(Context context) {
        String unitId = getPrefs(context).getString("app_ad_coin_double", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getCoinDoubleAdId: we got an empty");
        }
        return unitId;
    }

    public static void setSplashAdId(Context context, String unitId) {
        AdConfig.setUnitIdFour(unitId);
        getPrefs(context).edit().putString("app_ad_splash", unitId).apply();
    }

    public static String getSplashAdId(Context context) {
        String unitId = getPrefs(context).getString("app_ad_splash", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getSplashAdId: we got an empty");
        }
        return unitId;
    }

    public static void setAddSignAdId(Context context, String unitId) {
        AdConfig.setUnitIdFive(unitId);
        getPrefs(context).edit().putString("app_ad_add_sign", unitId).apply();
    }

    public static String getAddSignAdId(Context context) {
        String unitId = getPrefs(context).getString("app_ad_add_sign", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getAddSignAdId: we got an empty");
        }
        return unitId;
    }

    public static void setGameExitAdId(Context context, String unitId) {
        AdConfig.setUnitIdTwo(unitId);
        getPrefs(context).edit().putString("app_ad_game_exit", unitId).apply();
    }

    // Falls back to the stored default unit id when the given one is not usable
    public BannerAd.BannerAdHandle createBannerAd(String unitId, BannerAd.BannerAdCallback callback) {
        // All four create methods make the same choice. Outside test mode an id such as "abc" is
        // used as is, while "" or null leads to the stored default. In test mode even "abc" is
        // replaced. The stored default may itself be "".
        String codeId;
        if (isValidAppId(unitId)) {
            codeId = unitId;
        } else {
            codeId = getDefaultBannerAdUnitId(context);
        }
        logDebug("createBannerAd: [" + codeId + "," + unitId + "]");
        // BannerAd.load receives codeId as its sizeType parameter; the request it sends takes its
        // id from createBannerSlot instead.
        return BannerAd.load(context, codeId, callback);
    }

    public InterstitialAd.InterstitialAdHandle createInterstitialAd(Activity activity, String unitId,
            InterstitialAd.InterstitialAdCallback callback) {
        String codeId;
        if (isValidAppId(unitId)) {
            codeId = unitId;
        } else {
            codeId = getDefaultInterstitialAdUnitId(context);
        }
        logDebug("createInterstitialAd: [" + codeId + "," + unitId + "]");
        // InterstitialAd.create receives codeId, but its handle loads through
        // createExpressFeedSlot, so that slot's id decides what is requested.
        return InterstitialAd.create(activity, codeId, callback);
    }

    public RewardedAdLoader.RewardedAd createRewardedVideoAd(Activity activity, String unitId,
            RewardedAdLoader.RewardedAdListener callback) {
        String codeId;
        if (isValidAppId(unitId)) {
            codeId = unitId;
        } else {
            codeId = getDefaultRewardedVideoAdUnitId(context);
        }
        logDebug("createRewardedVideoAd: [" + codeId + "," + unitId + "]");
        return RewardedAdLoader.createRewardedAd(activity, codeId, callback);
    }

    public NativeAdLoader.NativeAdContainer createNativeAd(String unitId, NativeAdLoader.NativeAdListener callback) {
        String codeId;
        if (isValidAppId(unitId)) {
            codeId = unitId;
        } else {
            codeId = getDefaultNativeAdUnitId(context);
        }
        logDebug("createNativeAd: [" + codeId + "," + unitId + "]");
        return NativeAdLoader.loadNativeAd(context, codeId, callback);
    }

    public static String getThirdBannerAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_banner_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdBannerAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    /**
     * The ThirdAdConfig ids map to slots as follows: banner is one, rewarded video two,
     * interstitial three, full video four, info five and splash six; their keys all start with
     * "third_".
     */
    public static void setThirdBannerAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdOne(unitId);
        getPrefs(context).edit().putString("third_banner_ad_unit_id", unitId).apply();
    }

    public static String getThirdInterstitialAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_interstitial_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdInterstitialAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setThirdInterstitialAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdThree(unitId);
        getPrefs(context).edit().putString("third_interstitial_ad_unit_id", unitId).apply();
    }

    public static String getThirdRewardedVideoAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_rewarded_video_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdRewardedVideoAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setThirdRewardedVideoAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdTwo(unitId);
        getPrefs(context).edit().putString("third_rewarded_video_ad_unit_id", unitId).apply();
    }

    public static String getThirdFullVideoAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_full_video_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdFullVideoAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setThirdFullVideoAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdFour(unitId);
        getPrefs(context).edit().putString("third_full_video_ad_unit_id", unitId).apply();
    }

    public static String getThirdInfoAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_info_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdInfoAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setThirdInfoAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdFive(unitId);
        getPrefs(context).edit().putString("third_info_ad_unit_id", unitId).apply();
    }

    public static String getThirdSplashAdUnitId(Context context) {
        String unitId = getPrefs(context).getString("third_splash_ad_unit_id", "");
        if (TextUtils.isEmpty(unitId)) {
            Log.e(TAG, "getThirdSplashAdUnitId: we got an empty appid");
        }
        return unitId;
    }

    public static void setThirdSplashAdUnitId(Context context, String unitId) {
        ThirdAdConfig.setUnitIdSix(unitId);
        getPrefs(context).edit().putString("third_splash_ad_unit_id", unitId).apply();
    }

    static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Prefixes the message with the caller's tag: who "Banner" and msg "loaded" log
     * "[Banner]:loaded" under the AdManager tag.
     */
    static void logTagged(String who, String msg) {
        logDebug("[" + who + "]:" + msg);
    }

    /**
     * Banner request for AdHelper slot one, giving 600 x 50 as both the image and the express view
     * size; BannerAd.load sends it through loadBannerExpressAd.
     */
    public AdSlot createBannerSlot() {
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(AdHelper.getUnitIdOne(context)) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 50)
                .setExpressViewAcceptedSize(600, 50) // 期望模板广告view的size,单位dp
                .build();
        return adSlot;
    }

    /**
     * Native banner request for AdHelper slot two, asking for one ad at 600 x 257.
     */
    public AdSlot createNativeBannerSlot() {
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(AdHelper.getUnitIdTwo(context)) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1) //请求原生广告时候,请务必调用该方法,设置参数为TYPE_BANNER或TYPE_INTERACTION_AD
                .setAdCount(1) //请求广告数量为1到3条
                .build();
        return adSlot;
    }

    //激励视频(广告场合)
    public AdSlot createRewardVideoSlot(String unitId, int orientation) {

        // TextUtils.isEmpty is true for null as well as "", so both fall back to AdConfig slot
        // three. A non-empty id passes straight through, without the test-mode check the create
        // methods apply.
        String codeId = unitId;
        if (TextUtils.isEmpty(unitId)) {
            codeId = AdConfig.getUnitIdThree(context);
        }
        Log.e("AdManager", "current reward video id is :" + codeId);
        // Asks for two ads at 1080 x 1920 with a reward amount of 3. The user id and media extra
        // are fixed strings, and orientation comes from the caller.
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2) //请求广告数量为1到3条
                .setImageAcceptedSize(1080,1920)//这个参数设置即可，不影响模板广告的size
                .setExpressViewAcceptedSize(1080,1920) //期望模板广告view的size,单位dp
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setOrientation(orientation) //设置横竖屏
                .setMediaExtra("media_extra") //附加参数，可选
                .build();
        return adSlot;
    }

    //信息流广告
    public AdSlot createExpressFeedSlot() {
        // The id comes from AdHelper slot four, which reads the id setDefaultInterstitialAdUnitId
        // stores; InterstitialAd loads its interstitials with this slot.
        // Up to three ads at 640 x 320.
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(AdHelper.getUnitIdFour(context)) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(640,320) //期望模板广告view的size,单位dp
                .setAdCount(3)
                .setImageAcceptedSize(640, 320)
                .build();
        return adSlot;
    }

    /**
     * Shares AdHelper slot one with createBannerSlot but asks for a single native ad at 640 x 320.
     */
    public AdSlot createNativeInfoSlot() {
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(AdHelper.getUnitIdOne(context)) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .setNativeAdType(1) //请求原生广告时候,请务必调用该方法,设置参数为TYPE_BANNER或TYPE_INTERACTION_AD
                .build();
        return adSlot;
    }

    /**
     * Uses unitId exactly as given, with no fallback, so an empty id reaches the request
     * unchanged.
     */
    public AdSlot createPopupSlot(String unitId) {
        AdSlot adSlot  = new AdSlot.Builder()
                .setCodeId(unitId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(290, 240) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        return adSlot;
    }

    /**
     * Every method is an empty default, so subclasses override only the events they need; the
     * banner and interstitial callbacks extend it without adding members.
     */
    public static class AdCallback {
        public void onShown() {}
        public void onRendered(View view) {}
        public void onFailed(String error) {}
        public void onClicked() {}
        public void onClosed() {}
    }
}

/*
 * Holds the process-wide ad setup. A lazily created singleton reads a remote global config, starts
 * TTAdSdk with the app id found there, and keeps the reward-video and banner slot ids plus a free
 * count. Callers first run createAdNative with an Activity, which starts the SDK if needed and
 * then builds the shared TTAdNative. loadRewardVideoAd and loadNativeAd use that object and return
 * without a request while it is still null. The app id and slot ids start at the class constants
 * and change only when values are parsed from the config.
 */
package com.qk.scratch.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qk.scratch.data.DataSource;
import com.qk.scratch.data.Injection;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.DeviceUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdControl {

    private final static String TAG = "AdControl";

    private final static String APP_ID = "YOUR_APP_ID";
    private final static String APP_NAME = "奇趣小游戏";

    /**
     * Key in the global config map whose value is the ad JSON holding appId and the adId array.
     */
    public static final String CONFIG_TYPE_AD= "9";

    /**
     * Values of an adId entry's type field; each selects which reward slot id that entry sets
     * during parsing in initADsdk.
     */
    public static final String CONFIG_TYPE_DOUBLE_REWARD_VIDEO = "7";
    public static final String CONFIG_TYPE_CHANCE_REWARD_VIDEO = "8";

    public static final String REWARD_AD_ID = "YOUR_REWARD_AD_ID";
    public static final String CHANCE_AD_ID = "YOUR_CHANCE_AD_ID";

    /**
     * Same value as CONFIG_TYPE_AD, but used to match an adId entry's type field, not as a map
     * key.
     */
    public static final String CONFIG_TYPE_BANNER_AD = "9";
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_ID";


    /**
     * Config map key whose JSON value carries freeScrNumDay; DEFAULT_FREE_COUNT stays in effect
     * when the key is absent.
     */
    public static final String CONFIG_TYPE_FREE_NUM = "10";
    public static final int DEFAULT_FREE_COUNT = 1;


    private static AdControl sIN;
    /**
     * Set only after TTAdSdk.init returns without throwing; createAdNative checks it to decide
     * whether to load the config first.
     */
    private boolean isInit = false;
    private String mAppId = APP_ID;
    private String mDoubleRewardAdId = REWARD_AD_ID;
    private String mChanceRewardAdId = CHANCE_AD_ID;
    private String mBannerAdId = BANNER_AD_ID;
    private int mFreeScrNumDay = DEFAULT_FREE_COUNT;


    /**
     * Created by createAdNative once the SDK has started; while it is null, both load methods log
     * and return.
     */
    private TTAdNative mTTAdNative;

    private AdControl() {

    }

    /**
     * Creates the instance on the first call. The second null check inside the class lock stops
     * two threads that both saw null from each creating one.
     */
    public static AdControl getInstance() {
        if (sIN == null) {
            synchronized (AdControl.class) {
                if (sIN == null) {
                    sIN = new AdControl();
                }
            }
        }
        return sIN;
    }

    /**
     * TYPE_CHANCE_REWARD maps to the chance id; every other value, including TYPE_DOUBLE_REWARD,
     * falls through to the double-reward id.
     */
    public String getRewardAdId(int type) {
        switch (type) {
            case RewardedVideo.TYPE_CHANCE_REWARD:
                return mChanceRewardAdId;
            default:
                return mDoubleRewardAdId;
        }
    }

    public int getFreeScrNumDay() {
        return mFreeScrNumDay;
    }

    /**
     * 初始化 SDK
     */
    public void initADsdk(final Context context, final InitCallBack callBack) {
        // Fetches the global config asynchronously. Most outcomes below call init: with the parsed
        // appId when the ad config is present, and otherwise with the current mAppId. callBack
        // hears onSuccessed only when the map is non-null and everything parses without an
        // exception.
        Injection.provideDataRepository(context).loadGlobalCfg(new DataSource.GetGlobalCallback() {
            @Override
            public void onSuccessed(Map<String, String> configs) {
                try {
                    //广告配置解析
                    if (configs != null) {
                        String adConfig = configs.get(CONFIG_TYPE_AD);
                        if (adConfig != null) {
                            CLog.i(TAG, "adConfig: " + adConfig);
                            // A missing appId throws before init, so the SDK is not started at
                            // all. A missing adId array throws after init has already run, and
                            // onFailed is still reported.
                            JSONObject rootJson = new JSONObject(adConfig);
                            mAppId = rootJson.getString("appId");
                            CLog.i(TAG, "mAppId: " + mAppId);
                            init(context, mAppId);

                            JSONArray adIdArray = rootJson.getJSONArray("adId");
                            if (adIdArray != null) {
                                // Example: an adId array of
                                // [{type:"7",id:"a"},{type:"8",id:"b"},{type:"9",id:"c"}] sets the
                                // double id to a, the chance id to b and the banner id to c.
                                // Entries with other types are ignored, and a repeated type keeps
                                // the last id.
                                for (int i = 0; i < adIdArray.length(); i++) {
                                    JSONObject item = adIdArray.getJSONObject(i);
                                    if (item != null) {
                                        String type = item.getString("type");
                                        //双倍奖励 id
                                        if (CONFIG_TYPE_DOUBLE_REWARD_VIDEO.equals(type)) {
                                            mDoubleRewardAdId = item.getString("id");
                                        }
                                        //多一次机会广告id
                                        if (CONFIG_TYPE_CHANCE_REWARD_VIDEO.equals(type)) {
                                            mChanceRewardAdId = item.getString("id");
                                        }
                                        //banner
                                        if (CONFIG_TYPE_BANNER_AD.equals(type)) {
                                            mBannerAdId = item.getString("id");
                                        }
                                    }
                                }
                            }

                        } else {
                            init(context, mAppId);
                        }

                        //免费刮卡次数配置解析
                        String freeConfig = configs.get(CONFIG_TYPE_FREE_NUM);

                        CLog.i(TAG, "FreeNumConfig: " + freeConfig);

                        if (freeConfig != null) {
                            JSONObject freeJson = new JSONObject(freeConfig);
                            // For example, {"freeScrNumDay":3} makes getFreeScrNumDay return 3. A
                            // missing key throws, which reaches the catch and reports onFailed.
                            mFreeScrNumDay = freeJson.getInt("freeScrNumDay");
                        }

                        if (callBack != null) {
                            callBack.onSuccessed();
                        }

                    } else {
                        // A null map still starts the SDK with the current app id, but reports
                        // failure.
                        init(context, mAppId);
                        if (callBack != null) {
                            callBack.onFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }

            @Override
            public void onDataNotAvailable(String errMsg) {
                CLog.e(TAG, "loadGlobalCfg failed: " + errMsg);
                // On a fetch error the SDK is still started with the current app id; no
                // InitCallBack method runs on this path.
                init(context, mAppId);
            }
        });
    }

    /**
     * 初始化 appId
     */
    private void init(Context context, String appId) {
        try {
            // A throw from TTAdSdk.init is caught and logged, leaving isInit false, so the next
            // createAdNative call loads the config again.
            TTAdSdk.init(context,
                    new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName(APP_NAME)
                            .titleBarTheme(1)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(false)
                            .directDownloadNetworkType(4, 5)//允许直接下载的网络状态集合
                            .supportMultiProcess(true)
                            .build());

            isInit = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches run the same three steps. The first branch defers them until the config load
     * reports success, so mTTAdNative stays null if that load does not succeed. The permission
     * request gets the Activity, while the native object is built from the application context.
     */
    public void createAdNative(final Activity activity) {
        if (!isInit) {
            initADsdk(activity.getApplicationContext(), new InitCallBack() {
                @Override
                public void onSuccessed() {
                    TTAdManager ttAdManager = TTAdSdk.getAdManager();
                    //这里如果SDK内部需要动态权限
                    ttAdManager.requestPermissionIfNecessary(activity);
                    mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
                }

                @Override
                public void onFailed() {
                    CLog.e(TAG, "init sdk failed, please check log");
                }
            });
        } else {
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            //这里如果SDK内部需要动态权限
            ttAdManager.requestPermissionIfNecessary(activity);
            mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
        }
    }

    public interface InitCallBack {
        void onSuccessed();

        void onFailed();
    }

    /**
     * Any rewardType other than TYPE_DOUBLE_REWARD uses the chance id. The accepted image and
     * express sizes are the full screen width and height from DeviceUtil.
     */
    private AdSlot getRewardSlotId(int orientation, int rewardType) {
        String adId = rewardType == RewardedVideo.TYPE_DOUBLE_REWARD ? mDoubleRewardAdId : mChanceRewardAdId;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(DeviceUtil.getInstance().getScreenWidth(), DeviceUtil.getInstance().getScreenHeight())
                .setExpressViewAcceptedSize(DeviceUtil.getInstance().getScreenWidth(), DeviceUtil.getInstance().getScreenHeight())
                .setRewardName("金币") ///奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setOrientation(orientation)   //设置屏幕方向
                .setMediaExtra("media_extra") //用户扩展字段
                .build();
        return adSlot;
    }

    public void loadRewardVideoAd(int orientation, int rewardType, TTAdNative.RewardVideoAdListener listener) {
        CLog.i(TAG, "loadRewardVideoAd initSdk = " + isInit);

        if (mTTAdNative == null) {
            CLog.e(TAG, "mTTAdNative is not init");
            return;
        }
        mTTAdNative.loadRewardVideoAd(getRewardSlotId(orientation, rewardType), listener);
    }

    /**
     * Banner slot: one native ad for the configured banner id, with a fixed accepted image size of
     * 600 by 257.
     */
    public AdSlot getBanerNativeSlotId() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mBannerAdId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1) //原生广告类型：banner
                .setAdCount(1)
                .build();
        return adSlot;
    }

    /**
     * Returns without calling adListener when the ad native has not been created yet.
     */
    public void loadNativeAd(TTAdNative.NativeAdListener adListener) {
        CLog.i(TAG, "loadNativeAd initSdk = " + isInit);

        if (mTTAdNative == null) {
            CLog.e("[Scratch]", "mTTAdNative is not init");
            return;
        }
        mTTAdNative.loadNativeAd(getBanerNativeSlotId(), adListener);
    }

    /**
     * No-op base listener; subclasses such as Banner.NativeBannerAdListener override only the
     * events they need.
     */
    static class AdListener {
        public void onAdFailedToLoad(String errMsg) {

        }

        public void onAdLoaded(View adView) {

        }

        public void onAdOpened() {

        }

        public void onAdClicked() {

        }

        public void onAdLeftApplication() {

        }

        public void onAdClosed() {

        }

        public void onAdImpression() {

        }
    }
}

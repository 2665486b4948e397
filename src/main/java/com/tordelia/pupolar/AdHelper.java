/*
 * Resolves four ad unit ids using the default ids held by AdManager. Each getter returns a
 * non-empty static override, else a non-empty AdManager lookup, else a fixed fallback string. In
 * order, the lookups give the default banner, native banner, rewarded video and interstitial ids.
 * Only getUnitIdOne is paired with the setter of the same number.
 */
package com.tordelia.pupolar;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.ad.AdManager;

/**
 * 此类处理广告id的获取。
 * 优先使用设置的id，其次使用AdManager中的id，如果都未获取到，则使用默认广告id
 */

public class AdHelper {
    /**
     * These static fields are shared across the process, and "" means no override has been set.
     */
    private static String unitIdOne = "";
    private static String unitIdTwo = "";
    private static String unitIdThree = "";
    private static String unitIdFour = "";
    private static String unitIdFive = "";
    private static String unitIdSix = "";
    private static String unitIdSeven = "";
    private static String unitIdEight = "";

    public static String getUnitIdOne(Context context) {
        if (!TextUtils.isEmpty(unitIdOne)) {
            return unitIdOne;
        }
        // For example, with no override and an empty or null banner id from AdManager, this falls
        // through and returns the fallback string.
        if (!TextUtils.isEmpty(AdManager.getDefaultBannerAdUnitId(context))) {
            return AdManager.getDefaultBannerAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_6";
    }

    public static void setUnitIdOne(String unitIdOne) {
        AdHelper.unitIdOne = unitIdOne;
    }

    public static void setUnitIdTwo(String unitIdTwo) {
        AdHelper.unitIdTwo = unitIdTwo;
    }

    // 读取的是 setUnitIdThree 设置的id
    public static String getUnitIdTwo(Context context) {
        // For example, after setUnitIdThree("x") this returns "x" without calling AdManager; after
        // setUnitIdThree("") it goes back to the native banner lookup.
        if (!TextUtils.isEmpty(unitIdThree)) {
            return unitIdThree;
        }
        if (!TextUtils.isEmpty(AdManager.getDefaultBannerNativeAdUnitId(context))) {
            return AdManager.getDefaultBannerNativeAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_7";
    }

    public static void setUnitIdThree(String unitIdThree) {
        AdHelper.unitIdThree = unitIdThree;
    }

    // 读取的是 setUnitIdFour 设置的id
    public static String getUnitIdThree(Context context) {
        if (!TextUtils.isEmpty(unitIdFour)) {
            return unitIdFour;
        }
        if (!TextUtils.isEmpty(AdManager.getDefaultRewardedVideoAdUnitId(context))) {
            // The lookup is called a second time to return the value it has just tested.
            return AdManager.getDefaultRewardedVideoAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_8";
    }

    public static void setUnitIdFour(String unitIdFour) {
        AdHelper.unitIdFour = unitIdFour;
    }

    // 读取的是 setUnitIdFive 设置的id
    public static String getUnitIdFour(Context context) {
        if (!TextUtils.isEmpty(unitIdFive)) {
            return unitIdFive;
        }
        if (!TextUtils.isEmpty(AdManager.getDefaultInterstitialAdUnitId(context))) {
            // The interstitial lookup is consulted only when no override was passed to
            // setUnitIdFive.
            return AdManager.getDefaultInterstitialAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_9";
    }

    public static void setUnitIdFive(String unitIdFive) {
        AdHelper.unitIdFive = unitIdFive;
    }

    public static void setUnitIdSix(String unitIdSix) {
        AdHelper.unitIdSix = unitIdSix;
    }

    public static void setUnitIdSeven(String unitIdSeven) {
        AdHelper.unitIdSeven = unitIdSeven;
    }

    public static void setUnitIdEight(String unitIdEight) {
        AdHelper.unitIdEight = unitIdEight;
    }

}

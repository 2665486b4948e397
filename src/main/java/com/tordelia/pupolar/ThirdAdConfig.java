/*
 * Resolves six ad unit ids, one for each numbered getter and setter pair. Each getter returns, in
 * order: a non-empty value given to its setter, else a non-empty value from the matching AdManager
 * lookup, else a fixed fallback string, so the result is never empty. From one to six, the lookups
 * give the third banner, rewarded video, interstitial, full video, info and splash ids. Overrides
 * are static, so all callers share them, and they reset only when the process restarts or a setter
 * runs again.
 */
package com.tordelia.pupolar;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.ad.AdManager;

public class ThirdAdConfig {
    /**
     * "" means no override has been set; null is treated the same by TextUtils.isEmpty.
     */
    private static String unitIdOne = "";
    private static String unitIdTwo = "";
    private static String unitIdThree = "";
    private static String unitIdFour = "";
    private static String unitIdFive = "";
    private static String unitIdSix = "";

    public static String getUnitIdOne(Context context) {
        if (!TextUtils.isEmpty(unitIdOne)) {
            return unitIdOne;
        }
        // The banner lookup is called once to test it and again to return its value.
        if (!TextUtils.isEmpty(AdManager.getThirdBannerAdUnitId(context))) {
            return AdManager.getThirdBannerAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_10";
    }

    /**
     * Setting null or "" removes the override, and getUnitIdOne goes back to AdManager.
     */
    public static void setUnitIdOne(String unitIdOne) {
        ThirdAdConfig.unitIdOne = unitIdOne;
    }

    public static String getUnitIdTwo(Context context) {
        if (!TextUtils.isEmpty(unitIdTwo)) {
            return unitIdTwo;
        }
        if (!TextUtils.isEmpty(AdManager.getThirdRewardedVideoAdUnitId(context))) {
            return AdManager.getThirdRewardedVideoAdUnitId(context);
        }
        // For example, with no override and a null rewarded video id from AdManager, this fallback
        // is returned.
        return "YOUR_AD_UNIT_ID_11";
    }

    public static void setUnitIdTwo(String unitIdTwo) {
        ThirdAdConfig.unitIdTwo = unitIdTwo;
    }

    public static String getUnitIdThree(Context context) {
        if (!TextUtils.isEmpty(unitIdThree)) {
            return unitIdThree;
        }
        if (!TextUtils.isEmpty(AdManager.getThirdInterstitialAdUnitId(context))) {
            return AdManager.getThirdInterstitialAdUnitId(context);
        }
        // Reached only when both the override and the interstitial lookup are empty.
        return "YOUR_AD_UNIT_ID_12";
    }

    public static void setUnitIdThree(String unitIdThree) {
        ThirdAdConfig.unitIdThree = unitIdThree;
    }

    public static String getUnitIdFour(Context context) {
        if (!TextUtils.isEmpty(unitIdFour)) {
            return unitIdFour;
        }
        if (!TextUtils.isEmpty(AdManager.getThirdFullVideoAdUnitId(context))) {
            return AdManager.getThirdFullVideoAdUnitId(context);
        }
        // The full video id falls back to this string under the same conditions.
        return "YOUR_AD_UNIT_ID_13";
    }

    public static void setUnitIdFour(String unitIdFour) {
        ThirdAdConfig.unitIdFour = unitIdFour;
    }

    public static String getUnitIdFive(Context context) {
        if (!TextUtils.isEmpty(unitIdFive)) {
            return unitIdFive;
        }
        if (!TextUtils.isEmpty(AdManager.getThirdInfoAdUnitId(context))) {
            return AdManager.getThirdInfoAdUnitId(context);
        }
        // The info id falls back here when both earlier steps give nothing.
        return "YOUR_AD_UNIT_ID_14";
    }

    public static void setUnitIdFive(String unitIdFive) {
        ThirdAdConfig.unitIdFive = unitIdFive;
    }

    public static String getUnitIdSix(Context context) {
        if (!TextUtils.isEmpty(unitIdSix)) {
            return unitIdSix;
        }
        // The splash lookup is the second source for id six, used only while no override is set.
        if (!TextUtils.isEmpty(AdManager.getThirdSplashAdUnitId(context))) {
            return AdManager.getThirdSplashAdUnitId(context);
        }
        return "YOUR_AD_UNIT_ID_15";
    }

    /**
     * The new value takes effect on the next getUnitIdSix call for every caller in the process.
     */
    public static void setUnitIdSix(String unitIdSix) {
        ThirdAdConfig.unitIdSix = unitIdSix;
    }
}

/*
 * Resolves five ad unit ids, one for each getter and setter pair. Each getter returns, in order: a
 * non-empty value given to its setter, else a non-empty value from the matching AdManager lookup,
 * else a fixed fallback string, so the result is never empty. Overrides are kept in static fields
 * shared by the whole process and not persisted. They last until the process ends or a setter
 * changes them.
 */
package com.tordelia.pupolar;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.ad.AdManager;

/**
 * 此类处理广告id的获取。
 * 优先使用设置的id，其次使用AdManager中的id，如果都未获取到，则使用默认广告id
 */
public class AdConfig {
    /**
     * An empty value means no override; TextUtils.isEmpty treats null the same way.
     */
    private static String unitIdOne = "";
    private static String unitIdTwo = "";
    private static String unitIdThree = "";
    private static String unitIdFour = "";
    private static String unitIdFive = "";

    public static String getUnitIdOne(Context context) {
        if (!TextUtils.isEmpty(unitIdOne)) {
            return unitIdOne;
        }
        // The AdManager lookup is called once to test it and again to return its value.
        if (!TextUtils.isEmpty(AdManager.getGameLoadingAdId(context))) {
            return AdManager.getGameLoadingAdId(context);
        }
        return "YOUR_AD_UNIT_ID_1";
    }

    /**
     * Passing null or "" clears the override, which sends getUnitIdOne back to the AdManager
     * lookup.
     */
    public static void setUnitIdOne(String unitIdOne) {
        AdConfig.unitIdOne = unitIdOne;
    }

    public static String getUnitIdTwo(Context context) {
        if (!TextUtils.isEmpty(unitIdTwo)) {
            return unitIdTwo;
        }
        // Id two falls back to the game-exit lookup. Ids three, four and five use the coin-double,
        // splash and add-sign lookups.
        if (!TextUtils.isEmpty(AdManager.getGameExitAdId(context))) {
            return AdManager.getGameExitAdId(context);
        }
        return "YOUR_AD_UNIT_ID_2";
    }

    public static void setUnitIdTwo(String unitIdTwo) {
        AdConfig.unitIdTwo = unitIdTwo;
    }

    public static String getUnitIdThree(Context context) {
        if (!TextUtils.isEmpty(unitIdThree)) {
            return unitIdThree;
        }
        if (!TextUtils.isEmpty(AdManager.getCoinDoubleAdId(context))) {
            return AdManager.getCoinDoubleAdId(context);
        }
        return "YOUR_AD_UNIT_ID_3";
    }

    public static void setUnitIdThree(String unitIdThree) {
        AdConfig.unitIdThree = unitIdThree;
    }

    public static String getUnitIdFour(Context context) {
        if (!TextUtils.isEmpty(unitIdFour)) {
            return unitIdFour;
        }
        if (!TextUtils.isEmpty(AdManager.getSplashAdId(context))) {
            return AdManager.getSplashAdId(context);
        }
        return "YOUR_AD_UNIT_ID_4";
    }

    public static void setUnitIdFour(String unitIdFour) {
        AdConfig.unitIdFour = unitIdFour;
    }

    public static String getUnitIdFive(Context context) {
        if (!TextUtils.isEmpty(unitIdFive)) {
            return unitIdFive;
        }
        if (!TextUtils.isEmpty(AdManager.getAddSignAdId(context))) {
            return AdManager.getAddSignAdId(context);
        }
        // Reached only when neither the override nor the add-sign lookup gives a non-empty value.
        return "YOUR_AD_UNIT_ID_5";
    }

    public static void setUnitIdFive(String unitIdFive) {
        AdConfig.unitIdFive = unitIdFive;
    }
}

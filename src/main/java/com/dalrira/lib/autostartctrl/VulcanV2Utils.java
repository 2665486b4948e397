/*
 * Reads and writes a per-package integer code through the VulcanConfigApi singleton, and detects
 * the feature by reflecting over a generated feature-state class. setPkgStatus maps enabled to
 * code 1 and disabled to 8; getPkgStatus reports enabled only when the stored code is 1. Lookups
 * fetch the whole config list and scan it, with fixed fallbacks. The Context arguments are not
 * used.
 */
package com.dalrira.lib.autostartctrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fighter.vulcanconfig.AppConfig;
import com.fighter.vulcanconfig.VulcanConfigApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Communication with vulcan V2 by VulcanConfigApi
 */
class VulcanV2Utils implements AutoStartCtrlImp {
    private static final String TAG = "VulcanV2Utils";
    private static final String FEATURE = "vulcanconfig";

    /**
     * set app config
     */
    boolean setAppConfig(String pkgname, int config) {
        // Only the codes 1, 2, 4 and 8 are passed on; any other value, for example 3, returns
        // false without calling the API.
        boolean success = false;
        boolean support = false;

        switch (config) {
        case 1:
        case 2:
        case 4:
        case 8:
            support = true;
            break;
        }

        if (!support) {
            return false;
        }

        List<AppConfig> configs = new ArrayList<>();
        AppConfig app = new AppConfig(pkgname, config);
        configs.add(app);
        try {
            // Exceptions from the API are printed and leave success false.
            success = VulcanConfigApi.getInstance().setConfigList(configs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * get vulcan apps
     */
    private List<AppConfig> getVulcanApps() {
        List<AppConfig> list = null;
        try {
            list = VulcanConfigApi.getInstance()
                    .getConfigList(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the color of the first entry matching pkgname, 0 when the list is null and 4 when
     * the package is absent. Neither fallback equals 1, so getPkgStatus gives false in both cases.
     */
    private int getAppConfig(String pkgname) {
        List<AppConfig> list = getVulcanApps();
        if (list == null) {
            return 0;
        }

        for (AppConfig app : list) {
            if (TextUtils.equals(app.packageName, pkgname)) {
                return app.color;
            }
        }

        /**
         * 不在指定的应用涡轮列表中的时候返回默认值
         */
        return 4;
    }

    @Override
    public boolean getPkgStatus(Context context, String pkgName) {
        return getAppConfig(pkgName) == 1;
    }

    @Override
    public boolean setPkgStatus(Context context, String pkgName, boolean enabled) {
        return setAppConfig(pkgName,
                enabled ? 1 : 8);
    }

    /**
     * check the feature by reflecting FeatureState
     *
     * @return true supported
     */
    @Override
    public boolean support() {
        boolean support = false;
        try {
            Class<?> featureState = Class.forName("com.dalrira.feature.gen.FeatureState");
            Field[] fields = featureState.getDeclaredFields();

            // setAccessible lets private fields be read; a missing field throws
            // NoSuchFieldException and support stays false.
            Field sFeatureCache = featureState.getDeclaredField("sFeatureCache");
            sFeatureCache.setAccessible(true);
            Field sFeatureMapping = featureState.getDeclaredField("sFeatureMapping");
            sFeatureMapping.setAccessible(true);

            Object featureStateInstance = featureState.newInstance();
            HashMap<Integer, Boolean> cache = (HashMap<Integer, Boolean>) sFeatureCache.get(featureStateInstance);
            // Uses the Integer held by the field named "vulcanconfig" as a key into the cache map.
            // For example, a value of 7 that the cache maps to true makes support true, and an
            // absent key leaves it false.
            for (Field field: fields) {
                field.setAccessible(true);

                if (FEATURE.equals(field.getName())) {
                    if (field.get(featureStateInstance) instanceof Integer) {
                        Integer value = (Integer) field.get(featureStateInstance);
                        if (value != null && cache.containsKey(value)) {
                            support = cache.get(value);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException exp) {
        }
        if (AutoStartHelper.DEBUG) {
            Log.d(TAG, "vulcan V2 support:" + support);
        }

        return support;
    }
}

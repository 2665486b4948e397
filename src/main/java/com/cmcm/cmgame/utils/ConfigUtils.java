package com.cmcm.cmgame.utils;

import android.text.TextUtils;

import com.cmcm.cmgame.a_2;
import com.cmcm.cmgame.abconfig.ConfigValueProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Typed access to the cloud config. SDK switches live in func type 1: section "cmgamesdk_common"
 * holds the shared values and section "cmgamesdk_<gameId>" a game's own values, which win.
 */
public class ConfigUtils {
    private static final int FUNC_TYPE_SDK = 1;
    private static final String COMMON_SECTION = "cmgamesdk_common";

    public static <T> T getValue(String gameId, String key, T defValue, Class<T> clazz) {
        String raw = null;
        if (!TextUtils.isEmpty(gameId)) {
            raw = ConfigValueProvider.getConfigValue(FUNC_TYPE_SDK, "cmgamesdk_" + gameId, key, null);
        }
        if (raw == null) {
            raw = ConfigValueProvider.getConfigValue(FUNC_TYPE_SDK, COMMON_SECTION, key, null);
        }
        if (raw == null) {
            return defValue;
        }
        return convert(raw, defValue, clazz);
    }

    public static <T> T getConfigValue(String gameId, String key, T defValue, Class<T> clazz) {
        return getValue(gameId, key, defValue, clazz);
    }

    /**
     * Parses the text as the wanted type; text that does not parse gives the default.
     */
    @SuppressWarnings("unchecked")
    private static <T> T convert(String raw, T defValue, Class<T> clazz) {
        try {
            Object value;
            if (clazz == int.class || clazz == Integer.class) {
                value = Integer.parseInt(raw.trim());
            } else if (clazz == long.class || clazz == Long.class) {
                value = Long.parseLong(raw.trim());
            } else if (clazz == boolean.class || clazz == Boolean.class) {
                String text = raw.trim();
                if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)
                        && !"1".equals(text) && !"0".equals(text)) {
                    return defValue;
                }
                value = "true".equalsIgnoreCase(text) || "1".equals(text);
            } else if (clazz == float.class || clazz == Float.class) {
                value = Float.parseFloat(raw.trim());
            } else if (clazz == double.class || clazz == Double.class) {
                value = Double.parseDouble(raw.trim());
            } else if (clazz == String.class) {
                value = raw;
            } else {
                return defValue;
            }
            return (T) value;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Counts the ad event for the day and hands it to the host's ad callback.
     */
    public static void reportAdEvent(String gameId, int adType, int adAction) {
        String key = "ad_event_" + adType + "_" + adAction + "_" + today();
        PreferencesUtils.putInt(key, PreferencesUtils.getInt(key, 0) + 1);
        a_2.notifyAdAction(gameId, adType, adAction);
    }

    /**
     * Interaction ads stay off for a game's first firstDelay opportunities, and each day for its
     * first dailyDelay opportunities of that day. Each call counts as one opportunity.
     */
    public static boolean canShowInteraction(String gameId, int firstDelay, int dailyDelay) {
        String totalKey = "inter_total_" + gameId;
        String dayKey = "inter_day_" + gameId + "_" + today();
        int total = PreferencesUtils.getInt(totalKey, 0) + 1;
        int day = PreferencesUtils.getInt(dayKey, 0) + 1;
        PreferencesUtils.putInt(totalKey, total);
        PreferencesUtils.putInt(dayKey, day);
        return total > firstDelay && day > dailyDelay;
    }

    public static boolean isSameDay(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(new Date(timeMillis)).equals(format.format(new Date()));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}

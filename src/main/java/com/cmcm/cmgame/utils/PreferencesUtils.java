package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. Needs AppConfig2 to hold a context.
 */
public class PreferencesUtils {
    private static final String PREF_NAME = "cmgamesdk_pref";

    private static SharedPreferences prefs() {
        return AppConfig2.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Verbose request logging, off unless the host switched it on.
     */
    public static boolean isWriteLogOpen() {
        return getBoolean("key_write_log_open", false);
    }

    /**
     * The local switch of the first-packet cache; the cloud flag "fpack" must be on as well.
     */
    public static boolean isFirstPackageOpen() {
        return getBoolean("key_first_package_open", true);
    }
}

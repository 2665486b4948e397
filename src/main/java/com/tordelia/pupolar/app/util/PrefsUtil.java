/*
 * Reads and writes booleans, ints and strings in a single private shared-preferences file. Each
 * call looks the file up again from the given context. Writes go through apply, so they reach the
 * disk asynchronously, while a read right after a write in the same process already sees the new
 * value from memory.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings kept in one shared-preferences file of the app.
 */
public class PrefsUtil {
    /**
     * Renaming the file starts every setting from empty; values kept under the old name are no
     * longer read.
     */
    private static final String PREFS_NAME = "gamebox_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The getters without a default return false, 0 or "" when the key is absent.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // A key that was stored with another type makes getString throw ClassCastException instead
        // of returning defValue.
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}

/*
 * A process-wide singleton that reads and writes ints in its own preferences file,
 * "cmgamesdk_abtest".
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small store for A/B buckets, kept apart from the SDK preferences.
 */
public class LocalStore {
    private static final LocalStore instance = new LocalStore();

    public static LocalStore getInstance() {
        return instance;
    }

    /**
     * The file is looked up again on every call, so AppConfig2 must already hold a context before
     * the first read or write.
     */
    private SharedPreferences prefs() {
        return AppConfig2.getAppContext().getSharedPreferences("cmgamesdk_abtest", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk in the background, yet a getInt right after it already sees the
        // new value.
        prefs().edit().putInt(key, value).apply();
    }
}

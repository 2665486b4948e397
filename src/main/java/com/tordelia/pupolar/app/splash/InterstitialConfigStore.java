/*
 * Reads the interstitial settings from the app-private "interstitial_config" preferences file into
 * a new InterstitialConfig, and writes back only the set of past showings. Both methods go through
 * the application context, so any passed context reaches the same file.
 */
package com.tordelia.pupolar.app.splash;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class InterstitialConfigStore {

    public static InterstitialConfig loadInterstitialConfig(Context context) {
        InterstitialConfig config = new InterstitialConfig();
        // Each missing key falls back to false, an empty string or 0.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("interstitial_config", Context.MODE_PRIVATE);
        config.setShow(prefs.getBoolean("show", false));
        config.setImageUrl(prefs.getString("image_url", ""));
        config.setActionType(prefs.getInt("action_type", 0));
        config.setActionUrl(prefs.getString("action_url", ""));
        config.setActionTitle(prefs.getString("action_title", ""));
        config.setStartTime(prefs.getLong("start_time", 0L));
        config.setEndTime(prefs.getLong("end_time", 0L));
        config.setInterval(prefs.getLong("interval", 0L));
        config.setMaxTimes(prefs.getInt("max_times", 0));
        // The one exception: with no saved set this yields null.
        config.setShowTimes(prefs.getStringSet("show_times", null));
        config.setTag(prefs.getString("tag", ""));
        return config;
    }

    public static void saveShowTimes(Context context, Set<String> times) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("interstitial_config", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following load already sees the new set.
        prefs.edit().putStringSet("show_times", times).apply();
    }

}

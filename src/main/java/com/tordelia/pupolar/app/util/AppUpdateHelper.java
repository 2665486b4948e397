/*
 * Saves a forced-update version number to the default SharedPreferences under a fixed key, logging
 * it first; apply() updates memory at once and writes to disk in the background.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppUpdateHelper {

    public static void saveForceUpdateVersion(Context context, int forceUpdateVersion) {
        logMessage("ForceUpdateVersion : " + forceUpdateVersion);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("app_force_update_version", forceUpdateVersion)
                .apply();
    }

    private static void logMessage(String s) {
        Log.d("AppUpdateFactory", s);
    }

}

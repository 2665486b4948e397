/*
 * Reads the host app's version from its own package info, giving 0 or "" when the package manager
 * can't find the package.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The host's version name, or "" when unknown.
     */
    public static String getVersionName() {
        // Unlike getVersionCode this takes no context from the caller, but AppConfig2 must already
        // hold one.
        Context context = AppConfig2.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none, so that case maps to "" like a
            // failed lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

/*
 * Static helpers around the app package and the device: they read this package's version code and
 * name, open a store page, test whether another package is installed, and build two payloads for
 * game pages. buildGameUri turns a GameInfo2 into a custom-scheme URI that carries the whole
 * object as JSON. buildDeviceInfoJson packs version, language, build and display metrics into one
 * JSON string. Failures are printed and swallowed, so callers get a default value (0, null or
 * partial JSON) instead of an exception.
 */
package com.tordelia.pupolar.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.tordelia.pupolar.app.model.bean.GameInfo2;

public class AppInfoUtil {
    /**
     * Returns 0 when the package manager cannot find this app's own package, because the exception
     * is only printed.
     */
    public final static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Uses the same lookup as getVersionCode, so the result stays null if the package is not
     * found.
     */
    public static String getVersionName(Context context){
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void openMarket(Context context, String androidPackage) {
        try {
            Uri uri = Uri.parse("market://details?id=" + androidPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a non-Activity context such as the application start the store
            // activity; if no app handles market: links, nothing opens and the exception is only
            // printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Uri buildGameUri(GameInfo2 game) {
        Uri.Builder builder = new Uri.Builder()
                .scheme((2 == game.getGameType())?"smallgame":"gamecenter")
                .authority((2 == game.getGameType())?"battle.games":"h5.games");
        builder.appendPath(game.getSourceId());
        Gson gson = new Gson();
        // Gson serializes the entire GameInfo2 and the builder URI-encodes it as the game
        // parameter, so the receiver gets every field, not only the id.
        String json = gson.toJson(game);

        builder.appendQueryParameter("game", json);
        return builder.build();
    }

    public static String buildDeviceInfoJson(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("platformVersion", AppInfoUtil.getVersionCode(context));
            deviceInfo.put("language", Utilities2.getLanguage2());
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("platform", "android");
            deviceInfo.put("system", Build.VERSION.SDK_INT);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            deviceInfo.put("pixelRatio", metrics.density);
            deviceInfo.put("screenWidth", metrics.widthPixels);
            deviceInfo.put("screenHeight", metrics.heightPixels);
            // Window size is reported as the full screen pixel size taken from the same metrics.
            deviceInfo.put("windowHeight", metrics.heightPixels);
            deviceInfo.put("windowWidth", metrics.widthPixels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo.toString();
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package name; a null list leaves packageList empty, so the result
        // is false.
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        List<String> packageList = new ArrayList<String>();
        if (pkgList != null) {
            for (int i = 0; i < pkgList.size(); i++) {
                packageList.add(pkgList.get(i).packageName);
            }
        }
        return packageList.contains(packagename);
    }

    /**
     * Builds a constant tag from fixed pieces and does not depend on any input.
     */
    public static String getChannelTag(){
        return "p_" + "os" + "|" + "360os";
    }
}

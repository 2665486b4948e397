// Stand-in for the stats SDK's app configuration (com.qihoo.sdk.report.common.ConfigStore):
// values per app key (e.g. the channel) and the "config" event sent when a session starts.
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.qihoo.sdk.report.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    private static final String PREFS = "qh_stat_config";

    private static SharedPreferences prefs(Context context) {
        return AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String appKey, String key, String value) {
        prefs(context).edit().putString(appKey + "_" + key, value).apply();
    }

    public static String get(Context context, String appKey, String key) {
        return prefs(context).getString(appKey + "_" + key, null);
    }

    public static JSONObject buildConfig(Context context, String appKey) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "config");
        json.put("appKey", appKey);
        json.put("ch", get(context, appKey, "ch"));
        json.put("m2", CommonUtils.readDeviceId(context));
        json.put("os", "android");
        json.put("osVer", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        json.put("brand", Build.BRAND);
        json.put("appVer", SdkConfig.getVersionCode());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("versionName", pi.versionName);
        } catch (Exception ignored) {
        }
        json.put("time", System.currentTimeMillis());
        return json;
    }
}

package com.os.uac.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.os.uac.Uac;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * Bodies of the passport requests: {"dev_info":{device fields}, request fields...}.
 */
public class JsonBuilder {

    /**
     * The device fields every request carries.
     */
    public static JSONObject buildDevJson(Context context) {
        JSONObject dev = new JSONObject();
        try {
            dev.put("model", Build.MODEL);
            dev.put("brand", Build.BRAND);
            dev.put("os_ver", Build.VERSION.RELEASE);
            dev.put("sdk_int", Build.VERSION.SDK_INT);
            dev.put("pkg", context.getPackageName());
            dev.put("app_ver", appVersion(context));
            dev.put("appid", Uac.getInstance().getAppId());
        } catch (Exception e) {
            // a field that cannot be read is left out
        }
        return dev;
    }

    /**
     * buildDevJson plus the fields the login and register calls send: language, screen and
     * manufacturer.
     */
    public static JSONObject buildDevJsonAll(Context context) {
        JSONObject dev = buildDevJson(context);
        try {
            dev.put("manufacturer", Build.MANUFACTURER);
            dev.put("lang", Locale.getDefault().toString());
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            dev.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            dev.put("density", dm.density);
        } catch (Exception e) {
            // a field that cannot be read is left out
        }
        return dev;
    }

    /**
     * The request fields with the device fields under "dev_info".
     */
    public static JSONObject buildReqJson(JSONObject devJson, JSONObject reqJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("dev_info", devJson == null ? new JSONObject() : devJson);
            if (reqJson != null) {
                Iterator<String> keys = reqJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, reqJson.get(key));
                }
            }
        } catch (Exception e) {
            // keeps what was merged so far
        }
        return json;
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

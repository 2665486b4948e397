/*
 * Singleton that reports device and app facts from a stored application Context: manifest
 * meta-data, version code, a persisted random id, network type, locale, screen metrics and memory
 * size. init stores the context, and each Context-based getter checks it and falls back to "", 0,
 * "none" or null metrics when init has not run, while the locale and build getters need no
 * context. Meta-data lookups go through readMeta, which yields "" on any failure, and the public
 * getters lay their own defaults on top.
 */
package com.qk.scratch.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts sent with every scratch request. init must run first (ScratchManager.init
 * does it); before that every getter returns its empty value.
 */
public class DeviceUtil {

    /**
     * Manifest meta-data read by this class: the scratch app id and the channel. Without the app
     * id the package name is sent.
     */
    public static final String META_APP_ID = "SCRATCH_APP_ID";
    /**
     * Channel name; getChannel falls back to "default" when it is absent or empty.
     */
    public static final String META_CHANNEL = "SCRATCH_CHANNEL";
    /**
     * Channel number; getChannelNum falls back to "0" when it is absent or empty.
     */
    public static final String META_CHANNEL_NUM = "SCRATCH_CHANNEL_NUM";

    /**
     * Preferences file that holds only the generated device id under KEY_UUID.
     */
    private static final String SP_NAME = "qk_scratch_device";
    private static final String KEY_UUID = "uuid";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DeviceUtil sInstance;

    private Context mContext;

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        if (sInstance == null) {
            synchronized (DeviceUtil.class) {
                if (sInstance == null) {
                    sInstance = new DeviceUtil();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // held; calling init again just replaces it.
        mContext = context.getApplicationContext();
    }

    private String readMeta(String key) {
        if (mContext == null) {
            return "";
        }
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // containsKey separates an absent key from one present with a null value, though both
            // yield ""; a numeric value comes back as its String.valueOf text.
            if (meta != null && meta.containsKey(key)) {
                Object value = meta.get(key);
                return value == null ? "" : String.valueOf(value);
            }
        } catch (Exception e) {
            CLog.e("DeviceUtil", "readMeta " + key + ": " + e);
        }
        return "";
    }

    public String getAppIdFromManifest() {
        String appId = readMeta(META_APP_ID);
        // TextUtils.isEmpty treats null and "" alike, so a missing id sends the package name,
        // which is itself "" before init.
        return TextUtils.isEmpty(appId) ? getPkgName() : appId;
    }

    public int getVersionCode() {
        if (mContext == null) {
            return 0;
        }
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Gives 0 when init has not run or the package lookup throws.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getChannelNum() {
        String num = readMeta(META_CHANNEL_NUM);
        return TextUtils.isEmpty(num) ? "0" : num;
    }

    public String getChannel() {
        String channel = readMeta(META_CHANNEL);
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    public String getPkgName() {
        return mContext == null ? "" : mContext.getPackageName();
    }

    /**
     * A random id made on first use and kept in the module's preferences.
     */
    public synchronized String getDeviceUuid() {
        if (mContext == null) {
            return "";
        }
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        // The new id is 32 hex characters, a random UUID with its four dashes removed;
        // synchronized keeps two first callers in this process from creating different ids, and
        // apply writes it asynchronously.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public String getCpuid() {
        // Takes the first listed ABI, the device's preferred one; a null or empty list leaves abi
        // empty.
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                ? Build.SUPPORTED_ABIS[0] : "";
        // For example, hardware "qcom" with ABI "arm64-v8a" gives "qcom_arm64-v8a"; without an ABI
        // only the hardware name is returned.
        return Build.HARDWARE + (TextUtils.isEmpty(abi) ? "" : "_" + abi);
    }

    /**
     * Abroad means the locale's country is not mainland China.
     */
    public boolean isAbroad() {
        // The comparison ignores case, and a locale without a country also counts as abroad.
        return !"CN".equalsIgnoreCase(getCountry());
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public String getNetworkType() {
        if (mContext == null) {
            return "none";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing manager, no active network or an unconnected one all give "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any connected type other than Wi-Fi or mobile gives "other".
            return "other";
        } catch (Exception e) {
            // A lookup that throws is reported as "none".
            return "none";
        }
    }

    public String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        // For example "zh_CN"; a locale without a country leaves a trailing underscore, as in
        // "zh_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Null before init, which makes each screen getter return 0.
     */
    private DisplayMetrics metrics() {
        return mContext == null ? null : mContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.heightPixels;
    }

    public float getScreenDensity() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.density;
    }

    /**
     * Total memory in whole GB, rounded up (0 when unknown).
     */
    public int getMemInfoType() {
        if (mContext == null) {
            return 0;
        }
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            long gb = 1024L * 1024L * 1024L;
            // Adding gb - 1 before dividing rounds up: 3.5 GB of total memory gives 4, and exactly
            // 4 GB also gives 4.
            return (int) ((info.totalMem + gb - 1) / gb);
        } catch (Exception e) {
            return 0;
        }
    }
}

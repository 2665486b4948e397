/*
 * Gathers device identifiers: the serial number, IMEI values, the Android ID and the locale tag.
 * Some of them are also turned into MD5 hex hashes through Md5Util. Hidden platform APIs are
 * reached by reflection: SystemProperties.get for properties, and TelephonyManager getImei and
 * getDeviceId with a slot index. The identifier lookups catch Throwable and fall back to an empty
 * string, so callers mostly get "" rather than an exception. readImei can return null, and getImei
 * turns that into "".
 */
package com.common.util;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.logger.log.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class DeviceIdUtils {

    private static String md5(String content) {
        return Md5Util.md5Hex(content);
    }

    public static String getSerialNumber() {
        // Build.SERIAL is tried first, and the property is read only when it is empty.
        String serialnum = Build.SERIAL;
        if (TextUtils.isEmpty(serialnum)) {
            serialnum = getSystemProperty("ro.boot.serialno"); // 获取序列号
        }
        // A null serial becomes "" and the result is lowercased, so callers must accept an empty
        // string.
        serialnum = (serialnum == null ? "" : serialnum);
        return serialnum.toLowerCase();
    }

    public static String getDeviceHashId(Context context) {
        String hashDeviceId = null;
        // Hashes the concatenation of IMEI, Android ID and serial; the hash is computed even when
        // that string is empty.
        String raw = getM2Raw(context);
        hashDeviceId = md5(raw);
        return hashDeviceId;

    }

    public static String getImeiHash(Context context) {
        String hashImei = null;
        // getImei never returns null, so md5 receives at worst an empty string.
        String imei = getImei(context);
        hashImei = md5(imei);
        return hashImei;
    }

    public static String getM2Raw(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            if (tm == null || tm.getDeviceId() == null) {
                imei = "";
            } else {
                imei = tm.getDeviceId();
            }

            // The Android ID is read through Settings.System with the secure key. If it is null,
            // string concatenation inserts the text "null"; for example, an empty IMEI and serial
            // give "null".
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String rawString = imei + androidId + getSerialNumber();

            if (TextUtils.isEmpty(rawString)) {
                rawString = "";
            }

            return rawString;
        } catch (Throwable e) {
            // Any failure during collection yields "" instead of a partial string.
            Log.e("Utils", "[getM2][Exception]" + e);
            return "";
        }
    }

    public static String getImei(Context aContext) {
        String m_szImei = readImei(aContext);
        if(TextUtils.isEmpty(m_szImei)){
            m_szImei = "";
        }
        return m_szImei;
    }

    /**
     * Tries six system properties first, then reflective getImei and getDeviceId for slots 0 and
     * 1, and returns the first value that passes isValidImei.
     */
    private static String readImei(Context aContext) {
        String m_szImei;
        try {
            String imei = getSystemProperty("persist.radio.imei", "");
            if (isValidImei(imei)) return imei;

            imei = getSystemProperty("persist.radio.imei1", "");
            if (isValidImei(imei)) return imei;

            imei = getSystemProperty("persist.radio.meid", "");
            if (isValidImei(imei)) return imei;

            imei = getSystemProperty("persist.sys.imei_for_y3", "");
            if (isValidImei(imei)) return imei;

            imei = getSystemProperty("persist.sys.imei1_for_y3", "");
            if (isValidImei(imei)) return imei;

            imei = getSystemProperty("persist.sys.meid_for_y3", "");
            if (isValidImei(imei)) return imei;
        } catch (Throwable e) {
            Log.e("DevicesUtils", "get IMEI failed(Throwable): " + e.getMessage());
        }

        try {
            String imei = null;
            TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = invokeImeiMethod(tm, "getImei", 0);
                if (isValidImei(imei)) return imei;

                imei = invokeImeiMethod(tm, "getImei", 1);
                if (isValidImei(imei)) return imei;

                imei = invokeImeiMethod(tm, "getDeviceId", 0);
                if (isValidImei(imei)) return imei;

                imei = invokeImeiMethod(tm, "getDeviceId", 1);
                if (isValidImei(imei)) return imei;

                // The plain getDeviceId result is returned without validation, so it may be null,
                // empty or all zeros.
                return tm.getDeviceId();
            }
        } catch (Throwable e) {
            Log.e("DevicesUtils", "get IMEI failed(Throwable): " + e.getMessage());
        }
        // Reached when the telephony service is missing or the telephony lookups threw.
        m_szImei = null;

        return m_szImei;
    }

    private static boolean isValidImei(String imei) {
        // Valid means non-empty and containing at least one character other than '0'; "000000"
        // fails and "0012" passes.
        return !TextUtils.isEmpty(imei) && !(imei.replaceAll("[0]+", "").length() == 0);
    }

    /**
     * Calls the named method with an int slot argument by reflection; any failure is logged as a
     * warning and returns "". A null from invoke passes through as null.
     */
    private static String invokeImeiMethod(TelephonyManager tm, String methodName, int slotNo) {
        String imei = "";
        try {
            if (tm != null) {
                java.lang.Class<TelephonyManager> clsTM = (java.lang.Class<TelephonyManager>) Class.forName("android.telephony.TelephonyManager");
                java.lang.reflect.Method mtd = clsTM.getMethod(methodName, int.class);
                imei = (String) mtd.invoke(tm, new Object[]{new Integer(slotNo)});
            }
        } catch (ClassNotFoundException e) {
            Log.w("DevicesUtils", "invoke " + methodName + " failed(ClassNotFoundException): " + e.getMessage());
        } catch (NoClassDefFoundError err) {
            Log.w("DevicesUtils", "invoke " + methodName + " failed(NoClassDefFoundError): " + err.getMessage());
        } catch (NoSuchMethodError error) {
            Log.w("DevicesUtils", "invoke " + methodName + " failed(NoSuchMethodError): " + error.getMessage());
        } catch (Throwable e) {
            Log.w("DevicesUtils", "invoke " + methodName + " failed(Throwable): " + e.getMessage());
        }

        return imei;
    }

    public static String getSystemProperty(String property) {
        return getSystemProperty(property, "");
    }

    public static String getSystemProperty(String property, String defValue) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            // Looks up SystemProperties.get(String). defValue is returned only when the reflective
            // call throws; an unset property yields whatever get returns.
            Method getMethod = clazz.getDeclaredMethod("get", new Class[]{String.class});
            getMethod.setAccessible(true);
            return (String) getMethod.invoke(null, new Object[]{property});
        } catch (Throwable e) {
            Log.w("DevicesUtils", "invoke get(" + property + ") failed(" + e.getClass().getSimpleName() + "): " + e.getMessage());
            return defValue;
        }
    }

    /**
     * True only when the property reads exactly "1"; empty or any other value gives false.
     */
    public static boolean isDebugSwitchOn() {
        String imsi6url = DeviceIdUtils.getSystemProperty("debug.dotstub.switch");
        if (TextUtils.isEmpty(imsi6url)) {
            return false;
        } else {
            if (imsi6url.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Joins the set with commas and no trailing comma; for example, two IMEIs a and b give "a,b".
     * The order follows HashSet iteration and is not fixed.
     */
    public static String getImeiList(Context context) {
        Set<String> imeis = getImeiSet(context);
        if (imeis == null || imeis.isEmpty()) {
            return "";
        }
        String imInfo = "";

        int i = 0;
        int count = imeis.size();
        Iterator itr = imeis.iterator();
        while (itr.hasNext()) {
            // The last element is appended without a separator, and the loop ends.
            if (i >= (count-1)) {
                imInfo += itr.next();
                break;
            } else {
                imInfo += itr.next() + ",";
            }

            i++;
        }

        return imInfo;
    }

    /**
     * Collects every distinct valid IMEI from the five telephony sources; the HashSet drops
     * duplicates, such as getImei(0) and getDeviceId(0) returning the same value. A null context
     * gives an empty set.
     */
    public static HashSet<String> getImeiSet(Context context) {
        HashSet<String> imeis = new HashSet<String>();
        if (context != null) {
            String imei = null;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = invokeImeiMethod(tm, "getImei", 0);
                    if (isValidImei(imei)) {
                        imeis.add(imei);
                    }

                    imei = invokeImeiMethod(tm, "getImei", 1);
                    if (isValidImei(imei)) {
                        imeis.add(imei);
                    }

                    imei = invokeImeiMethod(tm, "getDeviceId", 0);
                    if (isValidImei(imei)) {
                        imeis.add(imei);
                    }

                    imei = invokeImeiMethod(tm, "getDeviceId", 1);
                    if (isValidImei(imei)) {
                        imeis.add(imei);
                    }

                    // A separate try keeps the values already collected if the plain getDeviceId
                    // call fails.
                    try {
                        imei = tm.getDeviceId();
                        if (isValidImei(imei)) {
                            imeis.add(imei);
                        }
                    } catch(Throwable t) {

                    }
                }
            } catch (Throwable e) {
                Log.e("DevicesUtils", "get IMEIs failed: " + e);
            }

        }

        return imeis;
    }

    public static String getLocaleTag() {
        Locale locale;
        // From Android N on, the first entry of the default locale list is used instead of the
        // process default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Gives tags such as "en-US"; a locale with no country yields "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}

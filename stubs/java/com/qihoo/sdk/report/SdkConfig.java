// Stand-in for the stats SDK's settings (com.qihoo.sdk.report.SdkConfig): app key, log tag and
// level, version, the report switch, the A/B test switch and the servers the events go to.
package com.qihoo.sdk.report;

import android.content.Context;

public class SdkConfig {
    private static String appKey;
    private static String logTag = "QHStat";
    private static int logLevel;
    private static long versionCode;
    private static boolean reportingEnabled = true;
    private static boolean abTestEnabled;
    private static String abTestGroup;
    private static boolean blocked;
    private static boolean restricted;
    private static String serverUrl;
    private static String encryptUrl;
    private static String configUrl;

    public static synchronized void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    public static synchronized void setLogTag(String tag) {
        logTag = tag;
    }

    public static synchronized String getLogTag() {
        return logTag;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized int getLogLevel() {
        return logLevel;
    }

    public static synchronized void setVersionCode(Context context, long code) {
        versionCode = code;
    }

    public static synchronized long getVersionCode() {
        return versionCode;
    }

    public static synchronized void setReportingEnabled(boolean enabled) {
        reportingEnabled = enabled;
    }

    public static synchronized boolean isReportingEnabled(Context context) {
        return reportingEnabled;
    }

    public static synchronized void setAbTestEnabled(boolean enabled) {
        abTestEnabled = enabled;
    }

    public static synchronized boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    public static synchronized String getAbTestGroup() {
        return abTestGroup;
    }

    public static synchronized boolean isBlocked(Context context) {
        return blocked;
    }

    public static synchronized boolean isRestricted(Context context) {
        return restricted;
    }

    /** The log, encryption and config servers the app looked up. */
    public static synchronized void setServerUrls(String server, String encrypt, String config) {
        serverUrl = server;
        encryptUrl = encrypt;
        configUrl = config;
    }

    public static synchronized String getServerUrl() {
        return serverUrl;
    }

    public static synchronized String getEncryptUrl() {
        return encryptUrl;
    }

    public static synchronized String getConfigUrl() {
        return configUrl;
    }
}

// Stand-in for the stats SDK's A/B-test client (com.qihoo.sdk.report.abtest.AbTestAgent). No
// experiments are served; it keeps the app key and settings it was started with.
package com.qihoo.sdk.report.abtest;

import android.content.Context;

public class AbTestAgent {
    private static String appKey;
    private static AbTestConfig config;

    public static synchronized void init(Context context, String key, AbTestConfig cfg) {
        appKey = key;
        config = cfg;
    }

    public static synchronized AbTestConfig getConfig() {
        return config;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }
}

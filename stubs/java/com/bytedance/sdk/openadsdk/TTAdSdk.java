// Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk): keeps the config
// and hands out the one ad manager. The real SDK is not available; this one serves placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;
    private static Context appContext;
    private static TTAdManager manager;

    public static synchronized TTAdManager init(Context context, TTAdConfig adConfig) {
        appContext = context.getApplicationContext();
        config = adConfig;
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }

    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }

    public static synchronized boolean isInitSuccess() {
        return config != null;
    }

    static synchronized TTAdConfig getConfig() {
        return config;
    }

    static synchronized Context getContext() {
        return appContext;
    }
}

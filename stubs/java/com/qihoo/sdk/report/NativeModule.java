// Stand-in for the stats SDK's native helper (com.qihoo.sdk.report.NativeModule). The stand-in
// has no native part; init only records that it ran.
package com.qihoo.sdk.report;

import android.content.Context;

public class NativeModule {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}

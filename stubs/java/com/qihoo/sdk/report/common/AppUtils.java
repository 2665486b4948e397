// Stand-in for the stats SDK's app helpers (com.qihoo.sdk.report.common.AppUtils): application
// context, log level, SDK error count, feature switches and page sampling (all on), process id.
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.SdkConfig;

public class AppUtils {
    /** SDK-internal errors reported so far; StatAgent stops at three. */
    public static int errorCount;
    private static Context appContext;

    public static class FeatureFlags {
        public boolean isEnabled(int feature) {
            return true;
        }
    }

    private static final FeatureFlags FLAGS = new FeatureFlags();

    public static Context toAppContext(Context context) {
        if (context == null) {
            return appContext;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public static synchronized void init(Context context) {
        appContext = toAppContext(context);
    }

    public static synchronized void setup(Context context) {
        if (appContext == null) {
            appContext = toAppContext(context);
        }
    }

    public static int getLogLevel() {
        return SdkConfig.getLogLevel();
    }

    public static FeatureFlags getFeatureFlags(Context context) {
        return FLAGS;
    }

    public static boolean isPageAllowed(Context context, String page) {
        return true;
    }

    public static int getProcessId() {
        return android.os.Process.myPid();
    }
}

// Stand-in for the stats SDK's cross-process preferences (com.qihoo.sdk.report.common
// .MultiprocessSharedPreferences). The stand-in keeps its values in plain per-process preferences;
// Initializer only remembers the application context.
package com.qihoo.sdk.report.common;

import android.content.Context;

public class MultiprocessSharedPreferences {

    public static class Initializer {
        private static Context context;

        public static synchronized void init(Context ctx) {
            context = AppUtils.toAppContext(ctx);
        }

        public static synchronized Context getContext() {
            return context;
        }
    }
}

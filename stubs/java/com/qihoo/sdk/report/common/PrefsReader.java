// Stand-in for the stats SDK's named-file preferences (com.qihoo.sdk.report.common.PrefsReader).
package com.qihoo.sdk.report.common;

import android.content.Context;

public class PrefsReader {

    public static String getString(Context context, String file, String key) {
        return AppUtils.toAppContext(context).getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeValue(Context context, String file, String key, long value) {
        AppUtils.toAppContext(context).getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String file, String key) {
        return AppUtils.toAppContext(context).getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}

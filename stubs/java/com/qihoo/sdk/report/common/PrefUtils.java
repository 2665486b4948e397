// Stand-in for the stats SDK's preference reader (com.qihoo.sdk.report.common.PrefUtils).
package com.qihoo.sdk.report.common;

import android.content.Context;

public class PrefUtils {
    static final String PREFS = "qh_stat_prefs";

    public static String getString(Context context, String key, String defValue) {
        return AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

// Stand-in for the stats SDK's number preferences (com.qihoo.sdk.report.common.PrefsWriter).
package com.qihoo.sdk.report.common;

import android.content.Context;

public class PrefsWriter {

    public static void initialize(Context context) {
        AppUtils.toAppContext(context).getSharedPreferences(PrefUtils.PREFS, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Long value) {
        AppUtils.toAppContext(context).getSharedPreferences(PrefUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putLong(key, value == null ? 0L : value).apply();
    }

    public static long get(Context context, String key, long defValue) {
        return AppUtils.toAppContext(context).getSharedPreferences(PrefUtils.PREFS, Context.MODE_PRIVATE).getLong(key, defValue);
    }
}

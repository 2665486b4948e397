// Stand-in for the stats SDK's report dates (com.qihoo.sdk.report.common.ReportState): the day
// the first session started and the day of the last successful send.
package com.qihoo.sdk.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportState {
    private static final String PREFS = "qh_stat_dates";

    public enum DateKey {
        StartDate,
        LastSendDate
    }

    public static boolean hasDate(Context context, String key) {
        return AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null) != null;
    }

    public static void markDate(Context context, String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, today).apply();
    }
}

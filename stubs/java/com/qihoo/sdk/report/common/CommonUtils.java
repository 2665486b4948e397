// Stand-in for the stats SDK's common helpers (com.qihoo.sdk.report.common.CommonUtils): logging,
// upload control, app key, channel, current page and the device id.
package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qihoo.sdk.report.SdkConfig;
import com.qihoo.sdk.report.StatAgent;
import com.qihoo.sdk.report.a.ReportExecutor;
import com.qihoo.sdk.report.b.DataUploader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class CommonUtils {
    private static final String PREFS = "qh_stat_common";

    public static void logInfo(String tag, String msg) {
        if (StatAgent.isLoggingEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logWithThrowable(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    /** Whether the configured level includes the wanted one. */
    public static boolean isLevelEnabled(int level, int wanted) {
        return level >= wanted;
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Sends the stored events now, off the caller's thread. */
    public static void triggerUpload(final Context context, final boolean force) {
        final Context app = AppUtils.toAppContext(context);
        ReportExecutor.get(app).execute(new Runnable() {
            @Override
            public void run() {
                DataUploader.upload(app, force);
            }
        });
    }

    /** Reporting needs a network connection. */
    public static boolean isReportAllowed(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    /** 0 sends in batches, 1 sends at once. */
    public static int getReportPolicy(Context context) {
        return (int) PrefsWriter.get(context, "local_report_policy", 0L);
    }

    public static void resetReportPolicy(Context context) {
        PrefsWriter.put(context, "local_report_policy", 0L);
    }

    public static String getAppKey(Context context) {
        return SdkConfig.getAppKey();
    }

    public static String getManifestChannel(Context context) {
        return StatAgent.getChannel(context);
    }

    public static String getCurrentActivity(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getLocalClassName();
        }
        return "";
    }

    /** A random id made once and kept in the SDK's preferences. */
    public static synchronized String readDeviceId(Context context) {
        SharedPreferences sp = AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("m2", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("m2", id).apply();
        }
        return id;
    }
}

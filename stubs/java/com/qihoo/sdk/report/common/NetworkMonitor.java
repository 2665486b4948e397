// Stand-in for the stats SDK's network watcher (com.qihoo.sdk.report.common.NetworkMonitor):
// connectivity changes and screen-on reach the callback on the SDK's worker thread.
package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.sdk.report.a.ReportExecutor;

public class NetworkMonitor {

    public interface ConnectivityCallback {
        void onConnectivityChanged(boolean networkAvailable, int networkType);

        void onScreenOn(boolean networkAvailable, int networkType);

        void onIdle();
    }

    public static void register(final Context context, final ConnectivityCallback callback) {
        final Context app = AppUtils.toAppContext(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, final Intent intent) {
                final boolean available = CommonUtils.isReportAllowed(app);
                final int type = networkType(app);
                ReportExecutor.get(app).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                            callback.onScreenOn(available, type);
                        } else {
                            callback.onConnectivityChanged(available, type);
                        }
                    }
                });
            }
        }, filter);
    }

    private static int networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        } catch (Throwable t) {
            return -1;
        }
    }
}

// Stand-in for the stats SDK's upload timer (com.qihoo.sdk.report.a.ReportScheduler): sends the
// stored events every two minutes while there is a network.
package com.qihoo.sdk.report.a;

import android.content.Context;

import com.qihoo.sdk.report.b.DataUploader;
import com.qihoo.sdk.report.common.AppUtils;
import com.qihoo.sdk.report.common.CommonUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ReportScheduler {
    private static final long PERIOD_SECONDS = 120;
    private static ScheduledExecutorService timer;
    private static ScheduledFuture<?> future;

    public static synchronized void start(Context context) {
        if (future != null) {
            return;
        }
        schedule(context);
    }

    public static synchronized void schedule(Context context) {
        final Context app = AppUtils.toAppContext(context);
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "QHStatTimer");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        if (future != null) {
            future.cancel(false);
        }
        future = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isReportAllowed(app)) {
                    DataUploader.upload(app, false);
                }
            }
        }, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }
}

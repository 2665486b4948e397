// Stand-in for the stats SDK's worker (com.qihoo.sdk.report.a.ReportExecutor): one background
// thread for all SDK work, and the step that turns an event into a stored record.
package com.qihoo.sdk.report.a;

import android.content.Context;

import com.qihoo.sdk.report.ReportType;
import com.qihoo.sdk.report.SdkConfig;
import com.qihoo.sdk.report.StatAgent;
import com.qihoo.sdk.report.b.DataUploader;
import com.qihoo.sdk.report.common.AppUtils;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.SessionManager;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ReportExecutor {
    private static ExecutorService executor;

    public static synchronized Executor get(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "QHStatWorker");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    /**
     * Stores one event of the current session; it is sent at once when the report policy says so
     * or the event is of the highest level.
     */
    public static void submit(Context context, String eventId, String label, Map<String, String> params, int increment,
                              StatAgent.ReportLevel level, StatAgent.ReportPlan plan, String extra, ReportType type) {
        try {
            Context app = AppUtils.toAppContext(context);
            JSONObject event = EventBuilder.buildEvent(eventId, label, params, increment,
                    level == null ? null : level.name(), plan == null ? null : plan.name(), extra, type);
            DataUploader.uploadEvent(app, SessionManager.getSessionId(app), event);
            if (SdkConfig.isReportingEnabled(app) && CommonUtils.isReportAllowed(app)
                    && (CommonUtils.getReportPolicy(app) == 1 || level == StatAgent.ReportLevel.L9)) {
                DataUploader.upload(app, true);
            }
        } catch (Throwable t) {
            CommonUtils.logWithThrowable("QHStatAgent", "submit", t);
        }
    }
}

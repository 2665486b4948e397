// Stand-in for the stats SDK's crash catcher (com.qihoo.sdk.report.common.CrashHandler): stores
// the crash as an error event, then hands it on to the previous handler.
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.b.DataUploader;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (context != null) {
                JSONObject error = EventBuilder.buildErrorEvent(CommonUtils.stackTraceOf(ex), "crash",
                        "", System.currentTimeMillis(), AppUtils.getProcessId());
                DataUploader.uploadEvent(context, SessionManager.getSessionId(context), error);
            }
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

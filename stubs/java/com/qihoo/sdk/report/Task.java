// Stand-in for the stats SDK's task (com.qihoo.sdk.report.Task): a Runnable whose work may throw;
// anything thrown is logged, never passed on. "important" marks tasks that keep session data.
package com.qihoo.sdk.report;

import com.qihoo.sdk.report.common.CommonUtils;

public abstract class Task implements Runnable {
    private final boolean important;

    public Task(boolean important) {
        this.important = important;
    }

    public boolean isImportant() {
        return important;
    }

    public abstract void doRun() throws Throwable;

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable t) {
            CommonUtils.logWithThrowable("QHStatTask", "task failed", t);
        }
    }
}

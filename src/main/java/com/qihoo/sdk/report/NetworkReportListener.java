/*
 * Reacts to connectivity and screen-on callbacks from NetworkMonitor by trying to flush queued
 * report data and then rescheduling ReportScheduler, but only when the callback reports a network
 * as available. triggerReport does nothing until a StartDate has been recorded in ReportState.
 * After that, if a LastSendDate exists, it waits one second and uploads any pending data.
 * Otherwise, if StatAgent.uploadFailed is set, it forces an immediate upload guarded by
 * StatAgent.uploadInProgress. The listener reads and writes StatAgent's package-level static
 * flags, so it shares that state with StatAgent.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.a.ReportScheduler;
import com.qihoo.sdk.report.b.DataUploader;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.ReportState;
import com.qihoo.sdk.report.common.SessionManager;

/**
 * 网络连接监听器
 * <p>
 * 监听网络连接状态变化，当网络连接恢复时触发数据上报。
 * </p>
 */
final class NetworkReportListener implements NetworkMonitor.ConnectivityCallback {
    /** 应用上下文 */
    final Context context;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     */
    NetworkReportListener(Context context) {
        this.context = context;
    }

    /**
     * 网络连接状态变化回调
     *
     * @param networkIsAvailable 网络是否可用
     * @param networkClass 网络类型
     */
    @Override
    public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
        CommonUtils.logInfo("QHStatAgent", "onConnectivityChanged:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
            // The upload attempt runs synchronously on whatever thread delivers the callback,
            // before the scheduler is started again.
            triggerReport();
            ReportScheduler.schedule(context);
        }
    }

    /**
     * 屏幕亮起回调
     *
     * @param networkIsAvailable 网络是否可用
     * @param networkClass 网络类型
     */
    @Override
    public void onScreenOn(boolean networkIsAvailable, int networkClass) {
        CommonUtils.logInfo("QHStatAgent", "onScreenOn:networkIsAvailable=" + networkIsAvailable + ",networkClass=" + networkClass);
        if (networkIsAvailable) {
            triggerReport();
            ReportScheduler.schedule(context);
        }
    }

    /**
     * 空闲回调
     */
    @Override
    public void onIdle() {
    }

    /**
     * 触发上报
     */
    private void triggerReport() {
        // StatAgent.recordResume marks StartDate when a new session begins, so without that mark
        // there is no session data to send yet.
        if (!ReportState.hasDate(context, ReportState.DateKey.StartDate.name())) {
            return;
        }
        // Persists the in-memory session start time before any upload reads session data.
        SessionManager.saveSessionStart(context, StatAgent.sessionStartTime);
        if (ReportState.hasDate(context, ReportState.DateKey.LastSendDate.name())) {
            try {
                // Blocks the callback thread for one second before checking for pending data, and
                // any Throwable from the sleep, the check or the upload is swallowed without
                // logging.
                Thread.sleep(1000L);
                if (DataUploader.hasPendingData(context)) {
                    CommonUtils.logInfo("QHStatAgent", "has data, starting...");
                    CommonUtils.triggerUpload(context, false);
                }
            } catch (Throwable e) {
            }
        } else if (StatAgent.uploadFailed) {
            CommonUtils.logInfo("QHStatAgent", "立即上报");
            // Skips the call while another forced upload is marked in progress; the flag is set
            // only around the synchronous triggerUpload call below.
            if (StatAgent.uploadInProgress) {
                return;
            }
            StatAgent.uploadInProgress = true;
            // Passes true here, while the pending-data path above passes false.
            CommonUtils.triggerUpload(context, true);
            StatAgent.uploadInProgress = false;
        }
    }
}

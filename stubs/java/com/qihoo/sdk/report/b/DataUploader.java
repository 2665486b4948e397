// Stand-in for the stats SDK's store and sender (com.qihoo.sdk.report.b.DataUploader): records
// (sessions, pages, events, errors) wait in memory and are POSTed as JSON to
// <server>/qdas/upload, the server the app looked up (SdkConfig.getServerUrl()).
package com.qihoo.sdk.report.b;

import android.content.Context;

import com.qihoo.sdk.report.SdkConfig;
import com.qihoo.sdk.report.StatAgent;
import com.qihoo.sdk.report.common.AppUtils;
import com.qihoo.sdk.report.common.CommonUtils;
import com.qihoo.sdk.report.common.ReportState;
import com.qihoo.sdk.report.network.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DataUploader {
    public static final String UPLOAD_PATH = "/qdas/upload";
    private static final int MAX_PENDING = 500;

    public static DataUploader instance;
    private static final List<JSONObject> pending = new ArrayList<>();

    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new DataUploader();
        }
    }

    /** Stores one record of the given kind for the app key and session. */
    public void insert(Context context, String appKey, String kind, String sessionId, JSONObject data,
                       StatAgent.ReportLevel level) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("appKey", appKey);
        record.put("kind", kind);
        record.put("sessionId", sessionId);
        record.put("level", level == null ? null : level.name());
        record.put("data", data);
        add(record);
    }

    private static void add(JSONObject record) {
        synchronized (pending) {
            if (pending.size() >= MAX_PENDING) {
                pending.remove(0);
            }
            pending.add(record);
        }
    }

    public static void notifyInserted(Context context) {
        CommonUtils.logInfo("QHStatAgent", "stored records: " + pendingCount());
    }

    public static void uploadEvent(Context context, String sessionId, JSONObject data) throws JSONException {
        initInstance(context);
        instance.insert(context, SdkConfig.getAppKey(), data.optString("type", "event"), sessionId, data, StatAgent.ReportLevel.L5);
    }

    public static void uploadEvent(Context context, JSONObject data, long flags, StatAgent.ReportLevel level) throws JSONException {
        initInstance(context);
        JSONObject copy = new JSONObject(data.toString());
        copy.put("flags", flags);
        instance.insert(context, SdkConfig.getAppKey(), data.optString("type", "event"), null, copy, level);
    }

    public static boolean hasPendingData(Context context) {
        return pendingCount() > 0;
    }

    public static int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * Sends everything stored in one request; on success the records are dropped and the send
     * date is marked, on failure they stay for the next try. Without a known server nothing is
     * sent.
     */
    public static synchronized boolean upload(Context context, boolean force) {
        String server = SdkConfig.getServerUrl();
        List<JSONObject> batch;
        synchronized (pending) {
            if (pending.isEmpty() || server == null || server.isEmpty()) {
                return false;
            }
            batch = new ArrayList<>(pending);
        }
        try {
            JSONObject body = new JSONObject();
            body.put("appKey", SdkConfig.getAppKey());
            body.put("m2", CommonUtils.readDeviceId(context));
            body.put("ch", StatAgent.getChannel(context));
            body.put("force", force);
            body.put("records", new JSONArray(batch));
            int code = NetworkClient.postJson(server + UPLOAD_PATH, body.toString());
            if (code >= 200 && code < 300) {
                synchronized (pending) {
                    pending.removeAll(batch);
                }
                ReportState.markDate(AppUtils.toAppContext(context), ReportState.DateKey.LastSendDate.name());
                StatAgent.setUploadFailed(false);
                return true;
            }
        } catch (Throwable t) {
            CommonUtils.logWithThrowable("QHStatAgent", "upload", t);
        }
        StatAgent.setUploadFailed(true);
        return false;
    }
}

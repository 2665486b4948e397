// Stand-in for the stats SDK's event builder (com.qihoo.sdk.report.common.EventBuilder): the JSON
// of an error, a page view and a custom event.
package com.qihoo.sdk.report.common;

import com.qihoo.sdk.report.ReportType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class EventBuilder {

    public static JSONObject buildErrorEvent(String msg, String tag, String page, long time, int pid) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "error");
        json.put("msg", msg);
        json.put("tag", tag);
        json.put("page", page);
        json.put("time", time);
        json.put("pid", pid);
        return json;
    }

    public static JSONObject buildPageEvent(String page, long startTime, long endTime, long duration,
                                            String sessionId, String pageKey, ReportType type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "page");
        json.put("page", page);
        json.put("start", startTime);
        json.put("end", endTime);
        json.put("duration", duration);
        json.put("sessionId", sessionId);
        json.put("pageKey", pageKey);
        json.put("reportType", type == null ? null : type.name());
        return json;
    }

    public static JSONObject buildEvent(String eventId, String label, Map<String, String> params, int increment,
                                        String level, String plan, String extra, ReportType type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "event");
        json.put("id", eventId);
        json.put("label", label);
        json.put("acc", increment);
        json.put("level", level);
        json.put("plan", plan);
        json.put("extra", extra);
        json.put("reportType", type == null ? null : type.name());
        JSONObject values = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                values.put(e.getKey(), e.getValue());
            }
        }
        json.put("params", values);
        json.put("time", System.currentTimeMillis());
        return json;
    }
}

/*
 * Builds one JSON string from an event name and its bundle; the time is taken when the string is
 * built.
 */
package com.tordelia.pupolar.app.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line for an event: {"event": name, "time": millis, "params": {the bundle's values}}.
 */
public class BundleJsonUtil {

    public static String buildEventJson(String event, Bundle params) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            json.put("time", System.currentTimeMillis());
            JSONObject values = new JSONObject();
            // A null bundle still yields an empty params object.
            if (params != null) {
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    // A null value is written as JSON null, so its key stays in the output.
                    values.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
                }
            }
            json.put("params", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

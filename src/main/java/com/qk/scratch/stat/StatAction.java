package com.qk.scratch.stat;

import android.os.Bundle;

import com.qk.scratch.utils.CLog;

/**
 * Stat events of the scratch module. Each event is written to the log with its parameters, and
 * handed to the listener the host app may set.
 */
public class StatAction {

    private static final String TAG = "StatAction";

    public interface EventListener {
        void onEvent(String eventId, Bundle params);
    }

    private static volatile EventListener sListener;

    public static void setEventListener(EventListener listener) {
        sListener = listener;
    }

    public static void onEvent(String eventId, Bundle params) {
        StringBuilder builder = new StringBuilder(eventId);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        CLog.i(TAG, builder.toString());
        EventListener listener = sListener;
        if (listener != null) {
            listener.onEvent(eventId, params);
        }
    }
}

// Stand-in for the stats SDK's sessions (com.qihoo.sdk.report.common.SessionManager): a session
// starts when the app comes back after more than 30 seconds away; the pages of a session share
// its id.
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SessionManager {
    private static final String PREFS = "QH_SDK_sessionID";
    private static final long SESSION_GAP = 30_000L;

    private static SharedPreferences prefs(Context context) {
        return AppUtils.toAppContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized String getSessionId(Context context) {
        String id = prefs(context).getString("session_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("session_id", id).apply();
        }
        return id;
    }

    public static synchronized void saveLastPause(Context context, long time) {
        prefs(context).edit().putLong("session_last_pause", time).apply();
    }

    public static synchronized void saveSessionPause(Context context, String page, long duration, long time) {
        SharedPreferences sp = prefs(context);
        sp.edit().putString("session_last_page", page)
                .putLong("session_duration", sp.getLong("session_duration", 0L) + duration)
                .putLong("session_last_pause", time).apply();
    }

    public static synchronized void saveSessionStart(Context context, long time) {
        if (time > 0) {
            prefs(context).edit().putLong("session_start", time).apply();
        }
    }

    /** True (and a new session id) when there was no session or the last pause is over 30 s old. */
    public static synchronized Boolean shouldStartNewSession(Context context, long now) {
        SharedPreferences sp = prefs(context);
        long lastPause = sp.getLong("session_last_pause", 0L);
        boolean isNew = sp.getString("session_id", null) == null || lastPause == 0L || now - lastPause > SESSION_GAP;
        if (isNew) {
            sp.edit().putString("session_id", UUID.randomUUID().toString())
                    .putLong("session_start", now).putLong("session_duration", 0L).apply();
        }
        return isNew;
    }
}

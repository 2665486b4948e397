/*
 * A static front door for analytics. When disabled, each public call is dropped; otherwise it
 * lazily creates one QihooStatClient on the application context and forwards the call to it. Up to
 * 100 events that arrive before any other call has created the client are kept and replayed in
 * order ahead of the next event. Events are dropped while a UI test monkey is running, and every
 * entry point synchronizes on the class.
 */
package com.tordelia.pupolar.analytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatManager {
    private static StatListener listener;
    /**
     * Changed only by setEventEnabled; when false every entry point returns early, and events are
     * neither sent nor buffered.
     */
    private static boolean enabled = true;
    private static StatConfig config;
    /**
     * Each entry is a one-key map from event id to its Bundle, kept in arrival order.
     */
    private static ArrayList<HashMap<String, Bundle>> pendingEvents
            = new ArrayList<HashMap<String, Bundle>>();

    /**
     * Not synchronized itself; its only callers are the synchronized entry points.
     */
    private static StatListener getListener(Context context) {
        if (listener == null) {
            Context ac = context.getApplicationContext();
            listener = new QihooStatClient(ac);
        }
        return listener;
    }

    public static synchronized void init(Context context, StatConfig cfg) {
        // Stored before the enabled check, so it is kept even while reporting is off.
        config = cfg;
        if (!enabled) return;
        getListener(context).setConfig(cfg);
    }

    public static synchronized void initApplication(Application application) {
        if (!enabled) return;
        getListener(application).initApplication(application);
    }

    public static synchronized void resumeSession(Context context) {
        if (!enabled) return;
        getListener(context).resumeSession(context);
    }

    public static synchronized void pauseSession(Context context) {
        if (!enabled) return;
        getListener(context).pauseSession(context);
    }

    public static synchronized void onEvent(String id, Bundle properties) {
        if (!enabled) return;
        // onEvent never creates the listener, so events sent before init, initApplication,
        // resumeSession or pauseSession are buffered.
        if (listener != null) {
            if (ActivityManager.isUserAMonkey()) {
                return;
            }
            // Buffered events go out before this one, so the original order is kept.
            flushPendingEvents();
            listener.onEvent(id, properties);
        } else {
            if (ActivityManager.isUserAMonkey()) {
                return;
            }
            // Once 100 events are buffered, new ones are dropped; for example, the 101st event
            // before any listener exists is lost.
            if (pendingEvents.size() < 100) {
                HashMap<String, Bundle> hashMap = new HashMap<String, Bundle>();
                hashMap.put(id, properties);
                pendingEvents.add(hashMap);
            }
        }
    }

    /**
     * An entry is removed only after its events have been forwarded; if forwarding throws, the
     * error is swallowed and that entry stays for the next flush.
     */
    private static synchronized void flushPendingEvents() {
        try {
            while (pendingEvents.size() > 0) {
                HashMap<String, Bundle> hashMap = pendingEvents.get(0);
                Iterator<Map.Entry<String, Bundle>> iter = hashMap.entrySet().iterator();
                while (iter != null && iter.hasNext()) {
                    Map.Entry<String, Bundle> entry = iter.next();
                    String eventId = entry.getKey();
                    Bundle properties = entry.getValue();
                    // Entries with a null or empty id are skipped, but their map is still removed
                    // below.
                    if (TextUtils.isEmpty(eventId)) {
                        continue;
                    }
                    if (listener != null) {
                        listener.onEvent(eventId, properties);
                    }
                }
                pendingEvents.remove(0);
            }
        } catch (Throwable t) {
        }
    }

    public static synchronized void setEventEnabled(boolean isEnable) {
        Log.d("StatService", "setEventEnable : " + isEnable);
        // Only affects later calls; events already buffered stay in pendingEvents.
        enabled = isEnable;
    }

}

// Stand-in for the stats SDK's timed events (com.qihoo.sdk.report.a.EventRecorder): remembers
// when a timed event was last recorded.
package com.qihoo.sdk.report.a;

import android.content.Context;

import com.qihoo.sdk.report.common.PrefsReader;

public class EventRecorder {

    public static void recordTimedEvent(Context context, String eventId) {
        PrefsReader.writeValue(context, "QH_SDK_timed_events", eventId, System.currentTimeMillis());
    }
}

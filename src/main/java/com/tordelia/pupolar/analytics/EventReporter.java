/*
 * A thin static entry point that forwards an event id and its Bundle to StatManager.onEvent.
 */
package com.tordelia.pupolar.analytics;

import android.os.Bundle;

public class EventReporter {
    public EventReporter() {

    }

    public static void reportEvent(String eventId, Bundle bundle) {
        StatManager.onEvent(eventId, bundle);
    }
}

package com.tordelia.pupolar.app.util;

import android.os.Bundle;

/**
 * Event recording under the names some callers use; the same as AnalyticsUtil.
 */
public class EventTracker {

    public static void logEvent(String event, Bundle params) {
        AnalyticsUtil.logEvent(event, params);
    }

    public static void trackEvent(String event, Bundle params) {
        AnalyticsUtil.logEvent(event, params);
    }
}

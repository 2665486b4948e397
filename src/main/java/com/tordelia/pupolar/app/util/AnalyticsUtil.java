package com.tordelia.pupolar.app.util;

import android.os.Bundle;

import com.tordelia.pupolar.analytics.StatManager;
import com.tordelia.pupolar.app.log.SelfServerLogManager;

/**
 * Records an event with the stats client (StatManager) and with the own-server log
 * (SelfServerLogManager, which keeps only the events its upload strategies accept).
 */
public class AnalyticsUtil {

    public static void logEvent(String event, Bundle params) {
        if (params == null) {
            params = new Bundle();
        }
        StatManager.onEvent(event, params);
        SelfServerLogManager.getInstance().logEvent(event, params);
    }

    public static void trackEvent(String event, Bundle params) {
        logEvent(event, params);
    }

    public static void track(String event, Bundle params) {
        logEvent(event, params);
    }
}

package com.tordelia.pupolar.app.util;

import android.app.Activity;

/**
 * Whether an activity can still show UI: not null, not finishing and not destroyed.
 */
public class ActivityUtil {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isAlive(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isActivityAvailable(Activity activity) {
        return isActivityValid(activity);
    }
}

package com.tordelia.pupolar.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when the local exit broadcast (BROADCAST_RECEIVER_EXIT_ACTION) arrives,
 * e.g. on logout or when the account went offline.
 */
public class BaseExitReceiver extends BroadcastReceiver {
    private final Context context;

    public BaseExitReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

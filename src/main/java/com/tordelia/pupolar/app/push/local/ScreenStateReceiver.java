/*
 * Reacts to screen broadcasts. On an unlock (ACTION_USER_PRESENT) it starts
 * PushNotificationService with the overlay action and reports a push_screen_unlock event. On
 * ACTION_SCREEN_ON it only reports push_screen_on, and any other action is just logged. The source
 * and type strings in each event bundle are fixed per branch.
 */
package com.tordelia.pupolar.app.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tordelia.pupolar.analytics.EventReporter;
import com.tordelia.pupolar.app.push.PushNotificationService;
import com.tordelia.pupolar.app.util.Logger2;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.debug("ScreenStateReceiver", "onReceive action = " + action);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            try {
                // The unlock event is reported only if starting the service did not throw. An
                // exception from either step is logged by its message and swallowed, so the
                // receiver itself does not fail.
                startOverlayService(context);
                Bundle bundle = new Bundle();
                bundle.putString("source", "0");
                bundle.putString("type", "11");
                EventReporter.reportEvent("push_screen_unlock", bundle);
            } catch (Exception e) {
                Logger2.error("ScreenStateReceiver", e.getMessage());
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("source", "0");
            bundle.putString("type", "0");
            EventReporter.reportEvent("push_screen_on", bundle);
        }
    }

    private void startOverlayService(Context context) {
        Intent i = new Intent(context, PushNotificationService.class);
        i.setAction("com.tordelia.gmbox.push.OVERLAY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
}

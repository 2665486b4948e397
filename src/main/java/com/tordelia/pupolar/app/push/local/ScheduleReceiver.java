/*
 * Turns every broadcast it receives into a start of PushNotificationService with the schedule-push
 * action, so the scheduled work runs in that service rather than in this short-lived receiver. The
 * incoming intent's action and extras are neither read nor passed on.
 */
package com.tordelia.pupolar.app.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tordelia.pupolar.app.push.PushNotificationService;
import com.tordelia.pupolar.app.util.Logger2;

public class ScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("ScheduleReceiver", "onReceive");
        Intent i = new Intent(context, PushNotificationService.class);
        i.setAction("com.tordelia.gmbox.push.SCHEDULE_PUSH");
        // From Android O on, an alarm-time start must use startForegroundService; the service calls
        // startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

}

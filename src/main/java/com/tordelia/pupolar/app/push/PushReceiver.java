/*
 * Forwards incoming push broadcasts to PushNotificationService: the "msg" extra is passed on as
 * "message", the service is started in the foreground on Android 8+, and push_arrived is reported
 * once the start request has not thrown.
 */
package com.tordelia.pupolar.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tordelia.pupolar.analytics.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            Logger2.error(TAG, "intent or action is null");
            return;
        }
        // A missing extra is forwarded as null, and the service then drops the intent because its
        // message is empty; the forwarded intent has no action, so it always reaches the service's
        // message branch.
        String message = intent.getStringExtra("msg");
        Logger2.debug(TAG, "onReceive: " + intent.getAction() + ", " + message);
        try {
            startPushService(context, message);
            Bundle params = new Bundle();
            params.putString("source", "0");
            params.putString("type", "100");
            EventReporter.reportEvent("push_arrived", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPushService(Context context, String message) {
        Intent service = new Intent(context, PushNotificationService.class);
        service.putExtra("message", message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}

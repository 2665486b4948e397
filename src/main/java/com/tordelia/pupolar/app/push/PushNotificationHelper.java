/*
 * Builds a notification builder bound to a silent channel, which the push service uses for its
 * foreground notification on Android 8 and later.
 */
package com.tordelia.pupolar.app.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

public class PushNotificationHelper {

    /**
     * Registers the channel with importance none on every call; if no NotificationManager comes
     * back, the builder still points at the unregistered channel id. Below API 26 these classes
     * don't exist, so callers must check the version first.
     */
    @TargetApi(26)
    public static Notification.Builder createChannelBuilder(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("QiQuNotification", "pushNotificationService", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(context, channel.getId());
        builder.setGroup("QiQuNotification");
        return builder;
    }
}

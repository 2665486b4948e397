/*
 * Posts notifications that can carry a large icon downloaded from a URL. showNotificationAsync
 * runs on the network executor: downloadImage saves the image into a cache folder for each id,
 * loadBitmap decodes it, and postNotification creates the "game_center" channel, posts the
 * notification and logs a show event. If the download or decode fails, the bitmap is null and the
 * notification is still posted, only without the large icon. Clicks are logged separately through
 * reportClickNotification, and cancelNotification removes a notification by id. One shared
 * instance holds a single OkHttpClient.
 */
package com.tordelia.pupolar.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.BuildCompat;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通知
 */

public class NotificationHelper {

    /**
     * The instance is created lazily, and getInstance is synchronized, so concurrent first calls
     * still build only one.
     */
    private static NotificationHelper instance;

    /**
     * One client is reused for every download, so all of them share its connection pool.
     */
    private OkHttpClient httpClient;

    private NotificationHelper() {
        httpClient = new OkHttpClient();
    }

    public synchronized static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }

        return instance;
    }

    /**
     * Returns the saved file's path, or null on any exception. For example, id 7 saves to the
     * external cache dir under 7/ with the hashed URL plus ".jpg" as the file name.
     */
    private String downloadImage(int notificationId, String iconUrl) {
        InputStream is = null;
        FileOutputStream fos = null;
        Request request;
        Response response = null;
        int byteCount;
        byte[] buffer = new byte[4096];

        try {
            String storageDir = AppContext.getApplication().getExternalCacheDir() + File.separator + notificationId;
            String fileName = CipherUtil.hash(iconUrl) + ".jpg";

            File dir = new File(storageDir);

            // An existing folder is emptied first, so each id keeps only its latest image even
            // when its URL changes.
            if (!dir.exists()) {
                dir.mkdirs();
            } else if (dir.isDirectory()) {
                // 先清空文件夹
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }

            File imageFile = new File(dir, fileName);
            request = new Request.Builder()
                    .url(iconUrl)
                    .build();

            // execute() blocks until the response arrives, which is why this is only called from
            // the network executor.
            response = httpClient.newCall(request).execute();
            is = response.body().byteStream();

            fos = new FileOutputStream(imageFile.getPath());

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();

            return imageFile.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream, file and response are closed on both the success and the failure path.
            FileUtil.closeQuietly(is);
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(response);
        }
    }

    private Bitmap loadBitmap(String pathName) {
        // A null or empty path, meaning the download failed, gives a null bitmap. decodeFile also
        // returns null for an undecodable file.
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        return BitmapFactory.decodeFile(pathName);
    }

    /**
     * Returns at once. The download, decode and posting all happen later on the network executor
     * thread.
     */
    public void showNotificationAsync(final int id, final Context context, final String title, final String content, final String iconUrl, final Intent intent, final String tag) {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap iconBitmap = loadBitmap(downloadImage(id, iconUrl));
                postNotification(id, context, title, content, iconBitmap, intent, tag);
            }
        });
    }

    private void postNotification(final int id, final Context context, final String title, final String content, final Bitmap iconBitmap, Intent contentIntent, String tag) {
        // The id and tag are added to the caller's intent so the opened activity can read them
        // back, for example to call reportClickNotification.
        contentIntent.putExtra("notification_id", id);
        contentIntent.putExtra("tag", tag);
        // On Android O and above, the channel must exist before notify(), or the notification is
        // not shown.
        createChannel(context);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Using id as the request code gives each notification its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        PendingIntent contentPendingIntent =
                PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "game_center")
                .setSmallIcon(R.drawable.viso)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentPendingIntent)
                .setAutoCancel(true)
                .setWhen(0)
                .setOngoing(false);


        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        Notification notification = builder.build();
        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(id, notification);

        reportShowNotification(id, tag);
    }

    public void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    private void createChannel(Context context) {
        // Below Android O there are no channels, so nothing is created.
        if (!BuildCompat.isAtLeastO()) {
            return;
        }

        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);

        CharSequence name = context.getString(R.string.app_name);

        // Creating the channel again with the same id on each post keeps a single channel. LOW
        // importance means the notification plays no sound.
        NotificationChannel channel = new NotificationChannel("game_center", name,
                NotificationManager.IMPORTANCE_LOW);

        notificationManager.createNotificationChannel(channel);

    }

    private void reportShowNotification(int id, String tag) {
        Bundle params = new Bundle();
        // The id is stored as a long, and the tag is added only when it is non-empty.
        params.putLong("notification_id", id);

        if (!TextUtils.isEmpty(tag)) {
            params.putString("tag", tag);
        }

        AnalyticsUtil.logEvent("show_notification", params);
    }

    public void reportClickNotification(int id, String tag) {
        Bundle params = new Bundle();
        params.putLong("notification_id", id);

        if (!TextUtils.isEmpty(tag)) {
            params.putString("tag", tag);
        }

        AnalyticsUtil.logEvent("click_notification", params);
    }
}

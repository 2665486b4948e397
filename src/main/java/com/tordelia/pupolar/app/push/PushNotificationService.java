/*
 * Turns start intents into notifications. onStartCommand checks the push config, queues at most
 * one handler message per intent and then calls stopSelf, so the queued work runs afterwards on
 * the main looper. An overlay action leads to a rate-limited start of OverlayNotificationService,
 * a schedule action shows a notification for the first game in the last-played ordering (falling
 * back to a notice from PushMessageManager) and books the next alarm, and any other intent with a
 * JSON "message" extra is parsed into a PushMessage and shown. Each show path sets the shared
 * pushType field before showNotification reads it.
 */
package com.tordelia.pupolar.app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.analytics.EventReporter;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.push.model.NotificationBean;
import com.tordelia.pupolar.app.push.model.PushMessage;
import com.tordelia.pupolar.app.push.overlay.OverlayNotificationService;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PrefsUtil;
import com.tordelia.pupolar.app.util.Utilities2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushNotificationService extends Service {

    private static final String TAG = PushNotificationService.class.getSimpleName();
    private List<String> scheduledPackages = null;
    /**
     * Reloaded by isPushEnabled for every intent; showPushIfAllowed reads it without a null check,
     * which holds because message 1000 is only sent after isPushEnabled returned true.
     */
    private PushConfig pushConfig;
    /**
     * Source code of the current notification: "100" for a platform message, "1" for the played
     * game, "2" for the new-game notice; it goes into the click extras and analytics events and
     * steers buildAppView's button label.
     */
    private String pushType;

    /**
     * Built without a looper argument, so it binds to the thread constructing the service, the
     * main thread; messages therefore run only after onStartCommand returns. Codes: 1000 is the
     * overlay check, 1001 the scheduled notification, 2000 a platform message carrying its JSON
     * string in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    Logger2.debug(TAG, "showScreenOnNotification");
                    showPushIfAllowed();
                    break;
                case 1001:
                    Logger2.debug(TAG, "showAlarmNotification");
                    showPlayedGameNotification();
                    // Runs only for a schedule intent that arrived while push was enabled, so a
                    // disabled config also means no next alarm is booked here.
                    PushConfigManager.getInstance().setNextAlarmNotification(getApplicationContext());
                    break;
                case 2000:
                    Logger2.debug(TAG, "show platform push message");
                    String message = (String) msg.obj;
                    processMessage(message);
                    Bundle params = new Bundle();
                    params.putString("content", message);
                    // The raw JSON is reported even when parsing failed and nothing was shown.
                    EventReporter.reportEvent("push_from_platform", params);
                    break;
                default:
                    break;
            }
        }
    };

    private Gson gson = new Gson();

    public PushNotificationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service launched with startForegroundService must call startForeground promptly on
        // Android 8+; the importance-none channel keeps this placeholder notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = PushNotificationHelper.createChannelBuilder(this.getApplicationContext());
            Notification notification = builder.build();
            startForeground(10, notification);
        }
        scheduledPackages = getLauncherPackages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Logger2.debug(TAG, "onStartCommand : " + intent.getAction());
            try {
                // Checked for every intent, even platform messages, where the result is not used;
                // an exception from the config lookup lands in the catch below and nothing is
                // queued.
                boolean isEnable = isPushEnabled();
                Logger2.debug(TAG, "isEnable : " + isEnable);
                if ("com.tordelia.gmbox.push.OVERLAY".equals(intent.getAction())) {
                    if (isEnable) {
                        // The overlay check runs one second after this call.
                        handler.sendEmptyMessageDelayed(1000, 1000);
                    }
                } else if ("com.tordelia.gmbox.push.SCHEDULE_PUSH".equals(intent.getAction())) {
                    if (isEnable) {
                        handler.sendEmptyMessage(1001);
                    }
                } else {
                    String message = intent.getStringExtra("message");
                    if (!TextUtils.isEmpty(message)) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2000;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.error(TAG, "intent is null");
        }
        // stopSelf is requested for every intent, including a null one; messages already queued on
        // the handler are still handled on the main thread after this method returns.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Malformed JSON is logged and dropped; no notification and no fallback is shown.
     */
    private void processMessage(String message) {
        Logger2.debug(TAG, "processMessage: " + message);
        PushMessage pushMessage;
        try {
            pushMessage = gson.fromJson(message, PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showPush(pushMessage);
    }

    private void showPush(PushMessage pushMessage) {
        pushType = "100";
        // With an icon URL, Glide loads it with rounded corners and the notification is posted
        // from the callback, so it appears asynchronously; a successful load forces the custom
        // layout, while a failed load or a missing URL keeps whatever customView flag the JSON
        // carried.
        if (!TextUtils.isEmpty(pushMessage.getIcon())) {
            Glide.with(getApplicationContext()).load(pushMessage.getIcon())
                    .bitmapTransform(new ImageUtil.RoundedCornerTransform(getApplicationContext(), 18))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            showDrawable(resource, animation);
                        }

                        public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            Bitmap bitmap = toBitmap(resource);
                            pushMessage.setCustomView(true);
                            // false selects the layout built by buildQihooView.
                            showNotification(pushMessage, bitmap, false);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            showNotification(pushMessage, null, false);
                        }
                    });
        } else {
            showNotification(pushMessage, null, false);
        }
    }

    /**
     * Posts one notification whose tap broadcasts to PushMonitor with the message fields and
     * pushType; a null bitmap leaves the large icon unset, and isAPPView picks the custom layout
     * only when customView is set.
     */
    private void showNotification(PushMessage pushMessage, Bitmap bitmap, boolean isAPPView) {

        Intent intent = new Intent(getApplicationContext(), PushMonitor.class);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", pushMessage.getGameId());
        bundle.putString("url", pushMessage.getUrl());
        bundle.putString("title", pushMessage.getTitle());
        // The description travels under the key "context", which is the key the click receiver has
        // to read.
        bundle.putString("context", pushMessage.getDescription());
        bundle.putString("type", pushType);
        intent.putExtras(bundle);
        Random r = new Random();
        // Drawn from 0 to 9999, so two notifications that draw the same number replace each other,
        // because notify with an existing id updates that notification.
        int id = r.nextInt(10000);
        // The notification id is also the request code, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8+ this channel is created on every call with default importance, unlike the
        // silent foreground channel; recreating an existing channel id keeps the user's settings
        // for it.
        String channelId = getPackageName() + ".os.push";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(getApplication(), channel.getId());
            builder.setGroup(channelId);
        } else {
            builder = new Notification.Builder(getApplication());
        }
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.viso);
        builder.setLargeIcon(bitmap);
        builder.setContentTitle(pushMessage.getTitle());
        builder.setContentText(pushMessage.getDescription());
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        if (pushMessage.isCustomView()) {
            builder.setContent(isAPPView ? buildAppView(pushMessage, bitmap) : buildQihooView(pushMessage, bitmap));
        }
        if (notificationManager != null) {
            notificationManager.notify(id, builder.build());
        }
        Logger2.error(TAG, "id: " + id);

        // Reports push_show with the notification permission as "1" or "0"; a failure here is only
        // logged and leaves the posted notification in place.
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            boolean permission = notificationManagerCompat.areNotificationsEnabled();
            Bundle params = new Bundle();
            params.putString("source", "0");
            params.putString("type", pushType);
            params.putString("content", pushMessage.getDescription());
            params.putString("notification_permission", permission ? "1" : "0");
            EventReporter.reportEvent("push_show", params);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    private RemoteViews buildQihooView(PushMessage pushMessage, Bitmap bitmap) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.qihoo_push_layout);
        remoteViews.setTextViewText(R.id.qihoo_push_layout_title, pushMessage.getTitle());
        remoteViews.setTextViewText(R.id.qihoo_push_layout_description, pushMessage.getDescription());
        remoteViews.setImageViewBitmap(R.id.qihoo_push_layout_image, bitmap);
        return remoteViews;
    }

    /**
     * Button label: the message's own text if present; otherwise, when pushType is "2", the
     * new_game_go string; in any other case the layout's default text stays.
     */
    private RemoteViews buildAppView(PushMessage message, Bitmap bitmap) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.app_push_layout);
        remoteViews.setTextViewText(R.id.app_push_title, message.getTitle());
        remoteViews.setTextViewText(R.id.app_push_description, message.getDescription());
        remoteViews.setImageViewBitmap(R.id.app_push_icon, bitmap);
        if (!TextUtils.isEmpty(message.getButtonText())) {
            remoteViews.setTextViewText(R.id.push_go, message.getButtonText());
        } else if (pushType.equals("2")) {
            remoteViews.setTextViewText(R.id.push_go, getText(R.string.new_game_go));
        }
        return remoteViews;
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a square
     * bitmap sized by its smaller intrinsic side, so a 120×80 drawable becomes 80×80, squeezed
     * rather than cropped.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int size = Math.min(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Takes the first entry of GameDao's list sorted by last play time and looks it up again in
     * GamesRepository by source id; an empty or null list, or a game the repository returns as
     * null, falls back to showNewGameNotification, and the early returns keep push_daily_data from
     * being reported twice.
     */
    private void showPlayedGameNotification() {
        Logger2.debug(TAG, "showAlarmNotification");
        String title = getApplicationContext().getString(R.string.push_title_local_played_game);
        final PushMessage message = new PushMessage();
        message.setTitle(title);

        List<GameInfo2> games = GameDao.getGamesSortByLastPlayTime();
        if (games != null && games.size() > 0) {
            GameInfo2 game = GamesRepository.getInstance(getApplicationContext()).getGame(games.get(0).getSourceId());
            if (game == null) {
                showNewGameNotification();
                return;
            }
            message.setGameId(game.getSourceId());
            message.setUrl(game.getPackageUrl());
            message.setIcon(game.getIconUrl());
            // The game name fills the placeholder of push_content_played_game.
            message.setDescription(String.format(getApplicationContext().getString(R.string.push_content_played_game), game.getName()));
            message.setCustomView(true);
            pushType = "1";
        } else {
            showNewGameNotification();
            return;
        }

        // showNotification runs inside the Glide callback, so the event below may be reported
        // before the notification appears.
        if (!TextUtils.isEmpty(message.getIcon())) {
            Glide.with(getApplicationContext()).load(message.getIcon())
                    .bitmapTransform(new ImageUtil.RoundedCornerTransform(getApplicationContext(), 18))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            showDrawable(resource, animation);
                        }

                        public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            Bitmap bitmap = toBitmap(resource);
                            showNotification(message, bitmap, true);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            showNotification(message, null, true);
                        }
                    });
        } else {
            showNotification(message, null, true);
        }

        Bundle params = new Bundle();
        params.putString("time", PushTimeUtil.currentDateTime());
        params.putString("type", pushType);
        EventReporter.reportEvent("push_daily_data", params);

    }

    /**
     * Limits overlay starts with two stored values, the last start time in seconds and a count. If
     * more than 86400 s have passed, the count restarts at 1; otherwise a start needs count below
     * times and more than intervalTime minutes since the last one. Example: times 3, intervalTime
     * 30, count 1, last start 1000 s ago gives 1000 ≤ 1800, skipped; at 2000 s it starts and count
     * becomes 2. With no stored time, timeLast is 0, so the first check takes the reset branch.
     */
    private void showPushIfAllowed() {
        int times = pushConfig.getTimes();
        int intervalTime = pushConfig.getIntervalTime();
        // A times value of 0 or less turns overlay pushes off.
        if (times < 1) {
            return;
        }

        String lastTime = PrefsUtil.getString(getApplicationContext(), "push_last_time");
        int pushCount = PrefsUtil.getInt(getApplicationContext(), "push_count");
        long timeLast = 0;
        if (!TextUtils.isEmpty(lastTime)) {
            timeLast = Long.parseLong(lastTime);
        }
        // 获取当前时间
        long current = System.currentTimeMillis() / 1000;
        // 获取时间差
        long def = current - timeLast;
        // 判断是否为第二天
        if (def > 86400) {
            // 如果是第二天 !
            // 存储当前时间，并且重置计数
            PrefsUtil.putString(getApplicationContext(), "push_last_time", String.valueOf(current));
            PrefsUtil.putInt(getApplicationContext(), "push_count", 1);
            // 展示推送
            startOverlayService();
        } else {
            // 如果不是第二天 !
            // 判断推送次数是否未超过最大次数并且推送时间间隔是否超出
            if (pushCount < times && def > intervalTime * 60) {
                // 更新存储时间和推送次数
                PrefsUtil.putString(getApplicationContext(), "push_last_time", String.valueOf(current));
                // 展示推送
                startOverlayService();
                // The count is written after startOverlayService, so if that call throws, the new
                // time is saved but the count is not raised.
                PrefsUtil.putInt(getApplicationContext(), "push_count", pushCount + 1);
            }
        }
    }

    /**
     * Shows the PushMessageManager notice with pushType "2". A local-resource notice is turned
     * into a bitmap from its drawable id and posted at once; otherwise the icon URL goes through
     * Glide as in the other paths, or the notification is posted without an icon.
     */
    private void showNewGameNotification() {
        Logger2.debug(TAG, "showNewGameNotification");
        NotificationBean bean = PushMessageManager.getInstance().getNoticeMessage();
        final PushMessage message = new PushMessage();
        message.setTitle(bean.getTitle());
        message.setGameId(bean.getGameId());
        message.setUrl(bean.getUrl());
        message.setIcon(bean.getIconUrl());
        message.setDescription(bean.getDescription());
        message.setButtonText(bean.getButtonText());
        message.setCustomView(true);
        pushType = "2";

        if (bean.isLocalRes()) {
            Bitmap bitmap = toBitmap(getDrawable(bean.getIconResId()));
            showNotification(message, bitmap, true);
        } else if (!TextUtils.isEmpty(message.getIcon())) {
            Glide.with(getApplicationContext()).load(message.getIcon())
                    .bitmapTransform(new ImageUtil.RoundedCornerTransform(getApplicationContext(), 18))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            showDrawable(resource, animation);
                        }

                        public void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            Bitmap bitmap = toBitmap(resource);
                            showNotification(message, bitmap, true);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            showNotification(message, null, true);
                        }
                    });
        } else {
            showNotification(message, null, true);
        }

        Bundle params = new Bundle();
        params.putString("time", PushTimeUtil.currentDateTime());
        params.putString("type", pushType);
        EventReporter.reportEvent("push_daily_data", params);
    }


    /**
     * Returns false when there is no config, or when game id, title, icon or schedule time is
     * empty, reporting push_config_error in that case; otherwise Utilities2.getBatchStatus()
     * decides. pushConfig is overwritten either way.
     */
    private boolean isPushEnabled() {
        pushConfig = PushConfigManager.getInstance().getConfig();
        if (pushConfig == null) {
            return false;
        }
        if (TextUtils.isEmpty(pushConfig.getGameId()) ||
                TextUtils.isEmpty(pushConfig.getTitle()) ||
                TextUtils.isEmpty(pushConfig.getIcon()) ||
                TextUtils.isEmpty(pushConfig.getScheduleTime())) {
            Bundle bundle = new Bundle();
            bundle.putString("error_reason", "config_is_empty");
            EventReporter.reportEvent("push_config_error", bundle);
            return false;
        }
        return Utilities2.getBatchStatus();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Starts OverlayNotificationService as a foreground service on Android 8+ and reports
     * push_local_show with type "11" right after the start request.
     */
    private void startOverlayService() {
        Intent service = new Intent(getApplicationContext(), OverlayNotificationService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }


        Bundle params = new Bundle();
        params.putString("source", "0");
        params.putString("type", "11");
        EventReporter.reportEvent("push_local_show", params);
    }


    /**
     * Collects the packages whose activities answer the HOME intent, leaving out
     * com.android.settings; onCreate stores the result in scheduledPackages.
     */
    private List<String> getLauncherPackages() {
        List<String> result = new ArrayList<>();
        PackageManager pm = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            if (!info.activityInfo.packageName.equals("com.android.settings")) {
                result.add(info.activityInfo.packageName);
            }
        }
        return result;
    }

}

/*
 * Keeps one process-wide push configuration and schedules the next timed-push alarm from it.
 * saveConfig parses a JSON string, caches the result, stores the raw string in preferences and
 * reschedules. getConfig lazily reparses the stored string and falls back to a built-in default,
 * so it never returns null. setNextAlarmNotification turns the config's comma-separated time list
 * into the next timestamp through PushTimeUtil, and replaces any earlier alarm with a broadcast to
 * the schedule receiver.
 */
package com.tordelia.pupolar.app.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.analytics.EventReporter;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.push.local.ScreenStateReceiver;
import com.tordelia.pupolar.app.util.PrefsUtil;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PushConfigManager {

    private static final String TAG = "PushConfigManager";

    private Context context;
    private PushConfig config;


    /* single hold */
    private static final class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM makes that
         * initialisation happen once even across threads.
         */
        private static final PushConfigManager instance = new PushConfigManager();
    }

    private PushConfigManager() {
        context = AppContext.getApplication();
    }

    public static PushConfigManager getInstance() {
        return PushConfigManager.InstanceHolder.instance;
    }

    public void init(final Context context) {
        // registerScreenReceiver and the first timed-push alarm run on an io scheduler thread, and
        // completion is observed on the main thread.
        Completable.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        registerScreenReceiver(context);
                        setNextAlarmNotification(context);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * If parsing fails, config becomes null but the raw string is still stored. The next getConfig
     * then reparses it, fails again and switches to the default. The alarm is rescheduled with
     * whichever config results.
     */
    public synchronized void saveConfig(String jsonString) {
        Log.d(TAG, "savePushConfig: " + jsonString);
        this.config = parseConfig(jsonString);
        PrefsUtil.putString(AppContext.getApplication(), "push_config", jsonString);
        setNextAlarmNotification(AppContext.getApplication());
    }

    public synchronized PushConfig getConfig(){
        if (this.config == null) {
            this.config = parseConfig(PrefsUtil.getString(context, "push_config"));
        }
        if (this.config == null) {
            Bundle bundle = new Bundle();
            bundle.putString("error_reason", "config_is_null");
            EventReporter.reportEvent("push_config_error", bundle);

            // The default is cached, so this error is reported once, until saveConfig replaces it.
            this.config = new PushConfig().defaultConfig();
            return this.config;
        } else {
            return this.config;
        }
    }

    /**
     * Missing keys take JSONObject's opt defaults: 0 for numbers and an empty string for text. The
     * game fields stay null when gameInfo is absent. Any exception, such as input that is not a
     * JSON object, is reported with its message and gives null.
     */
    private PushConfig parseConfig(String jsonString) {
        PushConfig pushConfig = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            pushConfig = new PushConfig();
            pushConfig.setTimes(jsonObject.optInt("times"));
            pushConfig.setIntervalTime(
                    jsonObject.optInt("intervalTime"));
            pushConfig.setScheduleTime(
                    jsonObject.optString("scheduleTime"));
            pushConfig.setScheduleTimeExp(
                    jsonObject.optString("scheduleTimeExp"));

            pushConfig.setSingMakeupNum(
                    jsonObject.optInt("singMakeupNum"));

            JSONObject gameInfoJson = jsonObject.optJSONObject("gameInfo");
            if (gameInfoJson != null) {
                pushConfig.setGameId(gameInfoJson.optString("gameId"));
                pushConfig.setTitle(gameInfoJson.optString("title"));
                pushConfig.setIcon(gameInfoJson.optString("icon"));
                pushConfig.setUrl(gameInfoJson.optString("url"));
            }
        }catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("error_reason", e.getMessage());
            EventReporter.reportEvent("push_config_error", bundle);

            e.printStackTrace();
        }

        return pushConfig;
    }

    /**
     * Each call registers a new ScreenStateReceiver for screen-on and unlock events. The receiver
     * object is not kept here.
     */
    private void  registerScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new ScreenStateReceiver(), intentFilter);
    }

    /**
     * 设置定时触发推送
     */
    public void setNextAlarmNotification(Context context) {
        Log.d(TAG, "begin setNextAlarmNotification");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PushConfig config = this.getConfig();
        if (config == null) return;

        String pushTimeExpr = config.getScheduleTimeExp();
        // Returning here sets no alarm and leaves any pending alarm in place, because the cancel
        // below is never reached.
        if (StringUtil2.isEmpty(pushTimeExpr)) return;
        long nextTime = PushTimeUtil.nextAlarmTime(pushTimeExpr);

        //设置全局alarmReceiver接收的消息
        Intent intent = new Intent();
        //全局广播接收器的action
        intent.setAction("com.tordelia.gmbox.push.ALARM_PENDINGINTENT");

        //高版本的要设自身的包名才能生效
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setClassName(context.getApplicationContext(), "com.tordelia.pupolar.app.push.local.ScheduleReceiver");
        }

        // Request code 0 with the same action and component gives an equal PendingIntent on every
        // call, which lets cancel drop the alarm set by an earlier call.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        //先取消已有的定时
        alarmManager.cancel(pi);
        // From API 23 the alarm may fire during idle; from 20 it is exact. RTC_WAKEUP takes
        // wall-clock milliseconds, which matches PushTimeUtil's timestamps.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, pi);
        } else if (Build.VERSION.SDK_INT >= 20) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }

        Bundle bundle = new Bundle();
        bundle.putString("time", PushTimeUtil.formatTime(nextTime));
        EventReporter.reportEvent("push_alarm_set", bundle);

        Log.d(TAG, "end setNextAlarmNotification:" + PushTimeUtil.formatTime(nextTime));
    }
}

package com.tordelia.pupolar.app.welfare;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.baoqu.gamehall.GameHallPresenter;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.welfare.view.DiamondProgressState;
import com.tordelia.pupolar.app.welfare.view.SignAlertDialog;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the local welfare task state in step with the day and the app's online time:
 * <ul>
 * <li>a daily alarm (AlarmTaskReceiver) resets the local task state at midnight, and
 * checkDailyReset does the same when the app is first opened on a new day;</li>
 * <li>while reminding, the online time is counted once a second, stored as total minutes in
 * DailyTaskPrefs, and the countdown of each online stage (tasks 5, 6 and 7 at 5, 15 and 30
 * minutes) is sent to TaskUtil's time listeners; a stage that is reached becomes claimable;</li>
 * <li>the task list from the server is saved into the task table;</li>
 * <li>the sign-in reminder dialog is shown once a day while today is not signed.</li>
 * </ul>
 */
public class TaskTimerManager {

    private static final String TAG = "TaskTimerManager";

    /** Online stages: task id and the minutes needed. */
    private static final int[] ONLINE_TASK_IDS = {5, 6, 7};
    private static final int[] ONLINE_TASK_MINUTES = {5, 15, 30};

    private static final int ALARM_REQUEST_CODE = 0x7A5C;
    private static final long TICK_MS = 1000L;

    private static TaskTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TaskBean> cachedTasks = new HashMap<>();
    private final DailyTaskPrefs dailyTaskPrefs = new DailyTaskPrefs();
    private boolean reminding = false;
    private long onlineSeconds = 0L;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!reminding) {
                return;
            }
            onlineSeconds++;
            onOnlineTick(onlineSeconds);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private TaskTimerManager() {
    }

    public static synchronized TaskTimerManager getInstance() {
        if (instance == null) {
            instance = new TaskTimerManager();
        }
        return instance;
    }

    private Context context() {
        return AppContext.getApplication();
    }

    /**
     * Schedules the midnight reset alarm and starts counting the online time, continuing from the
     * minutes already stored for today.
     */
    public void startRemind() {
        final Context context = context();
        if (context == null) {
            return;
        }
        scheduleDailyAlarm(context);
        if (!reminding) {
            reminding = true;
            Long storedMinutes = dailyTaskPrefs.getTotalMinute(context);
            onlineSeconds = storedMinutes != null ? storedMinutes * 60L : 0L;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /**
     * Stops the online counter and cancels the midnight alarm.
     */
    public void stopRemind() {
        reminding = false;
        handler.removeCallbacks(tick);
        Context context = context();
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context));
        }
    }

    /**
     * Clears the local daily state: every task's local status, the daily counters and the share
     * and add-friend counters. The online time starts again from zero.
     */
    public void resetTasks() {
        final Context context = context();
        if (context == null) {
            return;
        }
        onlineSeconds = 0L;
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                resetNow(context);
            }
        });
    }

    private void resetNow(Context context) {
        TaskDao.resetTaskStatus(context);
        dailyTaskPrefs.clearAll(context);
        new WelfareConfig().resetCounters(context);
        synchronized (cachedTasks) {
            for (TaskBean bean : cachedTasks.values()) {
                bean.setStatus(0);
            }
        }
    }

    /**
     * Resets the daily state when the last visit was on an earlier day, then records this visit.
     */
    public void checkDailyReset(final long now, Activity activity) {
        final Context context = activity != null ? activity.getApplicationContext() : context();
        if (context == null) {
            return;
        }
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Long last = dailyTaskPrefs.getLastEnterTime(context);
                if (last != null && last > 0 && !isSameDay(last, now)) {
                    Log.d(TAG, "new day, reset tasks");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onlineSeconds = 0L;
                        }
                    });
                    resetNow(context);
                }
                dailyTaskPrefs.setLastEnterTime(context, now);
            }
        });
    }

    /**
     * Shows the sign-in reminder when today is not signed yet and the dialog has not been shown
     * too often today; the callback then gets false. Otherwise the callback gets true.
     */
    public void checkAndShowSignIn(long startTime, final Activity activity, final GameHallPresenter presenter,
                                   final GamelibraryFragment.OnFragmentInteractionListener listener,
                                   final GamelibraryFragment.SignDialogCallback callback) {
        if (activity == null) {
            return;
        }
        if (dailyTaskPrefs.hasReachedDialogLimit(activity)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        new TaskBasicPresenter(activity, null).checkSignStatus(new WelfareStateListener() {
            @Override
            public void onPrimaryToggled(boolean selected) {
            }

            @Override
            public void onSecondaryToggled(final boolean notSigned) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (notSigned) {
                            dailyTaskPrefs.incrementDialogShowTimes(activity);
                            new SignAlertDialog(activity, presenter, listener).show();
                        }
                        if (callback != null) {
                            callback.onResult(!notSigned);
                        }
                    }
                });
            }

            @Override
            public void onTertiaryToggled(boolean selected) {
            }
        });
    }

    /**
     * A newbie still has a novice task that is not claimed (local status other than 2).
     */
    public boolean isNewbie() {
        synchronized (cachedTasks) {
            for (TaskBean bean : cachedTasks.values()) {
                if (bean.getType() == TaskType.NOVICE.code && bean.getStatus() != 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the task table into the in-memory copy used by isNewbie.
     */
    public void queryTasks(final Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<Integer, TaskBean> tasks = TaskDao.getAllTasksById(appContext);
                    synchronized (cachedTasks) {
                        cachedTasks.clear();
                        if (tasks != null) {
                            cachedTasks.putAll(tasks);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "queryTasks error is " + e.getMessage());
                }
            }
        });
    }

    /**
     * Saves the server's task list into the task table: new tasks are inserted, known ones updated
     * (keeping their local status), and tasks the server no longer sends are deleted.
     */
    public void saveTaskList(ArrayList<TaskBean> taskBeans) {
        Context context = context();
        if (context == null || taskBeans == null) {
            return;
        }
        try {
            HashMap<Integer, TaskBean> existing = TaskDao.getAllTasksById(context);
            List<TaskBean> news = new ArrayList<>();
            List<TaskBean> updates = new ArrayList<>();
            List<String> deletes = new ArrayList<>();
            Map<Integer, TaskBean> incoming = new HashMap<>();
            for (TaskBean bean : taskBeans) {
                incoming.put(bean.getId(), bean);
                TaskBean old = existing != null ? existing.get(bean.getId()) : null;
                if (old == null) {
                    news.add(bean);
                } else {
                    bean.setStatus(old.getStatus());
                    updates.add(bean);
                }
            }
            if (existing != null) {
                for (Integer id : existing.keySet()) {
                    if (!incoming.containsKey(id)) {
                        deletes.add(String.valueOf(id));
                    }
                }
            }
            TaskDao.applyTaskChanges(context, news, updates, deletes);
            synchronized (cachedTasks) {
                cachedTasks.clear();
                cachedTasks.putAll(incoming);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveTaskList error is " + e.getMessage());
        }
    }

    /**
     * Adds the seconds spent on a page to today's online time.
     */
    public void stopAndSaveTime(long seconds) {
        Context context = context();
        if (context == null || seconds <= 0) {
            return;
        }
        if (!reminding) {
            long before = onlineSeconds;
            onlineSeconds += seconds;
            for (int i = 0; i < ONLINE_TASK_IDS.length; i++) {
                long target = ONLINE_TASK_MINUTES[i] * 60L;
                if (before < target && onlineSeconds >= target) {
                    markStageReached(context, ONLINE_TASK_IDS[i]);
                }
            }
        }
        dailyTaskPrefs.setTotalMinute(context, onlineSeconds / 60L);
    }

    /**
     * The cash (coin balance) entry opens the withdrawal page.
     */
    public void onAppClick(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, WelfareWithdrawalActivity.class));
    }

    private void onOnlineTick(long seconds) {
        Context context = context();
        if (context == null) {
            return;
        }
        if (seconds % 60L == 0L) {
            dailyTaskPrefs.setTotalMinute(context, seconds / 60L);
        }
        TaskUtil taskUtil = TaskUtil.getInstance(context);
        for (int i = 0; i < ONLINE_TASK_IDS.length; i++) {
            long remain = ONLINE_TASK_MINUTES[i] * 60L - seconds;
            DiamondProgressState state = new DiamondProgressState();
            state.setCoin(ONLINE_TASK_MINUTES[i]);
            state.setTarget(ONLINE_TASK_MINUTES[i]);
            state.setTimestamp(Math.max(0L, remain));
            state.setProgress(remain <= 0 ? 1 : 0);
            taskUtil.notifyTimeChanged(state);
            if (remain == 0L) {
                markStageReached(context, ONLINE_TASK_IDS[i]);
            }
        }
    }

    private void markStageReached(final Context appContext, final int taskId) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TaskBean bean = TaskDao.getTaskById(appContext, String.valueOf(taskId));
                if (bean != null && bean.getStatus() == 0) {
                    TaskDao.updateTaskStatus(appContext, String.valueOf(taskId), 1);
                    TaskUtil.getInstance(appContext).notifyRefreshState(true);
                }
            }
        });
    }

    private void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        alarmManager.setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    private PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmTaskReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, flags);
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}

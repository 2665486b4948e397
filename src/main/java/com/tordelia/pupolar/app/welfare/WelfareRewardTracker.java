/*
 * Process-wide singleton that turns user activity into task status updates through TaskDao. Each
 * track method first asks TaskDao whether a task id already has progress, and only if not does it
 * set that id to status 1, so each id is marked at most once. Challenge and arena game counts are
 * persisted through DailyTaskPrefs and compared against thresholds, whereas distinct activity
 * events are collected only in this instance's memory. All TaskDao calls use
 * AppContext.application, not the context passed in.
 */
package com.tordelia.pupolar.app.welfare;

import android.content.Context;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.TaskDao;

import java.util.ArrayList;

/**
 * Task related helper class
 *
 */
public class WelfareRewardTracker {

    /**
     * volatile, so a thread reading a non-null instance sees it fully built.
     */
    private volatile static WelfareRewardTracker instance;

    /**
     * Distinct event names seen by trackActivity; kept only in this in-memory list and never
     * written to storage here.
     */
    private ArrayList<String> trackedEvents = new ArrayList<>();

    private WelfareRewardTracker(){}

    /**
     * The first call creates the single instance; every later call returns that same object.
     */
    public static synchronized WelfareRewardTracker getInstance() {
        if (instance == null) {
            synchronized (TaskUtil.class) {
                if (instance == null) {
                    instance = new WelfareRewardTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Task 20 is marked once time exceeds 180: 181 marks it and 180 does not. Task 21 is marked
     * when three distinct event names have been seen; repeating a name adds nothing, and names are
     * recorded only while task 21 has no progress.
     */
    public void trackActivity(String event, long time) {

        boolean firstTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(20));
        if (!firstTaskOn) {
            if (time - 180 > 0) {
                // there is card need to be turned on now
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(20),
                        1);
            }
        }

        boolean secondTaskOn =  TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(21));
        if (!secondTaskOn) {
            if (!trackedEvents.contains(event)) {
                trackedEvents.add(event);
            }

            if (trackedEvents.size() >= 3) {
                // reward
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(21),
                        1);
            }
        }
    }

    /**
     * Returns without counting when context is null. Otherwise the persisted count is incremented
     * before the checks, so the first game gives times 1 and marks task 22, the third marks 23 and
     * the fifth marks 24, each only if it has no progress yet.
     */
    public void trackChallengeGame(Context context, String event) {
        if (context == null) return;
        DailyTaskPrefs dailyTaskPrefs = new DailyTaskPrefs();
        int times = dailyTaskPrefs.getChallengeGameTimes(context);
        dailyTaskPrefs.setChallengeGameTimes(context, ++times);

        boolean firstTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(22));
        if (!firstTaskOn) {
            if (times >= 1) {
                // there is card need to be turned on now
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(22),
                        1);
            }
        }

        boolean secondTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(23));
        if (!secondTaskOn) {
            if (times >= 3) {
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(23),
                        1);
            }
        }

        boolean thirdTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(24));
        if (!thirdTaskOn) {
            if (times >= 5) {
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(24),
                        1);
            }
        }
    }

    /**
     * Same flow as trackChallengeGame with the arena counter: times 1 marks task 25 and times 3
     * marks task 26.
     */
    public void trackArenaGame(Context context, String event) {
        if (context == null) return;
        DailyTaskPrefs dailyTaskPrefs = new DailyTaskPrefs();
        int times = dailyTaskPrefs.getArenaGameTimes(context);
        dailyTaskPrefs.setArenaGameTimes(context, ++times);

        boolean firstTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(25));
        if (!firstTaskOn) {
            if (times >= 1) {
                // there is card need to be turned on now
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(25),
                        1);
            }
        }

        boolean secondTaskOn = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(26));
        if (!secondTaskOn) {
            if (times >= 3) {
                TaskDao.updateTaskStatus(AppContext.application,
                        String.valueOf(26),
                        1);
            }
        }
    }

    /**
     * Marks task 28 unconditionally on the first call where it has no progress; later calls change
     * nothing.
     */
    public void trackDailyTask() {
        boolean has = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(28));
        if (!has) {
            TaskDao.updateTaskStatus(AppContext.application,
                    String.valueOf(28),
                    1);
        }
    }

    /**
     * Same one-time marking for task 29.
     */
    public void trackCoinProgress() {
        boolean has = TaskDao.hasTaskProgress(AppContext.application,
                String.valueOf(29));
        if (!has) {
            TaskDao.updateTaskStatus(AppContext.application,
                    String.valueOf(29),
                    1);
        }
    }
}

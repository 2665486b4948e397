package com.tordelia.pupolar.app.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The welfare reminders: the midnight reset alarm and the online-time stages. */
@RunWith(RobolectricTestRunner.class)
public class TaskTimerManagerTest {

    private static TaskBean task(int id, int type) {
        TaskBean bean = new TaskBean();
        bean.setId(id);
        bean.setType(type);
        bean.setTitle("task " + id);
        return bean;
    }

    /** The server's task list as the presenter saves it. */
    private static void saveTasks(TaskBean... beans) {
        ArrayList<TaskBean> list = new ArrayList<>();
        for (TaskBean bean : beans) {
            list.add(bean);
        }
        TaskTimerManager.getInstance().saveTaskList(list);
    }

    /** Lets the given seconds of online time pass, second by second, as the app's clock would. */
    private static void online(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1);
        }
        AppHost.settle(200); // the disk thread's work, without moving the clock
    }

    @Test
    public void midnightAlarmResetsTheLocalTaskState() throws Exception {
        saveTasks(task(21, 3), task(2, 1));
        TaskDao.updateTaskStatus(AppHost.app(), "21", 1);
        assertTrue(TaskDao.isTaskActive(AppHost.app(), "21"));

        // the application starts the reminders; the alarm is due at the next midnight
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        TaskTimerManager.getInstance().startRemind();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the alarm goes off: AlarmTaskReceiver clears the day's task state
        alarm.operation.send();
        MainScreen.run(100);
        assertTrue(MainScreen.until(() -> !TaskDao.isTaskActive(AppHost.app(), "21"), 3000));
    }

    @Test
    public void fiveMinutesOnlineMakeTheFirstOnlineStageClaimable() throws Exception {
        saveTasks(task(5, 2), task(6, 2));
        TaskTimerManager.getInstance().stopRemind();
        TaskTimerManager.getInstance().startRemind();
        online(299);
        assertFalse(TaskDao.isTaskActive(AppHost.app(), "5"));
        online(1);
        assertTrue(TaskDao.isTaskActive(AppHost.app(), "5"));
        assertFalse(TaskDao.isTaskActive(AppHost.app(), "6"));
        TaskTimerManager.getInstance().stopRemind();
    }

    @Test
    public void pageTimeAddedWhileTheCounterIsStoppedStillReachesTheStage() throws Exception {
        saveTasks(task(5, 2), task(6, 2));
        TaskTimerManager.getInstance().stopRemind();
        TaskTimerManager.getInstance().startRemind();
        // a login stops the counter; the home page then adds its 16 minutes at once when it closes
        TaskTimerManager.getInstance().stopRemind();
        TaskTimerManager.getInstance().stopAndSaveTime(16 * 60);
        assertTrue(MainScreen.until(() -> TaskDao.isTaskActive(AppHost.app(), "6"), 3000));
    }
}

/*
 * Keeps one shared TaskUtil that passes welfare events to three listener lists, and also holds a
 * static task map that is read and replaced through a getter and a setter. Each notify method
 * takes a snapshot of the matching list and calls the listeners from a Runnable handed to
 * AppExecutors2.getDiskIoExecutor(). OnContentChangedListener gets coin, award, task-list,
 * single-task and refresh events. OnSignChangedListener gets only sign-in changes, and
 * OnTimeChangedListener gets only DiamondProgressState updates. notifyTaskChanged also sends a
 * local broadcast for a fixed set of task ids.
 */
package com.tordelia.pupolar.app.welfare;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.view.DiamondProgressState;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskUtil {

    /**
     * Set once by getInstance. Because it is volatile, a thread that sees it non-null also sees
     * the fully built object.
     */
    private static volatile TaskUtil instance;

    /**
     * Returns the map object itself, not a copy, so edits made through it are seen by every later
     * caller.
     */
    public static Map<Integer, TaskBean> getTaskBeans() {
        return taskBeans;
    }

    /**
     * Replaces the shared reference only; maps handed out earlier by getTaskBeans still point at
     * the old object.
     */
    public static void setTaskBeans(Map<Integer, TaskBean> taskBeans) {
        TaskUtil.taskBeans = taskBeans;
    }

    // 任务信息状态集合列表
    private static Map<Integer, TaskBean> taskBeans = new HashMap<>();
    // 内容变化监听器集合
    private List<OnContentChangedListener> contentListeners = Collections.synchronizedList(new ArrayList<OnContentChangedListener>());
    // 签到状态刷新监听器集合
    private List<OnSignChangedListener> coinListeners = Collections.synchronizedList(new ArrayList<OnSignChangedListener>());
    // 宝箱倒计时监听器集合
    private List<OnTimeChangedListener> timeListeners = Collections.synchronizedList(new ArrayList<OnTimeChangedListener>());
    // 上下文
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    private TaskUtil(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // or Service passed by a caller.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取TaskUtil实例
     *
     * @param context 上下文
     * @return TaskUtil对象
     */
    public static synchronized TaskUtil getInstance(Context context) {
        // Only the first call builds the instance, and any later call ignores its context
        // argument. Since the method is static synchronized, it already holds the TaskUtil.class
        // monitor that the inner block takes again.
        if (instance == null) {
            synchronized (TaskUtil.class) {
                if (instance == null) {
                    instance = new TaskUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册内容变化监听者
     *
     * @param notifyChanged
     */
    public void addOnContentChangedListener(OnContentChangedListener notifyChanged) {
        // Null listeners are logged and dropped, so the dispatch loops never meet a null entry.
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "addOnContentChangedListener notifyChanged == null");
            return;
        }
        // The list accepts duplicates, so a listener added twice is called twice for each event.
        this.contentListeners.add(notifyChanged);
    }

    /**
     * 取消注册内容变化监听者
     *
     * @param notifyChanged
     */
    public void removeOnContentChangedListener(OnContentChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "removeOnContentChangedListener notifyChanged == null");
            return;
        }
        // Removes only the first matching entry; removing a listener that was never added changes
        // nothing.
        this.contentListeners.remove(notifyChanged);
    }

    /**
     * 注册签到监听者
     *
     * @param notifyChanged
     */
    public void addOnSignChangedListener(OnSignChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "addOnCoinChangedListener notifyChanged == null");
            return;
        }
        // Sign-in listeners are stored in coinListeners, with the same null and duplicate rules as
        // the content list.
        this.coinListeners.add(notifyChanged);
    }

    /**
     * 取消注册签到监听者
     *
     * @param notifyChanged
     */
    public void removeOnSignChangedListener(OnSignChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "removeOnCoinChangedListener notifyChanged == null");
            return;
        }
        this.coinListeners.remove(notifyChanged);
    }

    /**
     * 发送金币数量改变事件通知
     *
     * @param refreshAll 是否刷新全部
     * @param curCoin    当前CoinBean
     */
    public void notifyCoinUpdated(final boolean refreshAll, final CoinBean curCoin) {
        // Listeners are called inside a Runnable given to the disk-IO executor, on that executor's
        // thread rather than inline on the caller's stack.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // toArray copies the list under the synchronized list's lock. A listener may
                // therefore add or remove listeners during the loop without breaking it, and one
                // added mid-loop is first called on the next event.
                for (OnContentChangedListener notifyChanged : contentListeners.toArray(new OnContentChangedListener[0])) {
                    notifyChanged.onCoinChanged(refreshAll, curCoin);
                }
            }
        });
    }

    /**
     * 发送金币增加数量改变事件通知
     *
     * @param addCoinNum 增加金币数量
     * @param curCoin    CoinBean
     * @param player     MediaPlayer
     */
    public void notifyCoinAwarded(final int addCoinNum, final CoinBean curCoin, final MediaPlayer player) {
        // Every listener receives the same MediaPlayer instance, so whatever one listener does to
        // it is visible to the rest.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnContentChangedListener notifyChanged : contentListeners.toArray(new OnContentChangedListener[0])) {
                    notifyChanged.onCoinAwarded(addCoinNum, curCoin, player);
                }
            }
        });
    }

    /**
     * 发送签到数量改变事件通知
     *
     * @param reSignBeans  补签信息列表
     * @param signId       当日签到Id
     * @param continuesNum 连续签到天数
     */
    public void notifySignChanged(final ArrayList<SignBean> reSignBeans, final int signId, final int continuesNum) {
        // The list is captured by reference, so listeners see any change the caller makes to it
        // before the task runs.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnSignChangedListener notifyChanged : coinListeners.toArray(new OnSignChangedListener[0])) {
                    notifyChanged.onSignChanged(reSignBeans, signId, continuesNum);
                }
            }
        });
    }

    /**
     * 注册倒计时监听者
     *
     * @param notifyChanged
     */
    public void addOnTimeChangedListener(OnTimeChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "addOnTimeChangedListener notifyChanged == null");
            return;
        }
        this.timeListeners.add(notifyChanged);
    }

    /**
     * 取消注册倒计时监听者
     *
     * @param notifyChanged
     */
    public void removeOnTimeChangedListener(OnTimeChangedListener notifyChanged) {
        if (notifyChanged == null) {
            Logger2.error("TaskUtil", "removeOnTimeChangedListener notifyChanged == null");
            return;
        }
        this.timeListeners.remove(notifyChanged);
    }

    /**
     * 发送任务列表改变事件通知
     *
     * @param taskBeans    Map<Integer, TaskBean>任务信息map
     * @param taskSections 任务列表
     */
    public void notifyTaskListChanged(final Map<Integer, TaskBean> taskBeans, final ArrayList<TaskSection> taskSections) {
        // The same map and list objects go to every listener; nothing is copied for them.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnContentChangedListener notifyChanged : contentListeners.toArray(new OnContentChangedListener[0])) {
                    notifyChanged.onTaskListChanged(taskBeans, taskSections);
                }
            }
        });
    }

    /**
     * 发送任务状态改变事件通知
     *
     * @param taskId 任务Id
     */
    public void notifyTaskChanged(final int taskId) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnContentChangedListener notifyChanged : contentListeners.toArray(new OnContentChangedListener[0])) {
                    notifyChanged.onTaskChanged(taskId);
                }
                // 特定任务状态变化时发送本地广播
                boolean noticeToSingleGamePage = taskId > 21 && taskId < 29;
                // Ids 22 through 28 and id 1 qualify. For example, 25 passes the range test, 1
                // passes only through this line, and 21 or 29 stay false.
                noticeToSingleGamePage |= taskId == 1;
                // The broadcast goes out after every content listener has run for this id, inside
                // the same executor task, and LocalBroadcastManager keeps it within this process.
                if (noticeToSingleGamePage) {
                    Log.d("TaskUtil", "forceRefreshTaskStatus the taskid is " + taskId);
                    Intent broadcast = new Intent("com.task_changed.LOCAL_BROADCAST");
                    broadcast.putExtra("taskId", taskId);
                    // Sent on the application's LocalBroadcastManager, where the task page
                    // listens, with the action string above and the id in the "taskId" extra.
                    LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(broadcast);
                }

            }
        });
    }

    /**
     * Sends the start flag to each content listener's onRefreshState, through the same executor as
     * the other notifications.
     */
    public void notifyRefreshState(final boolean start) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnContentChangedListener listener : contentListeners.toArray(new OnContentChangedListener[0])) {
                    listener.onRefreshState(start);
                }
            }
        });
    }

    /**
     * 发送宝箱倒计时改变事件通知
     *
     * @param state DiamondProgressState宝箱状态
     */
    public void notifyTimeChanged(final DiamondProgressState state) {
        // Only time listeners receive DiamondProgressState updates; content and sign-in listeners
        // are not told.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (OnTimeChangedListener notifyChanged : timeListeners.toArray(new OnTimeChangedListener[0])) {
                    notifyChanged.onTimeChanged(state);
                }
            }
        });
    }


    /**
     * Receives the events of notifySignChanged.
     */
    public interface OnSignChangedListener {
        void onSignChanged(ArrayList<SignBean> reSignBeans, int signId, int continuesNum);
    }

    /**
     * Each callback is fired by its own method: notifyCoinUpdated, notifyCoinAwarded,
     * notifyTaskListChanged, notifyTaskChanged or notifyRefreshState.
     */
    public interface OnContentChangedListener {
        void onCoinChanged(boolean refreshAll, CoinBean curCoin);

        void onCoinAwarded(int addCoinNum, CoinBean curCoin, MediaPlayer player);

        void onTaskListChanged(Map<Integer, TaskBean> taskBeans, ArrayList<TaskSection> taskSections);

        void onTaskChanged(int taskId);

        void onRefreshState(boolean start);
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(DiamondProgressState state);
    }
}

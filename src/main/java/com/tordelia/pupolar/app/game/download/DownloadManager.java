/*
 * Schedules game downloads with one active slot and up to 20 waiting tasks. submit, postProgress
 * and postError turn requests and downloader reports into Handler messages on the main looper, and
 * the two TaskQueues are changed from handleMessage there. The manager is itself the
 * DownloadCallback given to each started task, so reports come back through onProgress and
 * onStateChanged, are reposted, and are then forwarded to the listener stored on the matching
 * active task. A state report removes the task from the active queue and may promote a waiting
 * one.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.util.Logger2;

@SuppressWarnings("WeakerAccess")
public class DownloadManager implements Handler.Callback, DownloadCallback {

    private static DownloadManager instance;
    private Handler mHandler;
    private TaskQueue activeTasks;
    private TaskQueue pendingTasks;
    private Context appContext;

    /**
     * A null context throws only on the first call, when the instance is created with one active
     * and 20 pending slots.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new NullPointerException("the context is null");
            }
            instance = new DownloadManager(context, 1, 20);
        }
        return instance;
    }


    private DownloadManager(Context context, int maxActiveTaskNumber, int maxPendingTaskNumber) {
        this.appContext = context.getApplicationContext();
        mHandler = new Handler(appContext.getMainLooper(), this);
        activeTasks = new TaskQueue(maxActiveTaskNumber);
        pendingTasks = new TaskQueue(maxPendingTaskNumber);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Each payload is the DownloadStatus built by submit, postProgress or postError; code 2 is
        // consumed with no action and unknown codes return false.
        int what = message.what;
        DownloadStatus ds = (DownloadStatus) message.obj;
        switch (what) {
            // submit
            case 0:
                scheduleTask(ds.gameId, ds.status, ds.listener);
                return true;
            // pause
            case 5:
                pauseTask(ds.gameId);
                return true;
            case 2:
                return true;
            // progress
            case 3:
                notifyProgress(ds.gameId, ds.percent, ds.version);
                return true;
            // state change
            case 4:
                notifyError(ds.gameId, ds.version, ds.message);
                return true;
        }
        return false;
    }


    /**
     * Posts instead of acting so queue changes stay on the main thread; the state travels in
     * DownloadStatus.version and notifyError receives it under that name.
     */
    @Override
    public void onStateChanged(String gameId, int state, String message) {
        postError(gameId, state, message);
    }

    @Override
    public void onProgress(String gameId, float percent, int version) {
        postProgress(gameId, percent, version);
    }

    /**
     * The priority rides in the status field and is applied later by scheduleTask on the main
     * thread.
     */
    public void submit(String gameId, int priority, DownloadCallback callback) {
        Message message = mHandler.obtainMessage(0);
        DownloadStatus as = new DownloadStatus();
        as.gameId = gameId;
        as.status = priority;
        as.listener = callback;
        message.obj = as;
        message.sendToTarget();
    }

    void postError(String gameId, int version, String message) {
        Message msg = mHandler.obtainMessage(4);
        DownloadStatus ds = new DownloadStatus();
        ds.gameId = gameId;
        ds.version = version;
        ds.message = message;
        msg.obj = ds;
        msg.sendToTarget();
    }

    void postProgress(String gameId, float percent, int version) {
        Message msg = mHandler.obtainMessage(3);
        DownloadStatus ds = new DownloadStatus();
        ds.gameId = gameId;
        ds.percent = percent;
        ds.version = version;
        msg.obj = ds;
        msg.sendToTarget();
    }

    /**
     * Only a task still in the active queue is reported, so a report for a displaced task now
     * waiting is dropped. Unless the value is 1, the slot goes to pendingTasks.poll(), the
     * smallest priority number: with waiting priorities 2 and 5, the task at 2 starts.
     */
    void notifyError(String gameId, int version, String message) {
        TaskQueue atq = activeTasks;
        DownloadTask task = atq.removeTask(gameId);
        if (task != null) {
            if (task.listener != null) {
                task.listener.onStateChanged(gameId, version, message);
            }
            if (version != 1) {
                Logger2.debug("DownloadManager", "it's going to schedule pending task");
                DownloadTask ct = pendingTasks.poll();
                if (ct != null) {
                    Logger2.debug("DownloadManager", "pending task is to start!");
                    atq.offer(ct);
                    ct.start(this);
                }
            }
        }
    }

    /**
     * Ignores ids already active. When the slot is taken, an active task with an equal or greater
     * priority number is removed, paused and sent to waiting, and the new task replaces it;
     * otherwise the new task waits. With one active task at 5, a request at 3 or 5 displaces it,
     * one at 6 waits.
     */
    void scheduleTask(String gameId, int priority, DownloadCallback callback) {
        Logger2.debug("DownloadManager", "scheduleNewTask is called game id =" + gameId);
        if (isQueued(gameId)) return;
        DownloadTask newTask = createTask(gameId, priority, callback);
        if (newTask == null) {
            Logger2.debug("DownloadManager", "the new download task is null, id = " + gameId);
            return;
        }
        if (isActiveFull()) {
            Logger2.debug("DownloadManager", "scheduleNewTask the active pool is full, new game id =" + gameId);
            DownloadTask t = activeTasks.findLowerPriorityTask(priority, true);
            if (t == null) {
                // When all 20 waiting slots are taken, offer refuses the task and the request is
                // not kept.
                Logger2.debug("DownloadManager", "scheduleNewTask there is no lower priority task in active pool. new game id =" + gameId);
                //添加到等待队列
                pendingTasks.offer(newTask);
            } else {
                Logger2.debug("DownloadManager", "scheduleNewTask The lower priority task is found in active pool. new game id =" + gameId);
                // The paused task keeps its object and returns to waiting, so a later submit of
                // its id reuses it through createTask.
                t.pause();
                //将被擢取下来的任务添加到等待队列
                pendingTasks.offer(t);
                //开始下载新任务
                activeTasks.offer(newTask);
                newTask.start(this);
            }
        } else {
            activeTasks.offer(newTask);
            newTask.start(this);
        }
    }

    /**
     * The task is paused but stays in the active queue, so it still holds the slot and still
     * counts for isQueued.
     */
    void pauseTask(String gameId) {
        Logger2.debug("DownloadManager", "pauseTask is called game id =" + gameId);
        if (!isQueued(gameId)) return;
        activeTasks.pauseTask(gameId);
    }

    void notifyProgress(String gameId, float percent, int version) {
        // Peeks without removing so the task stays active across progress reports.
        DownloadTask task = activeTasks.peekTask(gameId);
        if (task != null && task.listener != null) {
            task.listener.onProgress(gameId, percent, version);
        }
    }


    /**
     * A waiting task with this id is removed from pendingTasks before its priority changes,
     * keeping the heap order valid, and it keeps its original listener. Otherwise a new task is
     * built from the repository, or null results when the game is unknown.
     */
    private DownloadTask createTask(String id, int priority, DownloadCallback callback) {
        DownloadTask newTask;
        newTask = pendingTasks.removeTask(id);
        if (newTask != null) {
            newTask.priority = priority;
        } else {
            GameInfo2 game = GamesRepository.getInstance(appContext).getGame(id);
            if (game != null) {
                newTask = new DownloadTask(id, priority, game, callback);
            } else {
                Logger2.warn("DownloadManager", "the game information is null, id = " + id);
            }
        }
        return newTask;
    }

    private boolean isQueued(String id) {
        return activeTasks.containsGame(id);
    }


    private boolean isActiveFull() {
        return activeTasks.isFull();
    }
}

/*
 * Runs the welfare screen's server work: it loads the reward task list, the coin balance and the
 * sign-in list, reports task progress, and turns task taps into a report or a screen launch. Each
 * server call runs inside a Runnable queued on the disk-IO executor. Results go to the view
 * callback, the TaskUtil notifier and local stores such as TaskDao, WelfareConfig and
 * TaskTimerManager. Refreshes chain: a successful reportTask queues loadCoinBalance and
 * loadTaskList, and a successful loadSignList queues loadCoinBalance. The bean-driven click
 * handlers report a reward only when the bean's status is 1, then update the local task status and
 * open a follow-up screen.
 */
package com.tordelia.pupolar.app.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.me.ProfileEditActivity;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.near.FoundFriendActivity;
import com.tordelia.pupolar.app.rank.all.AllRankActivity;
import com.tordelia.pupolar.app.share.AddFriendActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.sign.bean.WelfareListReq;
import com.tordelia.pupolar.app.welfare.view.DiamondProgressState;
import com.tordelia.pupolar.app.welfare.view.NewUserGoldActivity;
import com.tordelia.pupolar.app.welfare.view.OnLineTimeUncompleteAlertDialog;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.WelfareTaskItem;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskListReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskBasicPresenter {
    /**
     * Log tag for most of this presenter's messages; the reportProgressTask callback logs under
     * the literal "tag" instead.
     */
    private static String TAG = "TaskBasicPresenter";
    /**
     * Receives task sections, the daily task map, sign lists and coin data. It may be null, and
     * every use is null-checked, so requests can run with no screen attached. Callbacks are made
     * from inside the executor runnable, with no switch to the main thread in this class.
     */
    private WelfareCallbacks.WelfareDataCallback view;
    /**
     * Used for string resources, DAO calls, broadcasts and activity launches. uploadGameTime casts
     * it to Activity to call runOnUiThread, so that path needs an Activity stored here.
     */
    private Context context;

    public TaskBasicPresenter(Context context, WelfareCallbacks.WelfareDataCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Fetches the reward task list in the background, groups it into titled sections, and builds a
     * map of daily coin-progress tasks keyed by id. It delivers both to the view. When
     * ifcastNotice is true it also pushes them through TaskUtil.notifyTaskListChanged. Either way,
     * a successful parse saves the raw beans to TaskTimerManager.
     */
    public void loadTaskList(final boolean ifcastNotice) {
        Runnable updateViewRunnable = new Runnable() {
            @Override
            public void run() {
                // result becomes 1 once the server code is 0, and it gates the save in the finally
                // block. The sections and the map start empty, so the view still gets empty
                // collections after any failure.
                int result = 0;
                Map<Integer, TaskBean> taskBeanMap = new HashMap<>();
                ArrayList<TaskSection> mDatas = new ArrayList<>();
                ArrayList<TaskBean> taskBeans = null;
                try {
                    // The request runs synchronously on the executor thread. An exception from it
                    // or from parsing jumps straight to catch and then finally, with result still
                    // 0.
                    String requestString = ServerRequest.fetchRewardInfo();
                    TaskListReq taskListReq = ServerResultParser.parseTaskList(requestString);
                    // Both a null parse result and a non-zero code leave result at 0 and the
                    // sections empty.
                    if (taskListReq != null && taskListReq.getCode() == 0) {
                        result = 1;
                        taskBeans = taskListReq.getDatas();

                        List<WelfareTaskItem> newbieTasks = new ArrayList<WelfareTaskItem>();
                        List<WelfareTaskItem> dailyTasks = new ArrayList<WelfareTaskItem>();
                        List<WelfareTaskItem> gameTasks = new ArrayList<WelfareTaskItem>();
                        List<WelfareTaskItem> shareTasks = new ArrayList<WelfareTaskItem>();
                        // Each bean goes into one bucket by type. Novice, game and invite tasks
                        // become list items with their own button label. Daily tasks are kept, in
                        // the map only, when their subtype equals the coin-progress index. Beans
                        // of any other type are dropped.
                        for (TaskBean bean : taskBeans) {
                            int type = bean.getType();
                            int subtype = bean.getSubtype();
                            String tasktitle = bean.getTitle();
                            String taskdescription = bean.getIntro();
                            int award = bean.getCoin();
                            if (type == TaskType.NOVICE.code) {
                                // Task 69 is inserted at index 0 so it leads the novice list. For
                                // example, novice ids arriving as 1, 69, 2 come out as 69, 1, 2.
                                // The award is shown as "x" plus the coin count, so 50 coins reads
                                // "x50".
                                if (bean.getId() == 69) {
                                    newbieTasks.add(0, new WelfareTaskItem(tasktitle, "x" + award, taskdescription, context.getString(R.string.welfare_receive), bean));
                                } else {
                                    newbieTasks.add(new WelfareTaskItem(tasktitle, "x" + award, taskdescription, context.getString(R.string.welfare_receive), bean));
                                }
                            } else if (type == TaskType.GAME.code) {
                                gameTasks.add(new WelfareTaskItem(tasktitle, "x" + award, taskdescription, context.getString(R.string.welfare_go_to), bean));
                            } else if (type == TaskType.INVITE.code) {
                                shareTasks.add(new WelfareTaskItem(tasktitle, "x" + award, taskdescription, context.getString(R.string.welfare_invite_task_invite), bean));
                            } else if (type == TaskType.DAILY.code) {
                                if (subtype == WelfareTaskType.COIN_PROGRESS.index) {
                                    taskBeanMap.put(bean.getId(), bean);
                                }

                            }
                        }
                        // Sections are appended in a fixed order (novice, daily, game, invite) and
                        // only when non-empty. Index 0 is therefore the novice section only if a
                        // novice task exists; otherwise it is the first non-empty later section.
                        if (newbieTasks.size() > 0) {
                            TaskSection section = new TaskSection(context.getString(R.string.welfare_newbie_task), newbieTasks);
                            mDatas.add(section);
                        }

                        if (dailyTasks.size() > 0) {
                            TaskSection section = new TaskSection(context.getString(R.string.welfare_daily_tasks), dailyTasks);
                            mDatas.add(section);
                        }

                        if (gameTasks.size() > 0) {
                            TaskSection section = new TaskSection(context.getString(R.string.welfare_game_task), gameTasks);
                            mDatas.add(section);
                        }

                        if (shareTasks.size() > 0) {
                            TaskSection section = new TaskSection(context.getString(R.string.welfare_invitation_task), shareTasks);
                            mDatas.add(section);
                        }
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryTask error is " + reqException.getMessage());
                } finally {
                    // This runs even after an exception, so any sections built before the failure
                    // are still scanned and delivered. Only the items of the first section are
                    // checked to sync the local status of tasks 1 and 69.
                    if (mDatas.size() > 0) {
                        for (WelfareTaskItem item : mDatas.get(0).items) {
                            // Task 1 is stored locally with status 1 whenever the
                            // isLoggedInAsType7 check holds, whatever its server progress is.
                            if (item.task.getId() == 1 && AccountManager.getInstance().isLoggedInAsType7()) {
                                TaskDao.updateTaskStatus(context, String.valueOf(1), 1);
                            }
                            // Task 69 copies server progress into local status: progress 1 is
                            // stored as 2, and any other progress as 1.
                            if (item.task.getId() == 69) {
                                if (item.task.getProgress() == 1) {
                                    TaskDao.updateTaskStatus(context, String.valueOf(69), 2);
                                } else {
                                    TaskDao.updateTaskStatus(context, String.valueOf(69), 1);
                                }
                            }

                        }
                    }

                    // The list callback comes before the map callback. Both are called even when
                    // the request failed, so the view has to accept empty collections.
                    if (view != null) {
                        view.onTaskListLoaded(mDatas);
                        view.onTaskMapLoaded(taskBeanMap);
                    }
                    // ifcastNotice only decides whether TaskUtil is notified. When result is 1,
                    // the beans are saved to TaskTimerManager in both branches.
                    if (result != 0) {
                        if (!ifcastNotice) {
                            TaskTimerManager.getInstance().saveTaskList(taskBeans);
                        } else {
                            TaskUtil.getInstance(context).notifyTaskListChanged(taskBeanMap, mDatas);
                            TaskTimerManager.getInstance().saveTaskList(taskBeans);
                        }
                    }
                }
            }
        };
        // Each call queues a separate runnable; nothing here merges or cancels a load that is
        // already pending.
        AppExecutors2.getDiskIoExecutor().execute(updateViewRunnable);
    }

    /**
     * Fetches the same task list and reports through onTertiaryToggled whether novice task 69 is
     * still open, which is true when its progress is anything but 1. A failed request, an
     * exception or a list without task 69 all report false. If task 69 appeared twice, the last
     * match would decide.
     */
    public void checkNewbieTask(final WelfareStateListener listener){
        Runnable updateViewRunnable = new Runnable() {
            @Override
            public void run() {
                boolean newbie = false;
                try {
                    String requestString = ServerRequest.fetchRewardInfo();
                    TaskListReq taskListReq = ServerResultParser.parseTaskList(requestString);
                    if (taskListReq != null && taskListReq.getCode() == 0) {
                        for (TaskBean bean : taskListReq.getDatas()) {
                            int type = bean.getType();
                            int subtype = bean.getSubtype();

                            int taskId = bean.getId();
                            if (type == TaskType.NOVICE.code) {
                                if (taskId == 69) {
                                    if (bean.getProgress() == 1) {
                                        newbie = false;
                                    } else {
                                        newbie = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryTask error is " + reqException.getMessage());
                } finally {
                    if (listener != null) {
                        // This sits in finally, so the listener gets one answer per call,
                        // including after an exception.
                        listener.onTertiaryToggled(newbie);
                    }
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(updateViewRunnable);
    }


    /**
     * Fetches coin and sign info. Only when ret is 0 does it pass the CoinBean to the view, store
     * the remaining coins and exchange rate in WelfareConfig, and notify TaskUtil. ifcastNotice
     * goes through unchanged to both onSignResult and notifyCoinUpdated. Unlike loadTaskList, a
     * failure delivers nothing at all.
     */
    public void loadCoinBalance(final boolean ifcastNotice) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                CoinBean bean = new CoinBean();
                int result = 0;
                try {
                    String queryMore = ServerRequest.fetchSignInfo();
                    // A null or malformed response makes fromJson or getRet throw. Control then
                    // lands in catch with result still 0.
                    WelfareListReq.CoinReq request = new Gson().fromJson(queryMore, WelfareListReq.CoinReq.class);
                    if (request.getRet() == 0) {
                        result = 1;
                        bean = request.getData();
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryCoin error is " + reqException.getMessage());
                } finally {
                    if (result != 0) {
                        if (view != null) {
                            view.onSignResult(ifcastNotice, bean);
                        }
                        // Errors while writing to WelfareConfig are swallowed, so
                        // notifyCoinUpdated in the inner finally still runs after a successful
                        // fetch.
                        try {
                            WelfareConfig config = new WelfareConfig();
                            config.setWelfareCoinNumber(context, bean.getTotalRemainCoin());
                            config.setWelfareCoinExRate(context, bean.getExRate());

                        } catch (Exception e) {

                        } finally {
                            TaskUtil.getInstance(context).notifyCoinUpdated(ifcastNotice, bean);
                        }

                    }
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Reloads the sign list without the TaskUtil broadcast. A successful load then chains to
     * loadCoinBalance(false).
     */
    public void refreshSignState() {
        loadSignList(false);
    }

    /**
     * Posts a sign-in for the given day. On ret 0 the listener gets onPrimaryToggled(true) and the
     * sign list reloads; a failure calls no listener method. A day of -1 reloads without the
     * TaskUtil broadcast and any other day reloads with it, so signIn(l, 3) ends in
     * loadSignList(true).
     */
    public void signIn(final WelfareStateListener listener, final int day) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String queryMore = ServerRequest.requestSignIn(day);
                    WelfareListReq.SignListReq request = new Gson().fromJson(queryMore, WelfareListReq.SignListReq.class);
                    // The sign-in response is parsed with the SignListReq shape, and only its ret
                    // value is checked.
                    if (request.getRet() == 0) {
                        if (listener != null) {
                            listener.onPrimaryToggled(true);
                        }
                        loadSignList(day != -1);
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryCoin error is " + reqException.getMessage());
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Reads the sign list and reports through onSecondaryToggled whether today's entry (isSignDay
     * 1) is still unsigned: progress 1 gives false and anything else gives true. Because of the
     * break, only the first entry with isSignDay 1 counts. No such entry, a non-zero ret or an
     * exception all give false.
     */
    public void checkSignStatus(final WelfareStateListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                ArrayList<SignBean> mDatas = new ArrayList<>();
                try {
                    String queryMore = ServerRequest.fetchTaskInfo();
                    WelfareListReq.SignListReq request = new Gson().fromJson(queryMore, WelfareListReq.SignListReq.class);
                    if (request.getRet() == 0) {
                        for (SignBean data : request.getDatas()) {
                            if (data.getIsSignDay() == 1) {
                                if (data.getProgress() == 1) {
                                    result = false;
                                } else {
                                    result = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryCoin error is " + reqException.getMessage());
                } finally {
                    if (listener != null) {
                        listener.onSecondaryToggled(result);
                    }
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Fetches the sign list, counts the entries with progress 1 as checkIn, and reads expand. With
     * 7 entries of which 3 have progress 1, checkIn is 3. isRefresh adds a
     * TaskUtil.notifySignChanged broadcast. Only a ret of 0 chains to loadCoinBalance(false).
     */
    private void loadSignList(final boolean isRefresh) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                ArrayList<SignBean> mDatas = new ArrayList<>();
                int checkIn = 0;
                int expand = 0;
                try {
                    String queryMore = ServerRequest.fetchTaskInfo();
                    WelfareListReq.SignListReq request = new Gson().fromJson(queryMore, WelfareListReq.SignListReq.class);
                    if (request.getRet() != 0) {
                        result = false;
                    } else {
                        mDatas = request.getDatas();
                        for (SignBean data : mDatas) {
                            if (data.getProgress() == 1) {
                                checkIn++;
                            }
                        }
                        expand = request.getExpand();
                        result = true;
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryCoin error is " + reqException.getMessage());
                } finally {

                    // The view is called in finally. On failure it receives an empty list, checkIn
                    // 0 and expand 0, which are the starting values.
                    if (view != null) {
                        view.onSignListLoaded(mDatas, checkIn, expand);
                    }
                    if (isRefresh) {
                        TaskUtil.getInstance(context).notifySignChanged(mDatas, checkIn, expand);
                    }
                    if (result) {
                        loadCoinBalance(false);
                    }
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Uploads progress for one task and reports the outcome through listener.onToggle and an
     * analytics event. Success means a parsed response with code 0. A null parse, a non-zero code
     * or an exception all count as failure. Only on success does it queue loadCoinBalance(true)
     * and loadTaskList(true), so both refreshes also broadcast through TaskUtil.
     */
    public void reportTask(final int taskId, final int progress, final ToggleListener listener) {
        Log.d(TAG, "reportTask task info = " + taskId + "; " + progress);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    String queryMore = ServerRequest.reportTaskProgress(taskId, progress);
                    TaskListReq request = new Gson().fromJson(queryMore, TaskListReq.class);
                    // Gson returns null for an empty body. That case falls through with result 0,
                    // the same as a non-zero code.
                    if (request != null) {
                        int code = request.getCode();
                        if (code == 0) {
                            result = 1;
                            Log.d(TAG, "reportTask success the taskid " + taskId + " the code is " + code);
                        } else {
                            Log.e(TAG, "reportTask failed the taskid " + taskId + " the code is " + code);
                        }
                    }
                } catch (Exception reqException) {
                    Log.d(TAG, "reportTask error is " + reqException.getMessage());
                } finally {
                    if (result != 0) {
                        // The analytics event records both outcomes, with the task id and the
                        // progress that was sent.
                        EventReporter.reportWelfareUploadTask(taskId, true, progress);
                        // The listener runs before the refreshes are queued. Callers that write
                        // local status or open screens in onToggle therefore do so before the
                        // fresh coin and task data is loaded.
                        if (listener != null) {
                            listener.onToggle(true);
                        }
                        loadCoinBalance(true);
                        loadTaskList(true);
                    } else {
                        EventReporter.reportWelfareUploadTask(taskId, false, progress);
                        if (listener != null) {
                            listener.onToggle(false);
                        }
                    }


                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Follows the same flow as reportTask, but it calls the task-complete endpoint and sends the
     * video-task analytics event. On success it refreshes only the coin balance, not the task
     * list.
     */
    public void reportVideoTask(final int taskId, final int progress, final ToggleListener listener) {
        Log.d(TAG, "reportVideoTask task info = " + taskId + "; " + progress);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    String queryMore = ServerRequest.reportTaskComplete(taskId, progress);
                    TaskListReq request = new Gson().fromJson(queryMore, TaskListReq.class);
                    if (request != null) {
                        int code = request.getCode();
                        if (code == 0) {
                            result = 1;
                            Log.d(TAG, "reportVideoTask success the taskid " + taskId + " the code is " + code);
                        } else {
                            Log.d(TAG, "reportVideoTask failed the taskid " + taskId + " the code is " + code);
                        }
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "reportVideoTask error is " + reqException.getMessage());
                } finally {
                    if (result != 0) {
                        EventReporter.reportWelfareUploadVideoTask(taskId, true, progress);
                        if (listener != null) {
                            listener.onToggle(true);
                        }
                        loadCoinBalance(true);
                    } else {
                        EventReporter.reportWelfareUploadVideoTask(taskId, false, progress);
                        if (listener != null) {
                            listener.onToggle(false);
                        }
                    }

                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * Sends a sign-in request with day -1 and logs a non-zero ret. The finally block always
     * reloads the sign list, without the TaskUtil broadcast, even if the request threw.
     */
    public void refreshSignAfterExecute() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String queryMore = ServerRequest.requestSignIn(-1);
                    WelfareListReq.SignListReq request = new Gson().fromJson(queryMore, WelfareListReq.SignListReq.class);
                    if (request.getRet() != 0) {
                        Log.e(TAG, "querySignAfterExcute the code is " + request.getRet());
                    }
                } catch (Exception reqException) {
                    Log.e(TAG, "queryCoin error is " + reqException.getMessage());
                } finally {
                    loadSignList(false);
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(r);
    }

    /**
     * 普通的任务 打开对应的activity内容
     */
    public void handleTaskClick(Activity activity, TaskBean bean, TaskBasicPresenter presenter) {
        // A null bean is ignored. Routing uses needInterstitial true and a null action handler. Id
        // 1 goes to reportOneTimeTask, 2 to 4 go to handleTaskAction, 20 to 29 except 27 go to
        // handleTaskActionById, and 30 or 31 go to handleRankTask. Any other id, such as 5 or 27,
        // does nothing.
        if (bean == null) {
            return;
        }

        int taskId = bean.getId();
        if (taskId == 1) {
            reportOneTimeTask(activity, bean, true);
        } else if (taskId == 2 || taskId == 3 || taskId == 4) {
            // The handler is null here, so the branches for ids 4 and 20 to 29 that are not yet
            // claimable do nothing from this entry point. Ids 2 and 3 still open their screens
            // directly.
            handleTaskAction(activity, bean, null, true);
        } else if (taskId >= 20 && taskId <= 29 && taskId != 27) {
            handleTaskActionById(activity, bean, null, true);
        } else if (taskId == 30 || taskId == 31) {
            handleRankTask(activity, bean, true);
        }
    }
    /**
     * Maps the task id to a progress milestone by its position in array: index 0 gives 5, 1 gives
     * 25, 2 gives 50, 3 gives 75 and 4 gives 100, and no match gives 0. With array
     * {11,12,13,14,15} and id 13, progress is 50. Comparison stops at the first match, so array
     * needs five entries unless the id matches earlier.
     */
    public void reportProgressTask(TaskBean bean, final int[] array, final boolean needInterstitial) {
        int taskId = bean.getId();
        int progress = 0;
        if (taskId == array[0]) {
            progress = 5;

        } else if (taskId == array[1]) {
            progress = 25;
        } else if (taskId == array[2]) {
            progress = 50;
        } else if (taskId == array[3]) {
            progress = 75;
        } else if (taskId == array[4]) {
            progress = 100;
        }

        // A final copy of progress so the anonymous listener can capture it for the intent extra
        // and the log lines.
        final int progressValue = progress;
        reportTask(taskId, progress, new ToggleListener() {
            @Override
            public void onToggle(boolean coin) {
                if (coin) {
                    Log.d("tag", "upload task coin  = " + coin + " ; " + progressValue);
                    if (needInterstitial) {
                        // The interstitial counter is raised only after a successful report and
                        // only when needInterstitial is set. The video screen then opens with the
                        // task id and milestone, and the task is stored locally with status 2.
                        new DailyTaskPrefs().incrementDialogShowTimes(context);
                    }
                    Intent intent = new Intent(context, OnLineVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("progress", progressValue);
                        context.startActivity(intent);
                    TaskDao.updateTaskStatus(context, ""+taskId, 2);
                }
                Log.e("tag", "upload task coin  = " + coin + " ; " + progressValue);
            }
        });

    }

    // Reports task 5 with progress 5 and opens the reward video.
    public void handleTask5(final DiamondProgressState first, final DiamondProgressState second, final DiamondProgressState third) {

        // On success this first clears the refresh state with notifyRefreshState(false). It then
        // sets first to target 5 and progress 2, stores task 5 locally with status 2, and opens
        // the video with progress 5.
        reportTask(5, 5, new ToggleListener() {
            @Override
            public void onToggle(boolean coin) {
                if (coin) {
                    TaskUtil.getInstance(context).notifyRefreshState(false);
                    first.setTarget(5);
                    first.setProgress(2);
                    TaskDao.updateTaskStatus(context, String.valueOf(5), 2);
                    Intent intent = new Intent(context, OnLineVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("taskId", 5);
                    intent.putExtra("progress", 5);
                    context.startActivity(intent);
                    // Because && binds tighter than ||, this reads as (third not at target 30 and
                    // third progress 1) or (second not at target 15 and second progress 1). For
                    // example, second at target 10 with progress 1 turns the refresh state back
                    // on.
                    if (third.getTarget() != 30 && third.getProgress() == 1 || second.getTarget() != 15 && second.getProgress() == 1) {
                        TaskUtil.getInstance(context).notifyRefreshState(true);
                    }
                }
            }
        });

    }

    // Reports task 6 with progress 15 and opens the reward video.
    public void handleTask6(final DiamondProgressState first, final DiamondProgressState second, final DiamondProgressState third) {

        // On success this resets the refresh state, sets second to target 15 and progress 2,
        // stores task 6 locally with status 2, and opens the video with progress 15.
        reportTask(6, 15, new ToggleListener() {
            @Override
            public void onToggle(boolean coin) {
                if (coin) {
                    TaskUtil.getInstance(context).notifyRefreshState(false);
                    second.setTarget(15);
                    second.setProgress(2);
                    TaskDao.updateTaskStatus(context, String.valueOf(6), 2);
                    Intent intent = new Intent(context, OnLineVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("taskId", 6);
                    intent.putExtra("progress", 15);
                    context.startActivity(intent);
                    // The refresh state is turned back on only when the third stage is not yet at
                    // target 30 but has progress 1.
                    if (third.getTarget() != 30 && third.getProgress() == 1) {
                        TaskUtil.getInstance(context).notifyRefreshState(true);
                    }
                }
            }
        });

    }

    // Reports task 7 with progress 30 and opens the reward video.
    public void handleTask7(final DiamondProgressState first, final DiamondProgressState second, final DiamondProgressState third) {
        // This is the last of the three stages. On success, third becomes target 30 with progress
        // 2 and the video opens with progress 30. No later stage is checked, so the refresh state
        // stays false after the reset.
        reportTask(7, 30, new ToggleListener() {
            @Override
            public void onToggle(boolean coin) {
                if (coin) {
                    if (coin) {
                        TaskUtil.getInstance(context).notifyRefreshState(false);
                        third.setTarget(30);
                        third.setProgress(2);
                        TaskDao.updateTaskStatus(context, String.valueOf(7), 2);
                        Intent intent = new Intent(context, OnLineVideoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("taskId", 7);
                        intent.putExtra("progress", 30);
                        context.startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Picks a play-time task, reads its limit and progress from TaskDao, and then either
     * broadcasts that the limit is reached or reports one more step. The parameter context shadows
     * the field. The DAO lookup and the video launch use the parameter, while broadcasts, dialogs
     * and runOnUiThread use this.context.
     */
    public void uploadGameTime(final Context context, final boolean showAlertDialog, final long playtime) {
        Log.i(TAG, "sdk task uploadGameTimeSdk playtime: " + playtime);
        // Pick the game-duration task from the play time
        int taskid = 0;
        // showAlertDialog, or 120 or more seconds, selects task 70. Otherwise 0 to 30 seconds
        // selects 72 and more than 30 selects 71: 45 gives 71, 20 gives 72 and 150 gives 70. A
        // playtime of -1 without the dialog flag leaves the id at 0, and that id is the one looked
        // up.
        if (showAlertDialog || playtime >= 120) {
            taskid = 70;
        } else {
            if (playtime != -1 && playtime <= 30) {
                taskid = 72;
            } else if (playtime != -1 && playtime > 30) {
                taskid = 71;
            }

        }

        final int resolvedTaskId = taskid;
        // The DAO list is read as [limit, progress], so it must hold at least two entries. With
        // limit 3 and progress 3 the method stops here; with progress 1 it reports progress 2.
        final List<Integer> taskIds = TaskDao.getTaskLimitAndProgress(context, String.valueOf(resolvedTaskId));
        int limit = taskIds.get(0);
        int progress = taskIds.get(1);
        if (progress >= limit) {
            Log.i(TAG, "sdk task uploadGameTimeSdk has been reached the limit: " + resolvedTaskId);
            // The broadcast carries GameTimeComplete 2 to signal the reached limit. When
            // requested, the dialog always names task 70 and timeFromAppTime, whatever id was
            // chosen.
            Intent timeCoinCompletedIntent = new Intent("com.games.time.coin.receiver");
            timeCoinCompletedIntent.putExtra("GameTimeComplete", 2);
            this.context.sendBroadcast(timeCoinCompletedIntent);
            if (showAlertDialog) {
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent alertDialog = new Intent(TaskBasicPresenter.this.context, OnLineTimeUncompleteAlertDialog.class);
                        alertDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alertDialog.putExtra("timeFrom", "timeFromAppTime");
                        alertDialog.putExtra("timeGap", 0L);
                        alertDialog.putExtra("timeType", 30);
                        alertDialog.putExtra("taskId", 70);
                        TaskBasicPresenter.this.context.startActivity(alertDialog);
                    }
                });

            }
            return;
        }

        // Reports progress + 1 and, on success, moves to the UI thread through the stored context.
        // Task 72 sends a broadcast with GameTimeComplete 1 and opens the uncompleted-time dialog.
        // Tasks 70 and 71 open the video screen with the play time, the clickable flag and the new
        // progress. A failed report does nothing.
        reportTask(resolvedTaskId, progress + 1, new ToggleListener() {
            @Override
            public void onToggle(boolean coinToggle) {
                if (coinToggle) {
                    ((Activity) TaskBasicPresenter.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (resolvedTaskId == 72) {
                                    Intent timeCoinCompletedIntent = new Intent("com.games.time.coin.receiver");
                                    timeCoinCompletedIntent.putExtra("GameTimeComplete", 1);
                                    TaskBasicPresenter.this.context.sendBroadcast(timeCoinCompletedIntent);
                                    Intent intent = new Intent(TaskBasicPresenter.this.context, OnLineTimeUncompleteAlertDialog.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("timeFrom", "timeFromGameTime");
                                    intent.putExtra("timeGap", 0L);
                                    intent.putExtra("timeType", 30);
                                    intent.putExtra("taskId", resolvedTaskId);
                                    TaskBasicPresenter.this.context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, OnLineVideoActivity.class);
                                    intent.putExtra("GAME_FROM_GAME_DURATION", true);
                                    intent.putExtra("CurrentGameTimeClickable", showAlertDialog);
                                    intent.putExtra("CurrentGameTimeSecond", playtime);
                                    intent.putExtra("taskId", resolvedTaskId);
                                    // This recomputes the same progress + 1 from the list read
                                    // earlier, so the screen shows the value that was reported.
                                    intent.putExtra("progress", taskIds.get(1) + 1);
                                    context.startActivity(intent);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "uploadGameTimeSdk the error is " + ex.getMessage());
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * Reports progress 1 only when the status is 1. On success it stores the task locally with
     * status 2 through the application context, swallowing DAO errors. Any other status does
     * nothing.
     */
    public void reportOneTimeTask(final Activity activity, final TaskBean bean, boolean needInterstitial) {
        if (bean.getStatus() == 1) {
            reportTask(bean.getId(), 1, new ToggleListener() {
                @Override
                public void onToggle(boolean cion) {
                    if (cion) {
                        try {
                            TaskDao.updateTaskStatus(AppContext.application, bean.getId() + "", 2);
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Handles ids 2, 3, 4 and 69. Status 1 reports progress 1 and, on success, stores local status
     * 2 and opens a follow-up: the video screen for 2 to 4 and NewUserGoldActivity for 69. Other
     * statuses send the user to the task itself: profile edit for 2, FoundFriendActivity for 3 and
     * the handler's notification settings for 4. For 69, other statuses do nothing.
     */
    public void handleTaskAction(final Activity activity, final TaskBean bean, WelfareTaskFragment.TaskActionHandler handler, final boolean needInterstitial) {
        if (bean.getId() == 2) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                            startVideoTask(activity, bean, 1, needInterstitial);
                        }
                    }
                });
            } else {
                activity.startActivity(new Intent(activity, ProfileEditActivity.class));
            }

        } else if (bean.getId() == 3) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                            startVideoTask(activity, bean, 1, needInterstitial);
                        }
                    }
                });
            } else {

                activity.startActivity(new Intent(activity, FoundFriendActivity.class));
            }
        } else if (bean.getId() == 4) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            // For task 4 the video starts before the local status is written; for
                            // tasks 2 and 3 the status is written first.
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openNotificationSettings();
                }
                // This check runs as soon as openNotificationSettings returns, so it sees the
                // permission state at that moment. If notifications are already on, task 4 is
                // stored locally with status 1.
                if (Utilities2.areNotificationsEnabled(AppContext.application)) {
                    TaskDao.updateTaskStatus(AppContext.application, bean.getId() + "", 1);
                }
            }
        } else if (bean.getId() == 69) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            Intent intent = new Intent(activity, NewUserGoldActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            }

        }
    }

    /**
     * Handles ids 20 to 26, 28 and 29 with one pattern. Status 1 reports a fixed progress and, on
     * success, opens the video with that progress and stores local status 2; other statuses let
     * the handler, if any, open a task page. Progress is 3 for 21, 23 and 26, 5 for 24, and 1 for
     * the rest. Ids 25, 26 and 29 open the secondary page and the others the default page. Any
     * other id, including 27, is ignored.
     */
    public void handleTaskActionById(final Activity activity, final TaskBean bean, WelfareTaskFragment.TaskActionHandler handler, final boolean needInterstitial) {
        if (bean.getId() == 20) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 21) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 3, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 3, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 22) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 23) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 3, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 3, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 24) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 5, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 5, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 25) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openSecondaryTaskPage();
                }
            }
        } else if (bean.getId() == 26) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 3, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 3, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openSecondaryTaskPage();
                }
            }
        } else if (bean.getId() == 28) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openDefaultTaskPage();
                }
            }
        } else if (bean.getId() == 29) {
            if (bean.getStatus() == 1) {
                reportTask(bean.getId(), 1, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            startVideoTask(activity, bean, 1, needInterstitial);
                            TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                        }
                    }
                });
            } else {
                if (handler != null) {
                    handler.openSecondaryTaskPage();
                }
            }
        }
    }

    /**
     * For ids 30 and 31, progress equal to the limit opens the target screen (AddFriendActivity or
     * the all-rank screen). Status 1 reports the count stored in WelfareConfig, and any other
     * status also opens the target screen. On success the local status becomes 2 when the count
     * equals the limit and 0 otherwise, then the video opens with that count. For example, 2
     * friends against a limit of 5 reports 2 and stores status 0.
     */
    public void handleRankTask(final Activity activity, final TaskBean bean, final boolean needInterstitial) {
        if (bean.getId() == 30) {
            if (bean.getProgress() == bean.getLimit()) {
                activity.startActivity(new Intent(activity, AddFriendActivity.class));
            } else if (bean.getStatus() == 1) {
                WelfareConfig welfareConfig = new WelfareConfig();
                // The count is read once, at click time. The same value is used for the report,
                // the status choice and the video progress.
                final int addFriendNumber = welfareConfig.getAddFriendNumber(AppContext.application);
                reportTask(bean.getId(), addFriendNumber, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            if (addFriendNumber != bean.getLimit()) {
                                TaskDao.updateTaskStatus(AppContext.application, bean.getId() + "", 0);
                            } else {
                                TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                            }
                            startVideoTask(activity, bean, addFriendNumber, needInterstitial);
                        }
                    }
                });
            } else {
                activity.startActivity(new Intent(activity, AddFriendActivity.class));
            }
        } else if (bean.getId() == 31) {
            if (bean.getProgress() == bean.getLimit()) {
                // The rank screen is started with the presenter's stored context rather than the
                // passed activity.
                AllRankActivity.start(context, null, null);
            } else if (bean.getStatus() == 1) {
                WelfareConfig welfareConfig = new WelfareConfig();
                final int sharePkNumber = welfareConfig.getSharePkNumber(AppContext.application);
                reportTask(bean.getId(), sharePkNumber, new ToggleListener() {
                    @Override
                    public void onToggle(boolean cion) {
                        if (cion) {
                            if (sharePkNumber != bean.getLimit()) {
                                TaskDao.updateTaskStatus(AppContext.application, bean.getId() + "", 0);
                            } else {
                                TaskDao.updateTaskStatus(activity, bean.getId() + "", 2);
                            }
                            startVideoTask(activity, bean, sharePkNumber, needInterstitial);
                        }
                    }
                });
            } else {
                AllRankActivity.start(context, null, null);
            }
        }
    }

    /**
     * Opens the reward video screen with the task id and the given progress. The DailyTaskPrefs
     * interstitial counter is incremented first, so it grows even if the launch throws. Launch
     * errors are logged and not rethrown.
     */
    private void startVideoTask(Activity activity, TaskBean bean, int progress, boolean needInterstitial) {
        if (needInterstitial) {
            new DailyTaskPrefs().incrementDialogShowTimes(activity);
        }
        try {
            Intent intent = new Intent(activity, OnLineVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("taskId", bean.getId());
            intent.putExtra("progress", progress);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startVideo the error is " + e.getMessage());
        }
    }

}

/*
 * Reads and writes task rows through the content provider at
 * GameContract.TaskContract.CONTENT_URI. Each query maps rows to TaskBean through cursorToTask and
 * closes its cursor in a finally block. getFirstPendingTask puts the DailyTaskPrefs dialog limit
 * in front of the filtered list from getPendingTasks. applyTaskChanges gathers inserts, updates
 * and deletes into one ordered batch sent by applyBatch3, while updateTaskStatus and
 * resetTaskStatus write the status column directly, and updateTaskStatus then notifies TaskUtil.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.welfare.DailyTaskPrefs;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h2>TaskDao</h2>
 * <p>Data-access layer for tasks stored through the content provider. Provides query,
 * batch-sync, and status-update operations.</p>
 */
public class TaskDao {

    /**
     * Retrieves the first incomplete task suitable for force-reporting,
     * or {@code null} if the report limit has been reached or no tasks exist.
     */
    public static final TaskBean getFirstPendingTask(Context context) {
        // When the limit is reached, the method returns null without querying the provider at all.
        boolean isReachedDialogLimit = new DailyTaskPrefs().hasReachedDialogLimit(context);
        if (!isReachedDialogLimit) {
            List<TaskBean> taskBeans = TaskDao.getPendingTasks(context);
            if (taskBeans != null && taskBeans.size() > 0) {
                // No sort order is passed to the query, so "first" is the first row in the order
                // the provider returns them.
                TaskBean taskBean = taskBeans.get(0);
                Log.i("TaskDao", "force report task result: there exist tasks id: " + taskBean.getId());
                return taskBean;
            }
            Log.i("TaskDao", "force report task result: there not exist tasks");
        } else {
            Log.i("TaskDao", "force report task result: task report times has been reached ");
        }
        return null;
    }

    public static final List<TaskBean> getPendingTasks(Context context) {
        List<TaskBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows whose status is 1 are read; the filters below narrow them further.
            String selection = "status = ?";
            String[] selectionArgs = {String.valueOf(1)};
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, selection, selectionArgs, null);
            while (cursor.moveToNext()) {
                TaskBean task = cursorToTask(cursor);
                // These ids, and 15 through 19, are always left out of the result, whatever their
                // progress.
                if (task.getId() == 5 || task.getId() == 6 || task.getId() == 7 || task.getId() == 69
                        || (task.getId() >= 15 && task.getId() <= 19)) {
                    continue;
                }
                // A row is kept when its progress is 0, or when it is task 30 or 31 with progress
                // at or below its limit. For example, task 30 with progress 2 and limit 3 is kept,
                // task 30 with progress 4 and limit 3 is dropped, and task 12 with progress 1 is
                // dropped.
                if (task.getProgress() == 0
                        || ((task.getId() == 30 || task.getId() == 31) && task.getProgress() <= task.getLimit())) {
                    result.add(task);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * The map is keyed by task id; if two rows share an id, the later row replaces the earlier
     * one.
     */
    public static final HashMap<Integer, TaskBean> getAllTasksById(Context context) {
        HashMap<Integer, TaskBean> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                TaskBean task = cursorToTask(cursor);
                result.put(task.getId(), task);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. The column
     * "limit_number" is mapped to the bean's limit.
     */
    private static TaskBean cursorToTask(Cursor cursor) {
        TaskBean t = new TaskBean();
        t.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        t.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        t.setIntro(cursor.getString(cursor.getColumnIndexOrThrow("intro")));
        t.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        t.setSubtype(cursor.getInt(cursor.getColumnIndexOrThrow("subtype")));
        t.setClickUrl(cursor.getString(cursor.getColumnIndexOrThrow("clickUrl")));
        t.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
        t.setCoin(cursor.getInt(cursor.getColumnIndexOrThrow("coin")));
        t.setLimit(cursor.getInt(cursor.getColumnIndexOrThrow("limit_number")));
        t.setCumulation(cursor.getString(cursor.getColumnIndexOrThrow("cumulation")));
        t.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
        t.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("endTime")));
        t.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
        t.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        t.setData1(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
        t.setData2(cursor.getString(cursor.getColumnIndexOrThrow("data2")));
        return t;
    }

    /**
     * Any list may be null or empty. When all three are, no batch is sent.
     */
    public static final void applyTaskChanges(Context context, List<TaskBean> news, List<TaskBean> updates, List<String> deleteIds) {
        ArrayList<ContentProviderOperation> dbOps = new ArrayList<>();

        if (news != null && news.size() > 0) {
            for (TaskBean entry : news) {
                ContentValues values = entry.toContentValues();
                // Inserts are queued first, then updates, then deletes, and applyBatch runs them
                // in that order.
                ContentProviderOperation.Builder dbOp = ContentProviderOperation
                        .newInsert(GameContract.TaskContract.CONTENT_URI.buildUpon().build());
                dbOp.withValues(values);
                dbOps.add(dbOp.build());
            }
        }

        if (updates != null && updates.size() > 0) {
            for (TaskBean entry : updates) {
                ContentValues values = entry.toContentValues();
                // put replaces any "progress" entry that toContentValues already set, so each
                // update writes the bean's current progress.
                values.put("progress", entry.getProgress());
                ContentProviderOperation.Builder dbOp = ContentProviderOperation
                        .newUpdate(GameContract.TaskContract.CONTENT_URI.buildUpon().build());
                dbOp.withSelection("id = ? ", new String[]{"" + entry.getId()});
                dbOp.withValues(values);
                dbOps.add(dbOp.build());
            }
        }

        if (deleteIds != null && deleteIds.size() > 0) {
            for (String id : deleteIds) {
                ContentProviderOperation.Builder dbOp = ContentProviderOperation
                        .newDelete(GameContract.TaskContract.CONTENT_URI.buildUpon().build());
                // Each delete matches one row by its id string.
                dbOp.withSelection("id = ? ", new String[]{String.valueOf(id)});
                dbOps.add(dbOp.build());
            }
        }

        if (dbOps.size() > 0) {
            applyBatch3(context, dbOps);
        }
    }

    /**
     * Its boolean result is ignored by applyTaskChanges. Any exception is only printed, so a
     * failed batch leaves no sign for the caller.
     */
    private static boolean applyBatch3(Context context, ArrayList<ContentProviderOperation> dbOps) {
        if (dbOps.size() <= 0) return false;
        try {
            // The batch goes to the provider authority "com.tordelia.pupolar.data".
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch("com.tordelia.pupolar.data", dbOps);
            if (results != null && results.length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when no row has this id.
     */
    public static TaskBean getTaskById(Context context, String taskId) {
        Cursor cursor = null;
        TaskBean result = null;
        try {
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(taskId)};
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursorToTask(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /** Returns [limit, progress] for the given task id, or defaults [1, 0] if not found. */
    public static List<Integer> getTaskLimitAndProgress(Context context, String taskId) {
        List<Integer> result = new ArrayList<>();
        result.add(1);
        result.add(0);
        Cursor cursor = null;
        try {
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(taskId)};
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, selection, selectionArgs, null);
            // The defaults [1, 0] are replaced only when a row exists, and the order is always
            // limit first, then progress.
            if (cursor != null && cursor.moveToFirst()) {
                int limit = cursor.getInt(cursor.getColumnIndexOrThrow("limit_number"));
                int progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
                result.clear();
                result.add(limit);
                result.add(progress);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static void updateTaskStatus(Context context, String taskId, int taskStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("status", taskStatus);
            String selection = "id = ?";
            String[] selectionArgs = {taskId};
            context.getContentResolver().update(GameContract.TaskContract.CONTENT_URI, values, selection, selectionArgs);
        } catch (Exception e) {
            Log.e("TaskDao", "updateTaskStaus error is " + e.getMessage());
        } finally {
            // This runs even when the update throws. A taskId that is not numeric makes parseInt
            // throw NumberFormatException from here.
            TaskUtil.getInstance(AppContext.application).notifyTaskChanged(Integer.parseInt(taskId));
        }
    }

    /**
     * Returns false both when no row matches and when the progress is 0.
     */
    public static boolean hasTaskProgress(Context context, String taskId) {
        Cursor cursor = null;
        int i = 0;
        try {
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(taskId)};
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return i != 0;
    }

    /**
     * Any nonzero status counts as active; a missing row reads as inactive.
     */
    public static boolean isTaskActive(Context context, String taskId) {
        Cursor cursor = null;
        int i = 0;
        try {
            String selection = "id = ?";
            String[] selectionArgs = {String.valueOf(taskId)};
            cursor = context.getContentResolver().query(GameContract.TaskContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return i != 0;
    }

    /**
     * The selection is null, so every task row's status becomes 0. Failures are only logged.
     */
    public static void resetTaskStatus(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("status", 0);
            context.getContentResolver().update(GameContract.TaskContract.CONTENT_URI, values, null, null);
        } catch (Exception e) {
            Log.e("TaskDao", "updateTaskStaus error is " + e.getMessage());
        }
    }
}

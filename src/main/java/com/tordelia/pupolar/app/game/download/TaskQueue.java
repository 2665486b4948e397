/*
 * Wraps a PriorityQueue of download tasks with a size limit and adds lookup, removal and pausing
 * by game id, each done under the object's lock. Tasks are ordered by ascending priority number,
 * so poll returns the smallest number first. The id searches walk the iterator, whose order is not
 * sorted.
 */
package com.tordelia.pupolar.app.game.download;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * 这里使用自动排序的优先级队列来存储任务，因此，在获取
 * 时一定要从队列中删除，否则对队头元素的修改会导致优先级
 * 无序。
 */
public final class TaskQueue {

    /**
     * offer refuses tasks once the size reaches this value, because isFull compares with >=.
     */
    private int capacity;
    PriorityQueue<DownloadTask> queue;

    public TaskQueue(int maxSize) {
        this.capacity = maxSize;
        this.queue = new PriorityQueue<>();
    }

    public synchronized boolean isFull() {
        return queue.size() >= capacity;
    }

    /**
     * A null or empty id is never found.
     */
    public boolean containsGame(String gameId) {
        PriorityQueue<DownloadTask> q = queue;
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        synchronized (this) {
            for (DownloadTask t : q) {
                if (gameId.equals(t.gameId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns false for a null task, an empty id or a full queue, so every stored task has a
     * non-null id, which the equals calls in findTask and pauseTask depend on.
     */
    public boolean offer(DownloadTask task) {
        if (!isValid(task) || isFull()) {
            return false;
        }
        synchronized (this) {
            return queue.offer(task);
        }
    }

    public DownloadTask poll() {
        synchronized (this) {
            return queue.poll();
        }
    }

    public DownloadTask peekTask(String gameId) {
        return findTask(gameId, false);
    }

    public DownloadTask removeTask(String gameId) {
        return findTask(gameId, true);
    }

    /**
     * Matches the first task in iterator order with an equal id; removing through the iterator
     * keeps the heap consistent, and a null id matches nothing.
     */
    DownloadTask findTask(String gameId, boolean remove) {
        DownloadTask t;
        PriorityQueue<DownloadTask> q = queue;
        synchronized (this) {
            Iterator<DownloadTask> it = q.iterator();
            while (it.hasNext()) {
                t = it.next();
                if (t.gameId.equals(gameId)) {
                    if (remove) {
                        it.remove();
                    }
                    return t;
                }
            }
            return null;
        }
    }

    // returns the first task whose priority is not lower than the given one
    public DownloadTask findLowerPriorityTask(int newPriority, boolean remove) {
        DownloadTask task;
        PriorityQueue<DownloadTask> q = queue;
        synchronized (this) {
            Iterator<DownloadTask> it = q.iterator();
            while (it.hasNext()) {
                task = it.next();
                // Iterator order is heap order, so when several tasks qualify the one returned
                // need not have the largest number; a task at exactly newPriority qualifies.
                if (!task.isLowerPriority(newPriority)) {
                    if (remove) {
                        it.remove();
                    }
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Pauses the first match but leaves it queued; its priority is untouched, so the heap order
     * stays valid.
     */
    public void pauseTask(String gameId) {
        PriorityQueue<DownloadTask> q = queue;
        synchronized (this) {
            for (DownloadTask t : q) {
                if (t.gameId.equals(gameId)) {
                    t.pause();
                    break;
                }
            }
        }
    }

    boolean isValid(DownloadTask task) {
        return !(task == null || TextUtils.isEmpty(task.gameId));
    }
}

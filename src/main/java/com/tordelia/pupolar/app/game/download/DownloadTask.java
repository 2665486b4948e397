/*
 * Pairs a game id and a numeric priority with a downloader built from the game's package URL,
 * version, checksum and run type, and tracks whether it is running or waiting. Its natural order
 * is by ascending priority number, which TaskQueue's priority queues rely on.
 */
package com.tordelia.pupolar.app.game.download;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;

public final class DownloadTask implements Comparable {


    /**
     * 下载状态：当前任务挂起或等待下载
     */
    static final int STATE_PENDING = 0;
    /**
     * 下载状态：当前任务正在下载
     */
    static final int STATE_RUNNING = 1;

    String gameId;
    int priority;
    DownloadTask2 downloader;
    GameInfo2 info;
    int state;
    DownloadCallback listener;

    /**
     * info must be non-null, since its fields are read here to build the downloader.
     */
    DownloadTask(String gameId, int priority, GameInfo2 info, DownloadCallback callback) {
        this.gameId = gameId;
        this.priority = priority;
        this.info = info;
        this.state = STATE_PENDING;
        this.listener = callback;
        downloader = new GameDownloadTask(AppContext.getApplication(),
                gameId,
                info.getPackageUrl(),
                info.getGameVersion(),
                info.getMd5(),
                info.getRunType()
        );
    }

    private void toggleState() {
        if (state == STATE_PENDING) {
            state = STATE_RUNNING;
        } else {
            state = STATE_PENDING;
        }
    }

    /**
     * The callback given here receives the downloader's reports; the listener field is only what
     * the manager forwards those reports to.
     */
    public void start(DownloadCallback callback) {
        Log.d("GameDownload", "start id:" + gameId);
        state = STATE_RUNNING;
        if (downloader != null) {
            downloader.start(callback);
        }
    }


    public void pause() {
        state = STATE_PENDING;
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return comparePriority((DownloadTask) o);
    }

    /**
     * Gives 0 for equal numbers, -1 when this number is smaller and 1 otherwise, so priorities 2
     * and 5 compare as -1 and a queue head holds the smallest number; a null argument yields -1.
     */
    public int comparePriority(@NonNull DownloadTask another) {
        if (hasSamePriority(another)) {
            return 0;
        }
        if (isLowerPriorityThan(another)) {
            return -1;
        }
        return 1;
    }


    /**
     * Lower means a strictly smaller number: 2 is lower than 3, and equal numbers are not lower.
     */
    public boolean isLowerPriority(int priority) {
        return this.priority < priority;
    }

    public boolean isLowerPriorityThan(DownloadTask another) {
        if (another == null) {
            return true;
        }
        return isLowerPriority(another.priority);
    }

    public boolean hasPriority(int priority) {
        return this.priority == priority;
    }


    boolean hasSamePriority(DownloadTask another) {
        if (another == null) {
            return false;
        }
        return hasPriority(another.priority);
    }

}

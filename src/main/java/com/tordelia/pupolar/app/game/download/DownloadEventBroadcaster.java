/*
 * Process-wide singleton that turns DownloadServiceClient callbacks into local "download.action"
 * broadcasts carrying gameId, percent, state and info. It also remembers the last percent of each
 * game still in progress. DownloadActivity listens for these broadcasts and filters them by game.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadEventBroadcaster {
    private Map<String, Integer> progressMap;
    private DownloadServiceClient downloadManager;
    private LocalBroadcastManager broadcastManager;

    private int concurrency;

    private DownloadEventBroadcaster(Context context) {
        progressMap = new ConcurrentHashMap<>();

        downloadManager = DownloadServiceClient.getInstance(context);
        downloadManager.addListener(downloadListener);

        // Only the first caller's context is used; later getInstance calls ignore theirs.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    private static DownloadEventBroadcaster instance;
    public static synchronized DownloadEventBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadEventBroadcaster(context);
        }
        return instance;
    }

    /**
     * Returns -1 for an empty id or for a game with no recorded progress, for example once it has
     * completed or failed.
     */
    public int getProgress(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return -1;
        }
        Integer progress = progressMap.get(gameId);
        return progress == null ? -1 : progress;
    }

    private void broadcast(String gameId, int percent, int state, String extra) {
        Intent intent = new Intent("download.action");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putInt("percent", percent);
        bundle.putInt("state", state);
        bundle.putString("info", extra);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    // state: 3 downloading, 1 complete, 2 error
    private DownloadServiceClient.DownloadListener downloadListener = new DownloadServiceClient.DownloadListener() {
        @Override
        public void onProgress(String gameId, int percent, String extra) {
            // The latest percent is recorded before broadcasting state 3, so getProgress matches
            // what listeners last saw.
            progressMap.put(gameId, percent);
            broadcast(gameId, percent, 3, extra);
        }

        @Override
        public void onComplete(String gameId, String extra) {
            progressMap.remove(gameId);
            // Completion is broadcast as state 1 with percent -1.
            broadcast(gameId, -1, 1, extra);
        }

        @Override
        public void onError(String gameId, String extra) {
            progressMap.remove(gameId);
            // The entry is removed before getProgress runs, so this broadcast's percent is always
            // -1.
            broadcast(gameId, getProgress(gameId), 2, extra);
        }
    };


    public int getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(int concurrency) {
        // Stored only; nothing in this class reads it.
        this.concurrency = concurrency;
    }
}

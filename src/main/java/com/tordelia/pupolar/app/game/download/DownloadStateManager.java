/*
 * In-memory singleton recording which game ids are marked as downloading, keyed by id in a
 * HashMap. Unknown ids read as not downloading, and marks last only as long as the process.
 */
package com.tordelia.pupolar.app.game.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadStateManager {
    private Map<String, Boolean> states;
    private DownloadStateManager() {
        states = new HashMap<>();
    }

    private static DownloadStateManager instance;
    public static synchronized DownloadStateManager getInstance() {
        if (instance == null) {
            instance = new DownloadStateManager();
        }
        return instance;
    }

    public void markDownloading(String gameId) {
        states.put(gameId, true);
    }

    public boolean isDownloading(String gameId) {
        Boolean downloading = states.get(gameId);
        // A missing entry gives false; clearDownloading removes the entry rather than storing
        // false.
        return downloading == null ? false : downloading;
    }

    public void clearDownloading(String gameId) {
        states.remove(gameId);
    }
}

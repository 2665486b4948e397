/*
 * Keeps an in-memory map of downloaded games, keyed by source id. The map is loaded from the
 * download record store on the disk I/O executor, and is loaded again whenever the
 * downloaded-games content URI reports a change. getDownloadedPath answers from that map, checks
 * the stored version against the games repository and checks that the file is on disk. start only
 * registers the observer and loadAsync only queues a load, so callers need both to fill the map at
 * first and keep it current.
 */
package com.tordelia.pupolar.app.game.download;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tordelia.pupolar.app.model.bean.DownloadInfo;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.DownloadRecordStore;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.data.GameContract;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadDetector implements Runnable {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile DownloadDetector instance;
    /**
     * Filled only by loadFromDatabase, which puts or replaces entries and never clears the map;
     * concurrent because loads run on an executor thread while lookups may come from another.
     */
    Map<String, DownloadInfo> games = new ConcurrentHashMap<>();
    private Context appContext;
    private DataChangeObserver observer;

    private DownloadDetector(Context context) {
        appContext = context.getApplicationContext();
        observer = new DataChangeObserver(appContext, this);
    }


    /**
     * Only the context from the first call is used, reduced to its application context; later
     * arguments are ignored.
     */
    public static DownloadDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDetector.class) {
                if (instance == null) {
                    instance = new DownloadDetector(context);
                }
            }
        }
        return instance;
    }


    public String getDownloadedPath(String gameId) {
        if (games != null) {
            DownloadInfo game = games.get(gameId);
            if (game != null) {
                int gameVersion = game.getVersion();
                GameInfo2 info = GamesRepository.getInstance(appContext).getGame(gameId);
                if (info != null) {
                    if (info.getGameVersion() > gameVersion) {
                        Logger2.debug("Detector", "the game need to upgrade: " + gameId);
                        return "";
                    }
                } else {
                    Logger2.warn("Detector", "the game need to upgrade: " + gameId);
                }
                String path = game.getPath();
                if (!TextUtils.isEmpty(path)) {
                    String filePath = path;
                    if (filePath.startsWith("file://")) {
                        filePath = filePath.substring("file://".length());
                    }
                    // A content URI is mapped back to a filesystem path before FileUtil can test
                    // it.
                    if (filePath.startsWith("content://")) {
                        filePath = toFilePath(filePath);
                    }
                    if (FileUtil.fileExists(filePath)) {
                        return path;
                    }
                } else {
                    Logger2.warn("Detector", "the file of game does not existed. it need to download again.");
                }
            }
        }
        Logger2.debug("Detector", "the game is not downloaded: " + gameId);
        return "";
    }

    private String toFilePath(String path) {
        // Drops the 50-character prefix "content://com.android.tordelia.gmbox.fileprovider/", so
        // a content path shorter than that throws StringIndexOutOfBoundsException. replace swaps
        // every occurrence of the directory token, not just the first.
        String target = path.substring(50);
        if (target.contains("game_files")) {
            target = target.replace("game_files", appContext.getFilesDir().getAbsolutePath());
        } else if (target.contains("game_external_files")) {
            target = target.replace("game_external_files", appContext.getExternalFilesDir(null).getAbsolutePath());
        }
        return target;
    }

    public DownloadDetector start() {
        observer.registerObserver();
        return this;
    }

    /**
     * Every call, including each observer notification, queues a fresh full load; loads are not
     * merged.
     */
    public DownloadDetector loadAsync() {
        AppExecutors2.getDiskIoExecutor().execute(this);
        return this;
    }

    void loadFromDatabase() {
        List<DownloadInfo> records = DownloadRecordStore.getDownloadedRecords(appContext);
        if (records != null) {
            for (DownloadInfo info : records) {
                games.put(info.getSourceId(), info);
            }
        }
    }

    @Override
    public void run() {
        Logger2.debug("Detector", "begin to load data from database");
        loadFromDatabase();
        Logger2.debug("Detector", "load data from database is completed.");
    }

    static class DataChangeObserver extends ContentObserver {

        private static final Uri uri = GameContract.DownloadedGamesContract.CONTENT_URI;
        /**
         * Lets repeated start calls register the observer only once.
         */
        AtomicBoolean registered = new AtomicBoolean(false);
        Context context;
        DownloadDetector detector;

        public DataChangeObserver(Context context, DownloadDetector detector) {
            // The main-looper handler makes onChange run on the main thread, and loadAsync then
            // moves the actual load off it.
            super(new Handler(context.getMainLooper()));
            this.context = context;
            this.detector = detector;
        }

        @Override
        public void onChange(boolean selfChange, Uri u) {
            // Only a notification for exactly the downloaded-games URI triggers a reload.
            if (u != null && u.equals(uri)) {
                detector.loadAsync();
            }
        }

        public void registerObserver() {
            if (registered.compareAndSet(false, true)) {
                context.getContentResolver().registerContentObserver(uri, false, this);
            }
        }
    }
}

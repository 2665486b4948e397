/*
 * Singleton that fetches the emoji list from the server, makes sure each emoji file exists under
 * files/emoji, saves the list to preferences and exposes the result. loadEmojis runs at most one
 * FutureTask at a time on the network executor. The task requests items of type 1, downloads any
 * missing files, and rewrites the cache when the server returned items. It then reads the cache
 * back, so an empty or failed response still yields the last saved list. When the task finishes,
 * done removes it from pendingTasks and stores the result, which getEmojis returns; the result is
 * null until the first load completes.
 */
package com.tordelia.pupolar.app.game.battle;

import android.content.Context;
import android.text.TextUtils;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.download.DownloadUtils;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//表情管理器
public class EmojiManager {
    private static EmojiManager instance;
    private String emojiDir;
    /**
     * Serves as an in-progress marker holding at most one task. It is read and changed only under
     * the instance lock, in loadEmojis and in done.
     */
    private List<FutureTask<List<EmojiItem>>> pendingTasks = new ArrayList<>();
    private Context context;
    /**
     * Replaced as a whole by each finished load.
     */
    private List<EmojiItem> emojis;
    private EmojiManager(Context context) {
        this.context = context.getApplicationContext();
        // The trailing slash lets file names be appended directly.
        emojiDir = this.context.getFilesDir() + "/emoji/";
    }

    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context);
        }
        return instance;
    }

    public synchronized void loadEmojis() {
        if (pendingTasks.size() > 0) {
            //表情加载中
            return;
        }
        Callable<List<EmojiItem>> loadTask = new Callable<List<EmojiItem>>() {
            @Override
            public List<EmojiItem> call() throws Exception {
                return fetchEmojiList();
            }

            public List<EmojiItem> fetchEmojiList() throws Exception {
                List<EmojiItem> emojis = new ArrayList<>();
                JSONObject param = new JSONObject();
                try {
                    param.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String resp = ServerRequest.uploadGameData(param);
                Logger2.debug("EmojiManager",resp);
                List<EmojiRemoteItem> remotes = ServerResultParser.parseBattleItems(resp);
                // A null or empty response leaves the saved cache untouched.
                if (remotes != null && remotes.size() > 0) {
                    for (int i = 0; i < remotes.size(); i++) {
                        EmojiRemoteItem remote = remotes.get(i);
                        String localName = DownloadUtils.getFileName(remote.remotePath);
                        String localPath = emojiDir + localName;
                        // A file already on disk is reused without being downloaded again.
                        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                            EmojiItem item = new EmojiItem();
                            item.id = remote.id;
                            item.property = remote.property;
                            item.localPath = emojiDir + localName;
                            emojis.add(item);
                        } else {
                            int ret = ServerRequest.syncDownload(remote.remotePath, emojiDir, localName);
                            // Only a return of 0 counts as success. Any other result leaves the
                            // emoji out of this run's list and therefore out of the rewritten
                            // cache.
                            if (ret == 0) {
                                EmojiItem item = new EmojiItem();
                                item.id = remote.id;
                                item.property = remote.property;
                                item.localPath = emojiDir + localName;
                                emojis.add(item);
                            }
                        }
                    }

                    // Overwrites the cache with only the emojis whose files are now present
                    // locally.
                    cacheEmojis(emojis);
                }
                //读取缓存
                emojis = readCachedEmojis();
                return emojis;
            }
        };
        FutureTask<List<EmojiItem>> task = new FutureTask<List<EmojiItem>>(loadTask) {
            @Override
            protected void done() {
                // Locking is needed because done runs on the executor thread while loadEmojis may
                // add a task from another thread.
                synchronized (EmojiManager.this) {
                    pendingTasks.remove(this);
                }
                try {
                    // If the task failed, emojis keeps its previous value.
                    emojis = get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        pendingTasks.add(task);
        AppExecutors2.getNetworkExecutor().execute(task);
    }

    public List<EmojiItem> getEmojis() {
        return emojis;
    }

    private List<EmojiItem> readCachedEmojis() {
        // Uses the same key and the same field names that cacheEmojis writes.
        String content = PrefsUtil.getString(context, "emoji_list_prefs");
        List<EmojiItem> ret = new ArrayList<>();
        try {
            // Malformed content ends the loop with whatever items were parsed before the error.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                EmojiItem item = new EmojiItem();
                // Missing fields default to 0 for the numbers and an empty string for localPath.
                item.id = object.optInt("id");
                item.property = object.optInt("property");
                item.localPath = object.optString("localPath");
                ret.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void cacheEmojis(List<EmojiItem> emojis) {
        JSONArray array = new JSONArray();
        for (EmojiItem item : emojis) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", item.id);
                object.put("property", item.property);
                object.put("localPath", item.localPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        // Stored as a JSON array of objects with the fields id, property and localPath.
        PrefsUtil.putString(context, "emoji_list_prefs", array.toString());
    }

    public static class EmojiRemoteItem {
        public int property;
        public int id;
        public String remotePath;

        @Override
        public int hashCode() {
            // The hash is the server id alone.
            return id;
        }
    }

    public static class EmojiItem {
        public int property;
        public int id;
        public String localPath;
    }
}

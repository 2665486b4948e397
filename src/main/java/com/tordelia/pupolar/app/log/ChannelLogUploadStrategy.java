/*
 * Sends only two event names to the channel record endpoint, each as a single-item JSON batch. An
 * event whose upload fails is kept in a static in-memory list. uploadMemoryCache resends a
 * snapshot of that list and removes the snapshot's entries on success. saveMemoryCacheToLocal
 * appends the list to a cache file, one entry per line, and clears those entries from memory.
 * uploadLocalCache reads that file on the disk executor and sends every line as one batch; on
 * success, the same number of lines is deleted from the front of the file. Both synchronized
 * methods lock the instance, so a file append and a line removal on the same instance never
 * overlap.
 */
package com.tordelia.pupolar.app.log;

import android.os.Bundle;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.entity.ChannelRecordRequest;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleJsonUtil;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 渠道使用的日志上传策略
 */
public class ChannelLogUploadStrategy implements LogUploadStrategy {
    private static final String Tag = "ChannelLogUploadStrateg";

    /**
     * Only events named here are processed; logEvent returns for any other event without uploading
     * or caching it.
     */
    private static final List<String> eventFilterList = new ArrayList<>();
    static {
        eventFilterList.add("base_event");
        eventFilterList.add("new_user_register");
    }
    /**
     * This list is static and synchronized, so every instance and every thread touching it shares
     * one list: response callbacks, the manager's main-thread ticks and the disk executor.
     */
    private static final List<String> memoryCacheList = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void logEvent(String event, Bundle params) {
        if (!eventFilterList.contains(event)) {
            return;
        }
        Logger2.debug(Tag, "logEvent mEventFilterList.contains : " + event);

        // Failures cache this same JSON string, so a retry sends exactly the original content.
        final String logContent = BundleJsonUtil.buildEventJson(event, params);

        final ChannelRecordRequest request = new ChannelRecordRequest();
        List<String> content = new ArrayList<>();
        content.add(logContent);
        request.setContent(content);
        ApiClient.uploadChannelRecord(request, new ResponseListener() {
            @Override
            public void onResponse(int errCode, Object object) {
                Logger2.info(Tag, "logEvent onSuccess errcode = " + errCode + " object = " + object);
            }

            @Override
            public void onError(int errCode, Object object) {
                Logger2.info(Tag, "logEvent onFailed errcode = " + errCode + " object = " + object);
                // Only failed events reach the memory cache; a successful event is not kept
                // anywhere.
                memoryCacheList.add(logContent);
            }
        });
    }

    @Override
    public void uploadMemoryCache() {
        // The upload works on a snapshot, so entries added while the request is in flight stay for
        // the next tick. Note that removeAll on success drops every list entry equal to a snapshot
        // entry.
        List<String> memoryCaches = new ArrayList<>();
        memoryCaches.addAll(memoryCacheList);
        if (memoryCaches.isEmpty()) {
            Logger2.debug(Tag, "memoryCacheUpload memoryCaches.isEmpty");
            return;
        }

        // 上传
        final List<String> finalMemoryCache = memoryCaches;
        ChannelRecordRequest request = new ChannelRecordRequest();
        request.setContent(finalMemoryCache);
        ApiClient.uploadChannelRecord(request, new ResponseListener() {
            @Override
            public void onResponse(int errCode, Object object) {
                Logger2.info(Tag, "memoryCacheUpload onSuccess errcode = " + errCode + " object = " + object);
                // On error nothing is removed, so the snapshot's entries are retried on the next
                // call.
                memoryCacheList.removeAll(finalMemoryCache);
            }

            @Override
            public void onError(int errCode, Object object) {
                Logger2.info(Tag, "memoryCacheUpload onFailed errcode = " + errCode + " object = " + object);
            }
        });
    }

    @Override
    public void uploadLocalCache() {
        // 检查本地缓存
        File cacheDir = AppContext.application.getCacheDir();
        // This file name must match the one used in saveMemoryCacheToLocal, or cached lines are
        // never read back.
        final File cacheFile = new File(cacheDir, "channel_log_selfServerLogCache.txt");
        if (!cacheFile.exists()) {
            Logger2.debug(Tag, "localCacheUpload !cacheFile.exists()");
            return;
        }

        // 读取本地日志并上传
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<String> localCache = new ArrayList<>();
                FileReader fileReader = null;
                BufferedReader bufferedReader = null;
                try {
                    fileReader = new FileReader(cacheFile);
                    bufferedReader = new BufferedReader(fileReader);
                    String line;
                    // Each line is one entry written by saveMemoryCacheToLocal. If the file is
                    // empty, nothing is sent.
                    while ((line = bufferedReader.readLine()) != null) { // read a line
                        localCache.add(line);
                    }
                    if (!localCache.isEmpty()) {
                        // 上传
                        sendCachedLogs(localCache, cacheFile);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtil.closeQuietly(fileReader);
                    FileUtil.closeQuietly(bufferedReader);
                }
            }
        });
    }

    private void sendCachedLogs(List<String> localCache, final File cacheFile) {
        // The line count is captured now. Lines appended later sit after these, so removing the
        // first sentCount lines drops only what was sent. For example, if 5 lines are sent and 2
        // more are appended meanwhile, the first 5 are removed and 2 remain.
        final int sentCount = localCache.size();
        final ChannelRecordRequest request = new ChannelRecordRequest();
        request.setContent(localCache);
        ApiClient.uploadChannelRecord(request, new ResponseListener() {
            @Override
            public void onResponse(int errCode, Object object) {
                Logger2.info(Tag, "localCacheUpload onSuccess errcode = " + errCode + " object = " + object);
                // The sent lines are removed only after the whole batch is accepted. On error they
                // stay and are sent again on the next call.
                AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        removeSentLines(cacheFile, sentCount);
                    }
                });
            }

            @Override
            public void onError(int errCode, Object object) {
                Logger2.info(Tag, "localCacheUpload onFailed errcode = " + errCode + " object = " + object);
            }
        });
    }

    /**
     * This method shares the instance lock with saveMemoryCacheToLocal, so removing lines and
     * appending new ones run one at a time.
     */
    private synchronized void removeSentLines(File cacheFile, int sentCount) {
        FileUtil.removeFirstLines(cacheFile, sentCount);
    }

    /**
     * synchronized keeps a save from appending while removeSentLines rewrites the file.
     */
    @Override
    public synchronized void saveMemoryCacheToLocal() {
        Logger2.debug(Tag, "saveMemoryCache2Local");
        if (memoryCacheList.isEmpty()) {
            Logger2.debug(Tag, "saveMemoryCache2Local mMemoryCacheList.isEmpty");
            return;
        }

        // Writes from a snapshot so the entries later removed are exactly the ones written.
        List<String> memoryCaches = new ArrayList<>();
        memoryCaches.addAll(memoryCacheList);

        File cacheDir = AppContext.application.getCacheDir();
        final File cacheFile = new File(cacheDir, "channel_log_selfServerLogCache.txt");
        Logger2.info(Tag, "cacheFile path = " + cacheFile.getAbsolutePath());
        // 最大取100KB作为缓存
        long maxCacheSize = 100L * 1024;
        // A file larger than 102400 bytes is deleted whole before the append. Older unsent lines
        // are lost, and the file restarts with only the current entries.
        if (cacheFile.length() > maxCacheSize) {
            cacheFile.delete();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // The writer opens in append mode, so entries already in the file are kept.
            fileWriter = new FileWriter(cacheFile, true);
            bufferedWriter = new BufferedWriter(fileWriter);

            for (String cache : memoryCaches) {
                bufferedWriter.write(cache);
                //换行
                bufferedWriter.write("\t\n");
            }
            bufferedWriter.flush();
            fileWriter.flush();
            // Entries leave memory only after both flushes succeed; an IOException leaves them in
            // the list for a later upload or save.
            memoryCacheList.removeAll(memoryCaches);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(fileWriter);
            FileUtil.closeQuietly(bufferedWriter);
        }
    }
}

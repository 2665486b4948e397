/*
 * A lazily created singleton fans each event out to the important strategy and the channel
 * strategy, and drives their retries from a main-looper Handler. Creating it schedules the first
 * memory retry at 60 seconds and a single file-cache upload at 30 seconds. Each memory retry
 * reschedules itself, so retries repeat every minute while enabled. saveAllMemoryCachesToLocal
 * writes both memory caches to files on the disk executor and cancels every pending tick.
 */
package com.tordelia.pupolar.app.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;

/**
 * 事件自定义上传管理类。事件先直接上传，上传失败的事件进入内存缓存；每隔1分钟重试上传内存缓存，
 * 创建30秒后上传一次本地缓存；调用saveAllMemoryCachesToLocal时将内存缓存保存到本地。
 */

public class SelfServerLogManager {
    private static final String Tag = "SelfServerLogManager";

    private static SelfServerLogManager instance;

    /**
     * This flag is checked by logEvent and by both tick handlers. A tick that finds it false
     * returns without rescheduling, so the minute loop ends, and setEventEnabled(true) does not
     * schedule a new tick.
     */
    private boolean enabled = true;

    /**
     * This Handler runs on the main thread. Message 10001 triggers the memory retry and 10002
     * triggers the one-time file-cache upload.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    handleMemoryCacheUpload();
                    break;
                case 10002:
                    handleLocalCacheUpload();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private LogUploadStrategy importantLogStrategy = new ImportantLogUploadStrategy();
    private LogUploadStrategy channelLogStrategy = new ChannelLogUploadStrategy();

    private SelfServerLogManager() {
        // 1分钟发送倒计时
        handler.sendEmptyMessageDelayed(10001, 1 * 60 * 1000);
        // 0.5分钟发送倒计时
        handler.sendEmptyMessageDelayed(10002, 30 * 1000);
    }

    /**
     * The instance is created under the class lock, and the first call starts both timers.
     */
    public static synchronized SelfServerLogManager getInstance() {
        if (instance == null) {
            instance = new SelfServerLogManager();
        }
        return instance;
    }

    public synchronized void setEventEnabled(boolean enabled) {
        Log.d(Tag, "setEventEnable : " + enabled);
        this.enabled = enabled;
    }

    /**
     * The same event goes to both strategies, and each applies its own name filter; an event such
     * as new_user_register passes both.
     */
    public synchronized void logEvent(String event, Bundle params) {
        Logger2.debug(Tag, "logEvent event = " + event);
        if (!enabled) {
            Logger2.debug(Tag, "logEvent !mIsOpen");
            return;
        }

        importantLogStrategy.logEvent(event, params);
        channelLogStrategy.logEvent(event, params);
    }

    /**
     * 上传内存缓存日志
     */
    private synchronized void handleMemoryCacheUpload() {
        Logger2.debug(Tag, "memoryCacheUpload");
        if (!enabled) {
            Logger2.debug(Tag, "memoryCacheUpload !mIsOpen");
            return;
        }
        // 形成循环，一直保持1分钟的tick走
        handler.sendEmptyMessageDelayed(10001, 1 * 60 * 1000);

        importantLogStrategy.uploadMemoryCache();
        channelLogStrategy.uploadMemoryCache();
    }

    /**
     * 上传本地缓存
     */
    private synchronized void handleLocalCacheUpload() {
        Logger2.debug(Tag, "localCacheUpload");
        if (!enabled) {
            Logger2.debug(Tag, "localCacheUpload !mIsOpen");
            return;
        }

        importantLogStrategy.uploadLocalCache();
        channelLogStrategy.uploadLocalCache();
    }

    /**
     * Saving runs asynchronously on the disk executor, while pending ticks are removed right away
     * on the calling thread. After this call no further retry fires for this instance.
     */
    public void saveAllMemoryCachesToLocal() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                importantLogStrategy.saveMemoryCacheToLocal();
                channelLogStrategy.saveMemoryCacheToLocal();
            }
        });

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

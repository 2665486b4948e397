/*
 * Hands out three lazily created, process-wide executors: a bounded pool for disk work, a pool
 * that grows without limit for network work, and one that runs tasks on the Android main thread.
 * Each long-named getter is synchronized and builds its executor on the first call only, then
 * returns the same instance; the short-named getters just delegate. Both thread pools let even
 * core threads die after 15 idle seconds, so they can shrink to zero threads.
 */
package com.tordelia.pupolar.app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用的线程池：磁盘IO，网络IO，主线程
 */
public class AppExecutors2 {

    private static Executor diskIoExecutor;

    private static AtomicBoolean diskIoInitialized = new AtomicBoolean(false);

    private static Executor networkExecutor = null;

    private static AtomicBoolean networkInitialized = new AtomicBoolean(false);

    private static MainThreadExecutor mainThreadExecutor;

    /**
     * Cores * 2 + 1
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * With 8 cores this is 17 threads; with 2 cores, 5.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;

    /**
     * Cores - 1, kept between 2 and 4 threads
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    public static synchronized Executor getDiskIoExecutor() {
        // compareAndSet flips the flag only once, so only the first call builds the pool.
        if (diskIoInitialized.compareAndSet(false, true)) {
            // Tasks beyond the core threads wait in the 64-slot queue; extra threads up to
            // maxPoolSize start only when that queue is full, and beyond that the default policy
            // throws RejectedExecutionException. Core size: 8 cores gives min(7, 4) = 4; 2 cores
            // gives min(1, 4) = 1, raised to 2.
            diskIoExecutor = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    15L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(64),
                    new ThreadFactory() {
                        private final AtomicInteger counter = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable runnable) {
                            // The counter starts at 1, so threads are named "Disk IO #1", "Disk IO
                            // #2" and so on.
                            return new Thread(runnable, "Disk IO #" + counter.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) diskIoExecutor).allowCoreThreadTimeOut(true);
        }
        if (diskIoExecutor != null) {
            Logger2.debug("AppExecutors", diskIoExecutor.toString());
        }
        return diskIoExecutor;
    }

    public static synchronized Executor getNetworkExecutor() {
        if (networkInitialized.compareAndSet(false, true)) {
            // A SynchronousQueue holds no tasks, so every task that finds no idle thread gets a
            // new one, and the Integer.MAX_VALUE ceiling means no task is rejected for pool size.
            networkExecutor = new ThreadPoolExecutor(
                    corePoolSize,
                    Integer.MAX_VALUE,
                    15L,
                    TimeUnit.SECONDS,
                    new SynchronousQueue<>(),
                    new ThreadFactory() {
                        private final AtomicInteger counter = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "NetWork IO #" + counter.getAndIncrement());
                        }
                    }
            );
            ((ThreadPoolExecutor) networkExecutor).allowCoreThreadTimeOut(true);
        }
        if (networkExecutor != null) {
            Logger2.debug("AppExecutors", networkExecutor.toString());
        }
        return networkExecutor;
    }

    public static synchronized MainThreadExecutor getMainThreadExecutor() {
        if (mainThreadExecutor == null) {
            mainThreadExecutor = new MainThreadExecutor();
        }
        return mainThreadExecutor;
    }

    /**
     * The same executors under the short names some callers use.
     */
    public static Executor getDiskIO() {
        return getDiskIoExecutor();
    }

    public static Executor getNetworkIO() {
        return getNetworkExecutor();
    }

    public static MainThreadExecutor getMainThread() {
        return getMainThreadExecutor();
    }

    public static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable com) {
            // On the main thread the task runs before execute returns; from any other thread it is
            // queued on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                com.run();
            } else {
                handler.post(com);
            }
        }

        /**
         * Always posts, even when called on the main thread; the delay is in milliseconds.
         */
        public void executeDelayed(Runnable r, int delay) {
            handler.postDelayed(r, delay);
        }

        /**
         * Same as executeDelayed.
         */
        public void postDelayed(Runnable r, int delay) {
            executeDelayed(r, delay);
        }
    }
}

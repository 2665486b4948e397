/*
 * Pairs a network executor with a main-thread executor. The no-argument constructor shares one
 * static three-thread pool across every instance and sends main-thread work through a Handler on
 * the main Looper, while the two-argument constructor accepts any executors.
 */
package com.qk.scratch.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The two threads the data layer uses: a small pool for network calls and the main thread for
 * results.
 */
public class AppExecutors {

    /**
     * Static, so every default-built instance runs network work on the same three threads; beyond
     * three running tasks, the rest queue.
     */
    private static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(3);

    private final Executor mNetworkIO;
    private final Executor mMainThread;

    public AppExecutors() {
        this(NETWORK_IO, new MainThreadExecutor());
    }

    public AppExecutors(Executor networkIO, Executor mainThread) {
        mNetworkIO = networkIO;
        mMainThread = mainThread;
    }

    public Executor networkIO() {
        return mNetworkIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            // post queues the command on the main looper, so it runs later even when execute is
            // called on the main thread.
            mainThreadHandler.post(command);
        }
    }
}

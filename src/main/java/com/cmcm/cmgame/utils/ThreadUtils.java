/*
 * Runs tasks at once or after a delay on a shared pool of four daemon threads. Each task passes
 * through wrap, which tags the thread name with the task's name while the task runs.
 */
package com.cmcm.cmgame.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work of the SDK. Each task runs on a pooled thread named after the task.
 */
public class ThreadUtils {

    /**
     * Daemon threads never keep the process alive; the counter names them cmgamesdk-1, cmgamesdk-2
     * and so on.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cmgamesdk-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(ThreadTask task) {
        executor.execute(wrap(task));
    }

    public static void runDelayed(ThreadTask task, long delayMillis) {
        executor.schedule(wrap(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    private static Runnable wrap(final ThreadTask task) {
        return new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String oldName = current.getName();
                // Thread cmgamesdk-2 running a task named "load" shows as "cmgamesdk-2-load";
                // finally restores the old name even if the task throws, so later tasks on this
                // pooled thread don't carry the name.
                current.setName(oldName + "-" + task.getName());
                try {
                    task.run();
                } finally {
                    current.setName(oldName);
                }
            }
        };
    }

    public static abstract class ThreadTask implements Runnable {
        public abstract String getName();
    }
}

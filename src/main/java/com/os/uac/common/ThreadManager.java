/*
 * Creates the shared scheduler on the first request, using double-checked locking so that
 * concurrent first callers all get the same instance.
 */
package com.os.uac.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Background threads of the account centre.
 */
public class ThreadManager {

    /**
     * volatile lets the unlocked first check see a fully built executor that another thread
     * published.
     */
    private static volatile ScheduledExecutorService sTokenScheduler;

    /**
     * One daemon thread for the periodic token refresh.
     */
    public static ScheduledExecutorService getTokenScheduler() {
        if (sTokenScheduler == null) {
            synchronized (ThreadManager.class) {
                if (sTokenScheduler == null) {
                    sTokenScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "uac-token");
                            // A daemon thread doesn't keep the process from ending while refreshes
                            // are still scheduled.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return sTokenScheduler;
    }
}

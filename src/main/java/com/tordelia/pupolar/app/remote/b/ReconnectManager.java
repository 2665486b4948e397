/*
 * A failed try raises failedTimes and schedules a retry, and a successful callback resets the
 * count. A drop with an exception schedules a retry at the current count without raising it.
 * Retries run one at a time on a single daemon thread, which does not keep the process alive.
 */
package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.util.Logger2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Reconnects after a connection drops or fails by itself. A requested disconnect (no exception)
 * is left alone. The delay grows with each failed try and starts again after a success.
 */
public class ReconnectManager extends com.g.a.b.a.b.a.a.a_2 {

    private static final long BASE_DELAY_MS = 2000L;
    private static final long MAX_DELAY_MS = 60000L;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SocketReconnect");
            t.setDaemon(true);
            return t;
        }
    });
    private int failedTimes = 0;

    @Override
    public void a(com.g.a.b.a.b.a.a_2 info, String action) {
        failedTimes = 0;
    }

    @Override
    public void b(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
        failedTimes++;
        scheduleReconnect();
    }

    @Override
    public void a(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
        if (e != null) {
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        // The inherited manager is captured now: if it is null nothing is scheduled, and if it is
        // replaced before the delay ends the task does nothing.
        final com.g.a.b.a.b.a.c.c_2 target = manager;
        if (target == null) {
            return;
        }
        // The delay doubles per failure and is capped: 0 failures give 2000 ms, 3 give 16000 ms,
        // and 5 or more would give 64000 ms, cut to 60000.
        long delay = Math.min(MAX_DELAY_MS, BASE_DELAY_MS << Math.min(failedTimes, 5));
        Logger2.debug("OkSocketImpl", "reconnect in " + delay + " ms");
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // target.b() is called only while target is still the manager and target.e()
                // returns false.
                if (manager == target && !target.e()) {
                    target.b();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}

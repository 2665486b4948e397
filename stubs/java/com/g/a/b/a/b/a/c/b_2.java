// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Pulse manager: a(pulse) sets the heartbeat packet, a() starts sending it every
// pulse period, c() feeds (the server answered). After the configured number of unfed pulses the
// connection is treated as dead.
package com.g.a.b.a.b.a.c;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class b_2 {

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OkSocket-pulse");
            t.setDaemon(true);
            return t;
        }
    });

    private final c_2 manager;
    private volatile com.g.a.a.b.a.b_2 pulse;
    private final AtomicInteger lost = new AtomicInteger();
    private ScheduledFuture<?> task;

    b_2(c_2 manager) {
        this.manager = manager;
    }

    public b_2 a(com.g.a.a.b.a.b_2 pulse) {
        this.pulse = pulse;
        return this;
    }

    /** Starts (or restarts) pulsing. */
    public synchronized void a() {
        b();
        lost.set(0);
        long period = Math.max(1L, manager.g().f());
        task = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                beat();
            }
        }, 0L, period, TimeUnit.MILLISECONDS);
    }

    /** Stops pulsing. */
    public synchronized void b() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }

    /** The server answered a pulse. */
    public void c() {
        lost.set(0);
    }

    public int d() {
        return lost.get();
    }

    private void beat() {
        if (!manager.e()) {
            b();
            return;
        }
        if (lost.getAndIncrement() >= manager.g().d()) {
            Socket s = manager.socket();
            b();
            if (s != null) {
                manager.lost(s, new IOException("pulse lost"));
            }
            return;
        }
        com.g.a.a.b.a.b_2 p = pulse;
        if (p != null) {
            manager.b(p);
        }
    }
}

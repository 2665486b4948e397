package com.tordelia.pupolar.app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread. The listener hears every tick (the seconds left) and the end;
 * setListener and start both (re)start the countdown, stop and cancel end it silently.
 */
public class CountdownTimer {
    private static final int DEFAULT_INTERVAL_SECONDS = 1;
    private static final int DEFAULT_TOTAL_SECONDS = 60;

    /**
     * Callers implement the form they need: onTick/onTimeUpdate for each tick,
     * onFinish/onTimeOver/onTimeout at the end.
     */
    public interface CountdownListener {
        default void onTick(int secondsLeft) {
        }

        default void onTimeUpdate(int secondsLeft) {
        }

        default void onFinish() {
        }

        default void onTimeOver() {
        }

        default void onTimeout() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int intervalSeconds;
    private final int totalSeconds;
    private CountdownListener listener;
    private int secondsLeft;
    private long startTime;
    private long stopTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            secondsLeft -= intervalSeconds;
            if (secondsLeft <= 0) {
                secondsLeft = 0;
                running = false;
                stopTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onFinish();
                    listener.onTimeOver();
                    listener.onTimeout();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(secondsLeft);
                listener.onTimeUpdate(secondsLeft);
            }
            handler.postDelayed(this, intervalSeconds * 1000L);
        }
    };

    public CountdownTimer() {
        this(DEFAULT_INTERVAL_SECONDS, DEFAULT_TOTAL_SECONDS);
    }

    public CountdownTimer(int intervalSeconds) {
        this(intervalSeconds, DEFAULT_TOTAL_SECONDS);
    }

    public CountdownTimer(int intervalSeconds, int totalSeconds) {
        this.intervalSeconds = Math.max(1, intervalSeconds);
        this.totalSeconds = totalSeconds;
    }

    public void setListener(CountdownListener listener) {
        start(listener, 0L);
    }

    public void start(CountdownListener listener) {
        start(listener, 0L);
    }

    /**
     * Starts over after delayMillis; the first tick follows one interval later.
     */
    public void start(CountdownListener listener, long delayMillis) {
        handler.removeCallbacks(tick);
        this.listener = listener;
        this.secondsLeft = totalSeconds;
        this.running = true;
        this.startTime = SystemClock.elapsedRealtime() + delayMillis;
        this.stopTime = 0;
        handler.postDelayed(tick, delayMillis + intervalSeconds * 1000L);
    }

    public void stop() {
        if (running) {
            stopTime = SystemClock.elapsedRealtime();
        }
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        stop();
    }

    /** Milliseconds from the start to now, or to the stop or end. */
    public long getElapsedTime() {
        if (startTime == 0) {
            return 0;
        }
        long end = running || stopTime == 0 ? SystemClock.elapsedRealtime() : stopTime;
        return Math.max(0, end - startTime);
    }
}

package com.tordelia.pupolar.app.util;

/**
 * First step of the process start, before AppContext is set up. Nothing needs early work yet; it
 * only records that the start ran.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private long startTime;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void start() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public long getStartTime() {
        return startTime;
    }
}

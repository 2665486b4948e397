// Stand-in for the logging library com.common.logger.log (a bundled library with no public
// source). Static facade: each message at or above the configured level goes to the appender set
// by initLog; before initLog it goes to android.util.Log. A level of -1 turns logging off.
package com.common.logger.log;

public class Log {

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;

    private static volatile Appender sAppender;
    private static volatile int sLevel = VERBOSE;

    private Log() {
    }

    public static void initLog(Appender appender, int level) {
        sAppender = appender;
        sLevel = level;
    }

    /**
     * Like initLog(appender, level), then writes the marker line so one run's lines can be told
     * from the previous run's in a log file.
     */
    public static void initLog(Appender appender, int level, String marker) {
        initLog(appender, level);
        if (marker != null) {
            log(INFO, "Log", marker);
        }
    }

    public static void v(String tag, String msg) {
        log(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (sLevel < 0 || level < sLevel) {
            return;
        }
        Appender appender = sAppender;
        if (appender != null) {
            appender.append(level, tag, msg);
        } else {
            AndroidLogAppender.print(level, tag, msg);
        }
    }
}

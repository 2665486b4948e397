// Stand-in for the logging library com.common.logger.log (a bundled library with no public
// source): writes lines at or above its own level to android.util.Log, prefixed with its name.
package com.common.logger.log;

public class AndroidLogAppender implements Appender {

    private final String mName;
    private int mLogLevel = Log.VERBOSE;

    public AndroidLogAppender(String name) {
        mName = name;
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    @Override
    public void append(int level, String tag, String msg) {
        if (level < mLogLevel) {
            return;
        }
        print(level, tag, "[" + mName + "] " + msg);
    }

    static void print(int level, String tag, String msg) {
        switch (level) {
            case Log.VERBOSE:
                android.util.Log.v(tag, String.valueOf(msg));
                break;
            case Log.DEBUG:
                android.util.Log.d(tag, String.valueOf(msg));
                break;
            case Log.INFO:
                android.util.Log.i(tag, String.valueOf(msg));
                break;
            case Log.WARN:
                android.util.Log.w(tag, String.valueOf(msg));
                break;
            default:
                android.util.Log.e(tag, String.valueOf(msg));
                break;
        }
    }
}

// Stand-in for the logging library com.common.logger.log (a bundled library with no public
// source): appends lines to <dir>/<name>.log. When the file passes the size limit it is moved to
// <name>.log.1 (replacing the older one) and a new file is started.
package com.common.logger.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileAppender implements Appender {

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};

    private final File mFile;
    private long mMaxFileSize = 5L * 1024 * 1024;
    /**
     * true: each line also carries the writing thread's name (used for the private-storage log).
     */
    private boolean mLogContentType;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileAppender(String dir, String name) {
        mFile = new File(dir, name + ".log");
    }

    public void setLogContentType(boolean withThread) {
        mLogContentType = withThread;
    }

    public void setMaxFileSize(long maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    @Override
    public synchronized void append(int level, String tag, String msg) {
        StringBuilder line = new StringBuilder();
        line.append(mFormat.format(new Date())).append(' ')
                .append(level >= 0 && level < LEVELS.length ? LEVELS[level] : "E").append('/')
                .append(tag);
        if (mLogContentType) {
            line.append(" [").append(Thread.currentThread().getName()).append(']');
        }
        line.append(": ").append(msg).append('\n');
        Writer writer = null;
        try {
            File parent = mFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (mFile.length() > mMaxFileSize) {
                File old = new File(mFile.getPath() + ".1");
                old.delete();
                mFile.renameTo(old);
            }
            writer = new OutputStreamWriter(new FileOutputStream(mFile, true), "UTF-8");
            writer.write(line.toString());
        } catch (IOException e) {
            // a log line that cannot be written is dropped
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}

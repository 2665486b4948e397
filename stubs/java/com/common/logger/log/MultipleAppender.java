// Stand-in for the logging library com.common.logger.log (a bundled library with no public
// source): hands each line to every added appender in turn.
package com.common.logger.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultipleAppender implements Appender {

    private final List<Appender> mAppenders = new CopyOnWriteArrayList<>();

    public MultipleAppender() {
    }

    public void addAppender(Appender appender) {
        if (appender != null) {
            mAppenders.add(appender);
        }
    }

    @Override
    public void append(int level, String tag, String msg) {
        for (Appender appender : mAppenders) {
            appender.append(level, tag, msg);
        }
    }
}

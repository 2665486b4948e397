// Stand-in for the logging library com.common.logger.log (a bundled library with no public
// source): the sink that Log writes each line to.
package com.common.logger.log;

public interface Appender {

    void append(int level, String tag, String msg);
}

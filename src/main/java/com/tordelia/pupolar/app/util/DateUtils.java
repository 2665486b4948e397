/*
 * Date helpers on epoch milliseconds: whole calendar days between two instants in the default time
 * zone, and the current time as a UTC string.
 */
package com.tordelia.pupolar.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * 计算两个天数差
     *
     * @param date0 时间毫秒
     * @param date1 时间毫秒
     */
    public static final long daysBetween(long date0, long date1) {
        // Truncating both to their day first makes 23:59 and 00:01 of the next day count as 1 day,
        // not 0.
        date0 = startOfDay(date0);
        date1 = startOfDay(date1);

        // XOR swap that puts the larger value in date0, so the result is never negative.
        if (date0 < date1) {
            date0 ^= date1;
            date1 ^= date0;
            date0 ^= date1;
        }

        return (date0 - date1)
                / (24L * 60L * 60L * 1000L);
    }

    public static long startOfDay(long time) {
        // Uses only the raw offset, ignoring daylight saving; with +8 h, 57,600,000 becomes
        // 86,400,000, a whole day, so it lands on the next local day.
        time += TimeZone.getDefault().getRawOffset();
        return time - time % (24L * 60L * 60L * 1000L);
    }

    public static String nowUtcString() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }
}

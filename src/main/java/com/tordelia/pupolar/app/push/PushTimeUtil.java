/*
 * Converts "HH:mm" times into millisecond timestamps on today's date in the default time zone, and
 * formats timestamps as text for logs and events. nextAlarmTime uses parseTimeToday to find the
 * next of several daily times.
 */
package com.tordelia.pupolar.app.push;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushTimeUtil {

    //给几个时间,算出下一个时间点
    public static long nextAlarmTime(String pushTimeExpr) {
        //今天没有更晚的时间点,就让第一个时间过24小时即可
        String[] timeArray = pushTimeExpr.split(",");
        long currentTime = System.currentTimeMillis();

        // Entries are checked in list order, and the first one later than now wins. For
        // "08:30,20:00", 13:00 gives 20:00 today and 21:00 gives 08:30 tomorrow. For
        // "20:00,09:00", 08:00 gives 20:00.
        for (int i = 0; i < timeArray.length; i++) {
            long timeStamp = parseTimeToday(timeArray[i]);
            if (currentTime < timeStamp) {    //第i个时间点还没到,就选第i个时间点
                return timeStamp;
            }
        }

        //第一个时间+一天
        return parseTimeToday(timeArray[0]) + 1000 * 60 * 60 * 24L;
    }

    //不跨天的将时间转成时间戳
    public static long parseTimeToday(String timeExpr) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = simpleDateFormat.format(date);
        String todayTimeExpr = todayDate + " " + timeExpr;
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date todayDate2 = date;
        try {
            // An entry that fails to parse leaves todayDate2 as the current moment.
            todayDate2 = simpleDateFormat1.parse(todayTimeExpr);
        } catch (ParseException e) {
        }
        return todayDate2.getTime();
    }

    public static String currentDateTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(date);
    }


    public static String formatTime(long timeStamp) {
        return (String) DateFormat.format("yyyy-MM-dd kk:mm", timeStamp);
    }
}

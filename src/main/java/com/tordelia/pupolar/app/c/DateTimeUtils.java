/*
 * Formats timestamps for display using the order, separator and 24-hour flag cached by
 * DateTimeFormatManager, and computes day boundaries from its static raw zone offset.
 * formatTimestamp is the entry point. It builds a full date, a short date or just the time of day
 * from formatDatePattern and formatTimeOfDay, which in turn uses formatTime or formatClock.
 */
package com.tordelia.pupolar.app.c;

import android.content.Context;

import java.util.Calendar;

public class DateTimeUtils
{

    /**
     * With base 10, values 0 to 9 gain a leading zero: 7 gives "07" and 12 stays "12".
     */
    private static String padTwoDigits(int val, int base)
    {
        StringBuilder builder = new StringBuilder();
        if (val < base)
        {
            builder.append(0);
            builder.append(val);
        }
        else
        {
            builder.append(val);
        }
        return builder.toString();
    }

    /**
     * Each letter of the order code emits one field, and a separator follows every character but
     * the last; any letter other than Y, M or D emits nothing but still gets a separator. A
     * separator of char 0 becomes '/'. Example: "MD" with MONTH 2, which is zero-based, and day 5
     * gives "03/05".
     */
    public static String formatDatePattern(String datePattern, char separator, Calendar calendar)
    {
        if (separator == 0)
            separator = '/';
        StringBuilder builder = new StringBuilder();
        int len = datePattern.length();
        for (int i = 0; i < len; i++)
        {
            char c = datePattern.charAt(i);
            switch (c)
            {
                case 'Y':
                    builder.append(calendar.get(Calendar.YEAR));
                    break;
                case 'M':
                    builder.append(padTwoDigits(calendar.get(Calendar.MONTH) + 1, 10));
                    break;
                case 'D':
                    builder.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH), 10));
                    break;
            }
            if (i < len - 1)
                builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * Always 24-hour with padded fields, e.g. 9:05 gives "09:05".
     */
    public static String formatTime(Calendar calendar)
    {
        String hour = padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY), 10);
        String minute = padTwoDigits(calendar.get(Calendar.MINUTE), 10);
        return hour + ":" + minute;
    }


    /**
     * Hours from 13 up are replaced by the 12-hour HOUR value, and hour 0 in AM becomes 12. So
     * 00:30 gives "12:30" with AM, 12:10 stays "12:10" with PM, and 15:07 gives "03:07" with PM.
     * Seconds are appended only when timeOnly is true. Returns Calendar.AM or Calendar.PM for the
     * caller's suffix.
     */
    public static int formatClock(Calendar calendar, StringBuilder time, boolean timeOnly)
    {
        int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
        int hour12 = calendar.get(Calendar.HOUR);
        if (hour24 >= 13)
            hour24 = hour12;
        int amPm = calendar.get(Calendar.AM_PM);
        int hour = hour24;
        if (amPm == Calendar.AM && hour == 0)
            hour = 12;
        time.append(padTwoDigits(hour, 10)).append(':')
                .append(padTwoDigits(calendar.get(Calendar.MINUTE), 10));
        if (timeOnly)
            time.append(':')
                    .append(padTwoDigits(calendar.get(Calendar.SECOND), 10));
        return amPm;
    }

    private static Calendar createCalendar(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    /**
     * Shifts the UTC millis by the raw offset, then truncates to a whole multiple of 86400000 ms.
     * The result is local midnight on the shifted scale rather than a real instant, which is fine
     * for daysBetween because both sides are shifted equally.
     */
    public static long startOfDay(long time)
    {
        time = time + DateTimeFormatManager.getRawOffset2();
        int mod = (int) (time % 86400000L);
        return time - mod;
    }

    /**
     * The XOR swap makes start1 the later boundary, so the result is never negative. Example:
     * 23:00 and 01:00 on the next local day give boundaries one day apart, so the result is 1.
     */
    public static long daysBetween(long date1, long date2)
    {
        long start1 = startOfDay(date1);
        long start2 = startOfDay(date2);
        if (start1 < start2)
        {//swap
            start1 = start1 ^ start2;
            start2 = start1 ^ start2;
            start1 = start1 ^ start2;
        }
        long gap = start1 - start2;
        return gap / 86400000L;
    }

    /**
     * A timestamp before currentTime gives a full date and time. Otherwise a different calendar
     * year gives a full date, plus the time in long form. A zero day gap gives the time alone;
     * since daysBetween is never negative, <= 0 means the same local day. Any other case gives the
     * short date from getShortDateOrder, plus the time in long form.
     */
    public static String formatTimestamp(Context context, long timestamp, long currentTime, boolean longFormat)
    {
        DateTimeFormatManager dateTimeFormatManager = DateTimeFormatManager.getInstance(context);
        String datePattern = dateTimeFormatManager.getDatePattern();
        char separator = dateTimeFormatManager.getSeparator();
        Calendar currentCal = createCalendar(currentTime);
        long diff = timestamp - currentTime;
        if (diff < 0)
        {
            return formatDatePattern(datePattern, separator, currentCal) + " " + formatTimeOfDay(context, currentCal);
        }

        Calendar stampCal = createCalendar(timestamp);

        if (stampCal.get(Calendar.YEAR) != currentCal.get(Calendar.YEAR))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(formatDatePattern(datePattern, separator, currentCal));
            if (longFormat)
            {
                builder.append(" ");
                builder.append(formatTimeOfDay(context, currentCal));
            }
            return builder.toString();
        }
        if (daysBetween(timestamp, currentTime) <= 0)
        {
            return formatTimeOfDay(context, currentCal);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(formatDatePattern(dateTimeFormatManager.getShortDateOrder(), separator, currentCal));
        if (longFormat)
        {
            builder.append(" ");
            builder.append(formatTimeOfDay(context, currentCal));
        }
        return builder.toString();
    }

    /**
     * The cached 24-hour flag picks "HH:mm"; otherwise formatClock builds the 12-hour text and the
     * returned AM/PM value selects the suffix.
     */
    private static String formatTimeOfDay(Context context, Calendar calendar)
    {
        boolean use24Hour = DateTimeFormatManager.getInstance(context).isUse24Hour();
        if (use24Hour)
        {
            return formatTime(calendar);
        }

        StringBuilder builder = new StringBuilder();
        int amPm = formatClock(calendar, builder, false);
        if (amPm == Calendar.AM)
            return builder.append(" AM").toString();
        return builder.append(" PM").toString();
    }

}

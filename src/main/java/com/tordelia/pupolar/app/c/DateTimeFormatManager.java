/*
 * Keeps one process-wide cached view of the device clock settings: the 24-hour flag, the order of
 * day, month and year, a separator, and the zone's raw offset in a static AtomicLong. The
 * constructor reads the settings once. registerReceiver then subscribes to time, time-zone and
 * locale broadcasts, whose handlers post delayed messages to a main-looper Handler after clearing
 * earlier ones of the same kind. handleMessage applies each message; an update that changes the
 * stored state, and every time-zone message, calls each non-null FormatListener with this manager.
 * DateTimeUtils reads the order, separator, 24-hour flag and raw offset when formatting.
 */
package com.tordelia.pupolar.app.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;

import com.tordelia.pupolar.app.util.CollectionUtils;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 作用： 主要是获取系统日期，时间格式
 */
public class DateTimeFormatManager implements Handler.Callback
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile DateTimeFormatManager instance;
    /**
     * Static so DateTimeUtils.startOfDay can read it without an instance; seeded at class load and
     * refreshed only by the time-zone broadcast handler. getRawOffset excludes daylight-saving
     * shifts.
     */
    private static AtomicLong rawOffsetMillis = new AtomicLong(TimeZone.getDefault()
            .getRawOffset());

    /**
     * Starts false; the constructor's updateTimeFormat(null) sets it from the system setting.
     */
    protected boolean use24Hour;

    DateOrder dateOrder = DateOrder.YYYY_MM_DD;

    /**
     * Starts as char 0; after construction it holds '/', because parseSeparator returns '/' for
     * every pattern.
     */
    char separator;

    /**
     * Walked in order by notifyListeners, which skips null entries.
     */
    List<FormatListener> listeners;

    BroadcastReceiver timeReceiver;

    /**
     * Makes registerReceiver act at most once per instance.
     */
    volatile AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so handleMessage, and every notification it triggers, runs on the
     * main thread whatever thread scheduled the message.
     */
    Handler handler;

    Context context;


    /**
     * Passing null to both update methods makes each one query the system itself. No listener is
     * notified here, and the list is still empty at that point.
     */
    private DateTimeFormatManager(Context context)
    {
        long time = System.currentTimeMillis();
        this.context = context;
        this.timeReceiver = new TimeChangeReceiver();
        listeners = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper(), this);
        updateTimeFormat(null);
        updateDatePattern(null);
        long end = System.currentTimeMillis();
        Logger2.debug("DateTimeFormatManager", "DataTimeManager init " + (end - time) + " ms");
    }

    /**
     * Only the first caller's context is stored; contexts passed on later calls are ignored, and
     * all setting reads and the receiver registration use the stored one.
     */
    public static DateTimeFormatManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (DateTimeFormatManager.class)
            {
                if (instance == null)
                {
                    instance = new DateTimeFormatManager(context);
                }
            }
        }

        return instance;
    }

    public static long getRawOffset2()
    {
        return rawOffsetMillis.get();
    }

    /**
     * compareAndSet lets only the first of several, even concurrent, calls register the receiver.
     */
    public void registerReceiver()
    {
        if (receiverRegistered.compareAndSet(false, true))
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(timeReceiver,intentFilter);
        }
    }

    public boolean isUse24Hour()
    {
        return use24Hour;
    }

    public String getDatePattern()
    {
        return dateOrder.toString();
    }

    public char getSeparator()
    {
        return separator;
    }

    /**
     * Drops the year for short dates: DMY gives "DM", while YMD, MDY and any other value give
     * "MD".
     */
    public String getShortDateOrder()
    {
        if (dateOrder == DateOrder.YYYY_MM_DD)
        {
            return "MD";
        }
        else if (dateOrder == DateOrder.MM_DD_YYYY)
        {
            return "MD";
        }
        else if (dateOrder == DateOrder.DD_MM_YYYY)
        {
            return "DM";
        }
        return "MD";
    }


    /**
     * A null argument means read the system setting. Returns true only when the stored flag
     * actually changed, so callers notify listeners only on real changes.
     */
    boolean updateTimeFormat(Boolean is24Hour)
    {
        boolean use24Hour = is24Hour != null ? is24Hour : DateFormat.is24HourFormat(this.context);
        boolean change = false;
        if (this.use24Hour != use24Hour)
        {
            change = true;
            this.use24Hour = use24Hour;
        }
        return change;
    }

    /**
     * A null pattern is replaced by the system pattern before parsing, so parseDateOrder never
     * receives null from here. The return value tells callers whether to notify.
     */
    boolean updateDatePattern(String datePattern)
    {
        if (datePattern == null)
        {
            datePattern = getSystemDatePattern();
        }
        boolean change = false;
        DateOrder parsed = parseDateOrder(datePattern);
        char parsedSeparator = parseSeparator(datePattern);
        // The order and separator are stored whenever either one differs from the stored value.
        if (dateOrder != parsed || separator != parsedSeparator)
        {
            change = true;
            this.dateOrder = parsed;
            this.separator = parsedSeparator;
        }
        return change;
    }

    char parseSeparator(String datePattern)
    {
        return '/';
    }

    /**
     * Asks the platform for the default locale's best date pattern from the skeleton "yyyyMMdd";
     * parseDateOrder then looks for the y, M and d letters in it.
     */
    String getSystemDatePattern()
    {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMdd");
    }

    /**
     * datePattern must not be null, since the fallback branch calls indexOf on it.
     */
    DateOrder parseDateOrder(String datePattern)
    {

        // Exact, case-insensitive match first; any other pattern is ordered by the positions of
        // its day, month and year fields, falling back to YMD.
        if ("yyyy/MM/dd".equalsIgnoreCase(datePattern))
        {
            return DateOrder.YYYY_MM_DD;
        }
        else if ("dd/MM/yyyy".equalsIgnoreCase(datePattern))
        {
            return DateOrder.DD_MM_YYYY;
        }
        else if ("MM/dd/yyyy".equalsIgnoreCase(datePattern))
        {
            return DateOrder.MM_DD_YYYY;
        }
        else
        { //default
            // Worked cases: "dd.MM.yyyy" gives d=0, m=3, so d<m and the result is DMY; "M/d/y"
            // gives m=0, d=2, y=4, so m<d<y and the result is MDY; "y-MM-dd" gives y=0, m=2, d=5,
            // which fails both tests and yields YMD. A pattern lacking d or M also yields YMD.
            int y = datePattern.indexOf('y');
            int m = datePattern.indexOf('M');
            int d = datePattern.indexOf('d');
            if (d >= 0 && m >= 0 && d < m)
            {
                return DateOrder.DD_MM_YYYY;
            }
            if (d >= 0 && m >= 0 && m < d && y > d)
            {
                return DateOrder.MM_DD_YYYY;
            }
            return DateOrder.YYYY_MM_DD;
        }
    }

    /**
     * Each listener's boolean return is ignored. Calls run on the caller's thread, which is the
     * main thread when they come through the handler.
     */
    private void notifyListeners()
    {
        if (!CollectionUtils.isEmpty(listeners))
        {
            for (FormatListener listener : listeners)
            {
                if (listener != null)
                {
                    listener.onFormatChanged(this);
                }
            }
        }
    }

    /**
     * Notifies without comparing anything, because the new offset was already written to the
     * static field when the broadcast arrived.
     */
    void onTimeZoneChanged()
    {
        notifyListeners();
    }

    /**
     * Both updates run before the test, since combining the calls with || would skip the date
     * update whenever the time format had changed. One notification covers both changes.
     */
    void refreshFormats()
    {
        boolean changed1 = updateTimeFormat(DateFormat.is24HourFormat(this.context));
        boolean changed2 = updateDatePattern(getSystemDatePattern());
        if (changed1 || changed2)
        {
            notifyListeners();
        }
    }

    /**
     * A null use24Hour leaves the state unchanged and notifies no one.
     */
    void applyTimeFormatChange(FormatUpdate update)
    {
        if (update.use24Hour != null)
        {
            boolean changed = updateTimeFormat(update.use24Hour);
            if (changed)
            {
                notifyListeners();
            }
        }

    }

    void applyDatePatternChange(FormatUpdate update)
    {
        if (update.datePattern != null)
        {
            boolean changed = updateDatePattern(update.datePattern);
            if (changed)
            {
                notifyListeners();
            }
        }
    }

    /**
     * Clearing queued format messages first means a burst of broadcasts within 200 ms collapses
     * into one message, and only the latest FormatUpdate is applied.
     */
    void scheduleFormatUpdate(FormatUpdate update)
    {
        handler.removeMessages(Values.MSG_FORMAT_UPDATE);
        Message msg = handler.obtainMessage(Values.MSG_FORMAT_UPDATE,update);
        handler.sendMessageDelayed(msg,200);
    }

    /**
     * Same 200 ms coalescing as scheduleFormatUpdate, with no payload.
     */
    void scheduleTimeZoneUpdate()
    {
        handler.removeMessages(Values.MSG_TIMEZONE_UPDATE);
        Message msg = handler.obtainMessage(Values.MSG_TIMEZONE_UPDATE);
        handler.sendMessageDelayed(msg,200);
    }

    void scheduleLocaleUpdate()
    {
        handler.removeMessages(Values.MSG_LOCALE_UPDATE);
        Message msg = handler.obtainMessage(Values.MSG_LOCALE_UPDATE);
        handler.sendMessageDelayed(msg,200);
    }

    /**
     * toString returns the three-letter code, so getDatePattern yields "YMD", "MDY" or "DMY";
     * DateTimeUtils.formatDatePattern reads that code letter by letter.
     */
    public enum DateOrder
    {
        YYYY_MM_DD("YMD"),
        MM_DD_YYYY("MDY"),
        DD_MM_YYYY("DMY");

        String code;

        private DateOrder(String code)
        {
            this.code = code;
        }

        @Override
        public String toString()
        {
            return code;
        }
    }

    /**
     * notifyListeners ignores the returned boolean.
     */
    public interface FormatListener
    {
        public boolean onFormatChanged(DateTimeFormatManager formatManager);
    }

    /**
     * A null field means that aspect is unchanged; handleTimeSet fills only use24Hour.
     */
    public static class FormatUpdate
    {
        Boolean use24Hour;
        String datePattern;
    }

    class TimeChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
                return;
            String action = intent.getAction();
            Logger2.debug("DateTimeFormatManager", " DateTimeSet " + action);
            if (Intent.ACTION_TIME_CHANGED.equals(action))
            {
                handleTimeSet(intent);
            }
            else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
            {
                handleTimeZoneChanged(intent);
            }
            else if (Intent.ACTION_LOCALE_CHANGED.equals(action))
            {
                handleLocaleChanged(intent);
            }
        }


        void handleTimeSet(Intent intent)
        {
            // Only time-set broadcasts that carry the 24-hour extra are acted on; a plain clock
            // change does nothing here.
            if (intent.hasExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT"))
            {
                Logger2.debug("DateTimeFormatManager", "the system 24hour setting changed");
                try
                {
                    FormatUpdate update = new FormatUpdate();
                    // On Android O and later the extra is read as an int, with 1 meaning 24-hour;
                    // earlier versions read a boolean. Either way a missing value defaults to
                    // 24-hour, and any exception is logged and the update dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        update.use24Hour = intent.getIntExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", 1) == 1;
                    } else {
                        update.use24Hour = intent.getBooleanExtra("android.intent.extra.TIME_PREF_24_HOUR_FORMAT", true);
                    }
                    scheduleFormatUpdate(update);
                } catch (Exception e)
                {
                    Logger2.debug("DateTimeFormatManager", "there is something wrong in time changed action");
                }
            }
        }

        void handleTimeZoneChanged(Intent intent)
        {
            long time1 = System.currentTimeMillis();
            // Written at once, before the delayed notification, so startOfDay uses the new offset
            // as soon as the broadcast has been handled.
            rawOffsetMillis.set(TimeZone.getDefault().getRawOffset());
            long time2 = System.currentTimeMillis();
            Logger2.debug("DateTimeFormatManager", "TimeZone.getDefault().getRawOffset(): " + (time2 - time1));
            logBundle(intent.getExtras());
            scheduleTimeZoneUpdate();
        }

        void handleLocaleChanged(Intent intent)
        {
            scheduleLocaleUpdate();
        }
    }

    /**
     * Only String, Integer, Long and Boolean values are logged; other value types are skipped
     * silently.
     */
    void logBundle(Bundle bundle)
    {
        if (bundle == null)
            return;
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            if (value instanceof String)
            {
                Logger2.debug("DateTimeFormatManager", "key " + key + ": value " + (String) value);
            }
            else if (value instanceof Integer)
            {
                Logger2.debug("DateTimeFormatManager", "key " + key + ": value " + (Integer) value);
            }
            else if (value instanceof Long)
            {
                Logger2.debug("DateTimeFormatManager", "key " + key + ": value " + (Long) value);
            }
            else if (value instanceof Boolean)
            {
                Logger2.debug("DateTimeFormatManager", "key " + key + ": value " + (Boolean) value);
            }
        }
    }

    /**
     * Format and date-pattern messages whose expected field is set return true. Time-zone and
     * locale messages, and updates missing their field, fall through and return false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case Values.MSG_FORMAT_UPDATE:
            {
                FormatUpdate formatUpdate = (FormatUpdate) msg.obj;
                if (formatUpdate.use24Hour != null)
                {
                    applyTimeFormatChange(formatUpdate);
                    return true;
                }
                break;
            }
            case Values.MSG_DATEPATTERN_UPDATE:
            {
                FormatUpdate formatUpdate = (FormatUpdate) msg.obj;
                if (formatUpdate.datePattern != null)
                {
                    applyDatePatternChange(formatUpdate);
                    return true;
                }
                break;
            }
            case Values.MSG_TIMEZONE_UPDATE:
            {
                onTimeZoneChanged();
                break;
            }
            case Values.MSG_LOCALE_UPDATE:
            {
                refreshFormats();
                break;
            }
        }
        return false;
    }

    /**
     * Message codes used as msg.what by the schedule methods and by handleMessage.
     */
    public static interface Values
    {
        int MSG_FORMAT_UPDATE = 1;
        int MSG_DATEPATTERN_UPDATE = 2;
        int MSG_TIMEZONE_UPDATE = 3;
        int MSG_LOCALE_UPDATE = 4;
    }
}

package com.qk.scratch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Time, coin and preference helpers of the scratch module. Times of day travel as "HH:mm" or
 * "HH:mm:ss" text and are compared as seconds since midnight.
 */
public class Utilities {

    private static final String SP_NAME = "qk_scratch";
    private static final String KEY_FREE_COUNT = "free_count";
    private static final String KEY_SHOW_DATE = "show_date";

    private static final int[] PURE_COLORS = {
            0xFFFF8A65, 0xFFFFB74D, 0xFF4DB6AC, 0xFF64B5F6, 0xFF9575CD, 0xFFF06292
    };
    private static final Random RANDOM = new Random();

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The local time of day as "HH:mm:ss".
     */
    public static String getNowTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The server time as "HH:mm:ss". The server may send milliseconds or seconds since the epoch,
     * "yyyy-MM-dd HH:mm:ss", or a time of day; anything else (such as the empty reply of a failed
     * request) gives the local time.
     */
    public static String getNowTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return getNowTime();
        }
        String value = serverTime.trim();
        SimpleDateFormat out = new SimpleDateFormat("HH:mm:ss", Locale.US);
        try {
            if (value.matches("\\d+")) {
                long time = Long.parseLong(value);
                if (time < 100000000000L) {
                    time *= 1000;
                }
                return out.format(new Date(time));
            }
            if (value.matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}(:\\d{2})?")) {
                value = value.substring(value.indexOf(' ') + 1);
            }
            if (value.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
                return LongToStrTime(StrTimeToLong(value));
            }
        } catch (Exception e) {
            CLog.e("Utilities", "getNowTime: " + e);
        }
        return getNowTime();
    }

    /**
     * Seconds since midnight of "HH:mm" or "HH:mm:ss", e.g. "01:30" gives 5400 and "24:00" gives
     * 86400. Text that is no time gives 0.
     */
    public static long StrTimeToLong(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            String[] parts = time.trim().split(":");
            long seconds = Long.parseLong(parts[0].trim()) * 3600;
            if (parts.length > 1) {
                seconds += Long.parseLong(parts[1].trim()) * 60;
            }
            if (parts.length > 2) {
                seconds += Long.parseLong(parts[2].trim());
            }
            return seconds;
        } catch (NumberFormatException e) {
            CLog.e("Utilities", "StrTimeToLong: " + time);
            return 0;
        }
    }

    /**
     * A number of seconds as "HH:mm:ss", e.g. 5400 gives "01:30:00". Negative values give
     * "00:00:00".
     */
    public static String LongToStrTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Coins for display: below 10000 as they are, from 10000 in units of 10000 with up to two
     * decimals, e.g. 12500 gives "1.25万".
     */
    public static String coinCovert(int coin) {
        if (coin < 10000) {
            return String.valueOf(coin);
        }
        BigDecimal value = new BigDecimal(coin).divide(new BigDecimal(10000), 2, RoundingMode.DOWN)
                .stripTrailingZeros();
        return value.toPlainString() + "万";
    }

    /**
     * The money the coins are worth at exRate coins per yuan, with two decimals, e.g. 1200 coins
     * at 10000 give "0.12". A rate of zero or less gives "0.00".
     */
    public static String diamondtoMoney(int coin, float exRate) {
        if (exRate <= 0) {
            return "0.00";
        }
        return new BigDecimal(coin).divide(new BigDecimal(String.valueOf(exRate)), 2, RoundingMode.DOWN)
                .toPlainString();
    }

    public static int getFreeCount(Context context) {
        return sp(context).getInt(KEY_FREE_COUNT, 0);
    }

    public static void updateFreeCount(Context context, int count) {
        sp(context).edit().putInt(KEY_FREE_COUNT, Math.max(0, count)).apply();
    }

    /**
     * A card colour for cards without a background image, picked at random from a fixed set.
     */
    public static int getPureColor(Context context) {
        return PURE_COLORS[RANDOM.nextInt(PURE_COLORS.length)];
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Whether saveDateInSp already ran today.
     */
    public static boolean isTodayShowed(Context context) {
        return today().equals(sp(context).getString(KEY_SHOW_DATE, ""));
    }

    public static void saveDateInSp(Context context) {
        sp(context).edit().putString(KEY_SHOW_DATE, today()).apply();
    }
}

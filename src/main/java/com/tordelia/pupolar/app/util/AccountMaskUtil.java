package com.tordelia.pupolar.app.util;

import android.content.Context;

import com.tordelia.pupolar.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display formats for profile values: constellation names (1 = Aries ... 12 = Pisces, 0 = none)
 * and times given in milliseconds.
 */
public class AccountMaskUtil {
    /** First day of each sign, Aries (3-21) to Pisces (2-19), as month * 100 + day. */
    private static final int[] SIGN_STARTS = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219};

    public static String getConstellationName(Context context, int constellation) {
        String[] names = context.getResources().getStringArray(R.array.constellation_names);
        if (constellation < 1 || constellation > names.length) {
            return "";
        }
        return names[constellation - 1];
    }

    public static String formatConstellation(Context context, int constellation) {
        return getConstellationName(context, constellation);
    }

    /** The sign of a birthday; month is 1..12. */
    public static int getConstellation(Context context, int year, int month, int day) {
        int md = month * 100 + day;
        if (md >= 1222 || md < 120) {
            return 10;
        }
        if (md < 219) {
            return 11;
        }
        if (md < 321) {
            return 12;
        }
        for (int i = 8; i >= 0; i--) {
            if (md >= SIGN_STARTS[i]) {
                return i + 1;
            }
        }
        return 1;
    }

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatOfflineTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A date only, e.g. when a user was put on the blacklist. */
    public static String mask(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }
}

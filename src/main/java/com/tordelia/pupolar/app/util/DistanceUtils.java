/*
 * Formats a distance in meters for display and computes the great-circle distance between two
 * longitude/latitude pairs.
 */
package com.tordelia.pupolar.app.util;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;

import java.text.DecimalFormat;

public class DistanceUtils {
    public static String formatDistance(int meters) {
        // Below 1000 m either way the integer goes into the meters string; otherwise kilometers
        // with two decimals, e.g. 1234 gives "1.23" and -1500 gives "-1.50".
        if (Math.abs(meters) < 1000) {
            return String.format(AppContext.application.getString(R.string.come_from_round_m), String.valueOf(meters));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String kiloMeters = decimalFormat.format(meters / 1000f);
            return String.format(AppContext.application.getString(R.string.come_from_round_km), String.valueOf(kiloMeters));
        }
    }

    private static double toRadians(double value) {
        return value * Math.PI / 180d;
    }


    /**
     * 根据经纬度计算距离
     *
     * @return 单位 m
     */
    public static double distanceMeters(double lng1, double lat1,
                                        double lng2, double lat2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        // Haversine formula: s is the central angle in radians, then scaled by a sphere radius of
        // 6378137 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137;
        // Rounds to four decimal places, e.g. 12.345678 becomes 12.3457.
        s = Math.round(s * 10000) / 10000d;
        return s;
    }

}

/*
 * Reads the active network from the system connectivity service and reduces it to availability,
 * connection and a coarse type code. All three public queries go through one private lookup, which
 * returns null for a null context, a missing service or any exception from the query. Each query
 * treats that null as no network, so callers never see an exception from it.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connectivity queries. getNetworkType returns 0 when offline, 1 for wifi, 2/3/4 for 2G/3G/4G
 * mobile data and 5 for any other connection.
 */
public class NetworkUtil2 {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_OTHER = 5;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        // The service is fetched from the application context rather than the context passed in.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Available means the network could be used; unlike isNetworkConnected it does not require
        // a live connection.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The five listed mobile subtypes count as 2G and LTE as 4G; every other subtype,
            // including unknown or newer ones, falls to 3G, so a UMTS connection returns
            // NETWORK_3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                default:
                    return NETWORK_3G;
            }
        }
        // Connected networks that are neither wifi nor mobile, such as ethernet, report
        // NETWORK_OTHER.
        return NETWORK_OTHER;
    }
}

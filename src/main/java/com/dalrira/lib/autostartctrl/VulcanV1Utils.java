/*
 * Reads and writes per-package auto-start values through a content provider, and decides by
 * reflection whether the feature behind that provider is present. Reads build a content URI from
 * the fixed authority plus a function name, query every row, and match rows on the c_pkg_name and
 * c_value columns. The single write goes through ContentResolver.call with the values packed in a
 * Bundle. Values 1 and 10 count as accepted, and 0 and -10 as rejected; a null context, no
 * resolver or a failed query yields null or Integer.MIN_VALUE, which callers read as not enabled,
 * so no exception reaches them.
 */
package com.dalrira.lib.autostartctrl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Communication with vulcan by ContentProvider
 */
class VulcanV1Utils implements AutoStartCtrlImp {

    private static final String TAG = "VulcanV1Utils";

    private static final int LEVEL_USER = 6;
    private static final int LEVEL_BLACK = 8;
    private static final int LEVEL_WHITE = 4;
    private static final int LEVEL_SUPER_WHITE = 10;
    private static final int LEVEL_GREY = 0;

    /**
     * These are the stored c_value codes. The "UNSHOWN" variants are read like their plain
     * counterparts, but setPkgStatus only ever writes VALUE_ACCEPT or VALUE_REJECT.
     */
    private static final int VALUE_ACCEPT = 1;
    private static final int VALUE_ACCEPT_UNSHOWN = 10;
    private static final int VALUE_REJECT = 0;
    private static final int VALUE_REJECT_UNSHOWN = -10;
    private static String AUTHORITY = "com.dalrira.android.config";
    /**
     * The base URI ends in a slash: the query methods append a function name as the path, while
     * setPkgStatus calls the base URI itself.
     */
    private static final String CONFIG_CENTER_AUTHORITY = "content://" + AUTHORITY + "/";
    private static final String FUNC_CLEAN_WHITE_LIST = "cleanWhitelist";
    private static final String FUNC_AUTO_START_VULCAN = "autoStartVulcan";

    /**
     * gets the list of no-clear app pkgnames.
     *
     * @param context caller's context
     * @return The list of pkgnames.
     */
    private List<String> loadCleanWhiteList(Context context) {
        // Returns the c_pkg_name of every row from the cleanWhitelist path, in cursor order. Null
        // means the context, resolver or query was unavailable, while an empty list means the
        // query returned no rows.
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            Uri url = Uri.parse(CONFIG_CENTER_AUTHORITY + FUNC_CLEAN_WHITE_LIST);

            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            // Any exception from parsing or querying is printed and swallowed, which leaves cursor
            // null so the check below returns null.
            cursor = resolver.query(url, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        try {
            String pkgName;
            while (cursor.moveToNext()) {
                pkgName = cursor.getString(cursor.getColumnIndex("c_pkg_name"));
                list.add(pkgName);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
        return list;
    }

    /**
     * gets the list of AutoStartVulcan app pkgnames.
     *
     * @param context caller's context.
     * @param isGetEnable gets EnablePkgs or DisablePkgs.
     * @return The list of pkgnames.
     */
    private List<String> loadAutoStartVulcan(Context context, boolean isGetEnable) {
        // Filters the autoStartVulcan rows by c_value. With isGetEnable true it keeps packages
        // whose value is 1 or 10, otherwise those with 0 or -10; any other value, for example 5,
        // lands in neither list.
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            Uri url = Uri.parse(CONFIG_CENTER_AUTHORITY + FUNC_AUTO_START_VULCAN);

            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            cursor = resolver.query(url, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        try {
            String pkgName;
            int value;
            while (cursor.moveToNext()) {
                // A row whose columns cannot be read is printed and skipped, so one bad row does
                // not lose the rest of the list.
                try {
                    pkgName = cursor.getString(cursor.getColumnIndex("c_pkg_name"));
                    value = cursor.getInt(cursor.getColumnIndex("c_value"));
                    if (isGetEnable) {
                        if (value == VALUE_ACCEPT || value == VALUE_ACCEPT_UNSHOWN) {
                            list.add(pkgName);
                        }
                    } else {
                        if (value == VALUE_REJECT || value == VALUE_REJECT_UNSHOWN) {
                            list.add(pkgName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * gets the value of AutoStartVulcan info of the pkgName String.
     *
     * @param context caller's context.
     * @param pkgName  pkg name String item  to be get value of AutoStartVulcan by.
     * @return The value of AutoStartVulcan of pkg, or Integer.MIN_VALUE if not found.
     */
    private int getAutoStartVulcanByPkg(Context context, String pkgName) {
        // Scans the autoStartVulcan result for the first row whose c_pkg_name equals pkgName and
        // returns its c_value. Integer.MIN_VALUE signals no context, no resolver, a failed query
        // or no match, and it cannot collide with the codes 1, 10, 0 or -10.
        if (context == null) {
            return Integer.MIN_VALUE;
        }

        Cursor cursor = null;
        try {
            Uri url = Uri.parse(CONFIG_CENTER_AUTHORITY + FUNC_AUTO_START_VULCAN);
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return Integer.MIN_VALUE;
            }
            cursor = resolver.query(url, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) {
            return Integer.MIN_VALUE;
        }

        String pkgNameCursor;
        int value;
        try {
            while (cursor.moveToNext()) {
                try {
                    pkgNameCursor = cursor.getString(cursor.getColumnIndex("c_pkg_name"));
                    value = cursor.getInt(cursor.getColumnIndex("c_value"));
                    if (TextUtils.equals(pkgNameCursor, pkgName)) {
                        // Returning from inside the try still runs the finally block, so the
                        // cursor is also closed on this early exit.
                        return value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }

        return Integer.MIN_VALUE;
    }

    /**
     * get vulcan status
     */
    @Override
    public boolean getPkgStatus(Context context, String pkgName) {
            // value condition for pkg
            int value = getAutoStartVulcanByPkg(context, pkgName);

            // Only 1 or 10 report enabled. An unknown package yields Integer.MIN_VALUE and
            // therefore false, as do the reject codes.
            return value == VALUE_ACCEPT
                    || value == VALUE_ACCEPT_UNSHOWN;
    }

    /**
     * Update one data of AutoStartUserVulcan.
     *
     * @param pkgName the pkg name of update data
     * @param enabled whether the pkg is accepted or rejected
     * @return true if at least one row was updated
     */
    @Override
    public boolean setPkgStatus(Context context, String pkgName, boolean enabled) {
        if (context == null) {
            return false;
        }

        // Stays -1 if anything throws before the response is read, which makes the result false.
        int effectrow = -1;
        try {
            Bundle bundle = new Bundle();
            ContentValues values = new ContentValues();
            values.put("c_pkg_name", pkgName);
            values.put("c_value", enabled ? VALUE_ACCEPT : VALUE_REJECT);
            // The row travels under the "ContentValues" key, and the "effectrow" integer of the
            // response is taken as the count of updated rows.
            bundle.putParcelable("ContentValues", values);
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return false;
            }
            Bundle resBundle = resolver.call(Uri.parse(CONFIG_CENTER_AUTHORITY),
                    "callUpdateAutoStartUserVulcan", "", bundle);
            if (resBundle == null) {
                return false;
            }
            // Bundle.getInt returns 0 when the key is absent, which also reports false.
            effectrow = resBundle.getInt("effectrow");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return effectrow > 0;
    }

    @Override
    public boolean support() {
        boolean support =false;

        try {
            // The feature utility class and its getBoolean(String) method are looked up by name.
            // If either is missing, the caught reflective exceptions leave support false.
            Class<?> mQikuUtils = Class.forName("com.dalrira.android.feature.QikuFeatureUtils");
            Method method = mQikuUtils.getMethod("getBoolean", String.class);
            support = (Boolean) method.invoke(mQikuUtils, "FEATURE_SYS_VULCAN");

            // When the first flag is off, the second flag decides instead, so support is true if
            // either feature flag is set.
            if (!support) {
                if (AutoStartHelper.DEBUG) {
                    Log.d(TAG, "vulcan V1 not support");
                }

                //没有vulcan V1时, 用freezer管控自启.
                support = (Boolean) method.invoke(mQikuUtils, "FEATURE_SYS_QK_PERFMGR");
                if (AutoStartHelper.DEBUG) {
                    Log.d(TAG, "freezer support:" + support);
                }
            } else {
                if (AutoStartHelper.DEBUG) {
                    Log.d(TAG, "vulcan V1 support");
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                     | InvocationTargetException ignore) {
        }

        if (AutoStartHelper.DEBUG) {
            Log.d(TAG, "vulcan V1/freezer support:" + support);
        }
        return support;
    }
}

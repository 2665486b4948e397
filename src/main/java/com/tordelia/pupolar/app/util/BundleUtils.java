/*
 * Bundle readers that return the type's default (null, 0 or false) when the bundle is null or has
 * no such key.
 */
package com.tordelia.pupolar.app.util;

import android.os.Bundle;
import android.os.Parcelable;

public class BundleUtils {
    public static String getString(Bundle bundle, String key) {
        if (bundle != null) {
            return bundle.getString(key, null);
        }
        return null;
    }

    public static int getInt(Bundle bundle, String key) {
        if (bundle != null) {
            return bundle.getInt(key, 0);
        }
        return 0;
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        if (bundle != null) {
            return bundle.getBoolean(key, false);
        }
        return false;
    }

    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle != null) {
            // Sets the app's class loader so its Parcelable classes can be unmarshalled; the cast
            // to T is unchecked, so a value of another type fails with ClassCastException at the
            // caller.
            bundle.setClassLoader(BundleUtils.class.getClassLoader());
            return bundle.getParcelable(key);
        }

        return null;
    }
}

/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get through
 * reflection. Any exception, including a missing class or method, leaves the caller's defaultValue
 * as the result.
 */
package com.tordelia.pupolar.ad;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

class SystemPropertyReader {
    static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class, String.class);
            value = (String) getter.invoke(clazz, key, defaultValue);
        } catch (Exception ignored) {
            // fall back to the default value
        }
        return value;
    }
}

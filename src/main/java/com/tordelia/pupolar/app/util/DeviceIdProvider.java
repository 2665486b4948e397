package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the app's preferences, so it stays the same until
 * the app data is cleared.
 */
public class DeviceIdProvider {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_UUID = "uuid";
    private static UUID uuid;
    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public UUID getUuid() {
        synchronized (DeviceIdProvider.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String saved = prefs.getString(KEY_UUID, null);
                if (saved == null) {
                    saved = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_UUID, saved).apply();
                }
                uuid = UUID.fromString(saved);
            }
            return uuid;
        }
    }

    public UUID getDeviceId() {
        return getUuid();
    }
}

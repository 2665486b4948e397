package com.cmcm.cmgame.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static String[] getRequestPermissions() {
        return DeviceUtils.PERMISSIONS;
    }

    /**
     * The phone-state permission the GDT ad adapter needs.
     */
    public static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(AppConfig2.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the GDT adapter needs the permissions, so they are asked for only when it is bundled and
     * not yet granted.
     */
    public static boolean shouldRequestPermission() {
        if (hasPermission()) {
            return false;
        }
        try {
            Class.forName("com.cmgame.gdtfit.GDTGameAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

package com.dalrira.lib.autostartctrl;

import android.content.Context;
import android.util.Log;

/**
 * Entry point for auto-start control. It hands each call on to the first implementation whose
 * support() is true: vulcan V2 (VulcanConfigApi) before vulcan V1 (config-centre provider). Where
 * neither is supported every call returns false.
 */
public class AutoStartHelper {

    private static final String TAG = "AutoStartHelper";

    public static boolean DEBUG = false;

    private static AutoStartCtrlImp sImpl;
    private static boolean sChecked = false;

    private AutoStartHelper() {
    }

    private static synchronized AutoStartCtrlImp getImpl() {
        if (!sChecked) {
            sChecked = true;
            AutoStartCtrlImp v2 = new VulcanV2Utils();
            if (v2.support()) {
                sImpl = v2;
            } else {
                AutoStartCtrlImp v1 = new VulcanV1Utils();
                if (v1.support()) {
                    sImpl = v1;
                }
            }
            if (DEBUG) {
                Log.d(TAG, "auto start ctrl: " + sImpl);
            }
        }
        return sImpl;
    }

    public static boolean support() {
        return getImpl() != null;
    }

    public static boolean getPkgStatus(Context context, String pkgName) {
        AutoStartCtrlImp impl = getImpl();
        return impl != null && impl.getPkgStatus(context, pkgName);
    }

    public static boolean setPkgStatus(Context context, String pkgName, boolean enabled) {
        AutoStartCtrlImp impl = getImpl();
        return impl != null && impl.setPkgStatus(context, pkgName, enabled);
    }
}

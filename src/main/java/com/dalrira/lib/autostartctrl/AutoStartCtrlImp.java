package com.dalrira.lib.autostartctrl;

import android.content.Context;

/**
 * One way of reading and writing a package's auto-start permission on the vendor OS.
 */
interface AutoStartCtrlImp {

    boolean getPkgStatus(Context context, String pkgName);

    boolean setPkgStatus(Context context, String pkgName, boolean enabled);

    /**
     * Whether this way is available on the running system.
     */
    boolean support();
}

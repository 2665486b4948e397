/*
 * Clears the stored login state and saves 0 as the last longitude and latitude, all on the disk-IO
 * executor; resetAll() returns before that work runs.
 */
package com.tordelia.pupolar.app.util;

import com.tordelia.pupolar.app.me.ProfileLoginPresenter;

public class ResetHelper {
    public static void resetAll() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //清除登录状态
                ProfileLoginPresenter.clearLoginCache();

                //清除坐标
                LocationManagerUtil.getInstance().saveLastLongitude(0);
                LocationManagerUtil.getInstance().saveLastLatitude(0);
            }
        });
    }
}

/*
 * Finds and finishes a running activity of the app's own process by class name, and opens the H5
 * game screen, first going through a permission request when needed. finishActivities reaches the
 * process's activity records through private framework fields by reflection, and the two getters
 * hand it the reward or full-screen activity name lists. launchH5Game combines a global config
 * switch with permission checks to pick between starting H5GameActivity at once and starting it
 * from the permission screen's completion callback.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.report.ReportItem;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.PermissionUtils;

import java.lang.reflect.Field;
import java.util.Map;

public class AdActivityUtils {

    /**
     * Fully qualified names, because getLocalClassName keeps the whole name for classes outside
     * the app's own package; they are matched against that value in finishActivities.
     */
    private static final String[] rewardActivities = new String[] {
        "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
        "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity"
    };
    private static final String[] fullScreenActivities = new String[] {
        "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity"
    };

    /**
     * Walks the running activities of the process via reflection and finishes the first one
     * whose local class name is in the given list.
     */
    public static boolean finishActivities(Application app, String[] activityNames) {
        // The chain is Application.mLoadedApk, then its mActivityThread, then that object's
        // mActivities map of activity records; any missing field or failed access ends in the
        // catch and the method returns false.
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApkObject = mLoadedApkField.get(app);

            Field mActivityThreadField = mLoadedApkObject.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThreadObject = mActivityThreadField.get(mLoadedApkObject);

            Field mActivitiesField = mActivityThreadObject.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivitiesObject = mActivitiesField.get(mActivityThreadObject);

            // A value that is not a Map skips the loop entirely, so nothing is finished and false
            // is returned.
            if (mActivitiesObject instanceof Map) {
                Map<Object, Object> mActivities = (Map<Object, Object>) mActivitiesObject;
                for (Map.Entry<Object, Object> entry : mActivities.entrySet()) {
                    Object activityRecord = entry.getValue();

                    Class<?> activityRecordClass = activityRecord.getClass();
                    // Each record's private activity field holds the live Activity instance that
                    // gets compared and possibly finished.
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity)activityField.get(activityRecord);

                    LogFacade.debug("gamesdk_TTReward", "activity name = " + activity.getPackageName() + "," + activity.getLocalClassName());

                    for (String activityName : activityNames) {
                        if (TextUtils.equals(activityName, activity.getLocalClassName())) {
                            activity.finish();

                            // Returning on the first match means at most one activity is finished
                            // per call, even if several records match the list.
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void launchH5Game(Context context, GameInfo gameInfo, ReportItem eventSession) {
        // Read with an empty game id, so this is a global switch that defaults to false.
        boolean permissionSwitch = ConfigUtils.getValue("", "request_permission_switch", false, boolean.class);
        // Java precedence groups this as (!switch && !shouldRequest) || granted, so an already
        // granted permission always starts the game directly.
        if (!permissionSwitch && !PermissionUtils.shouldRequestPermission()
                || DeviceUtils.isPermissionGranted()) {
            H5GameActivity.start(context, gameInfo, eventSession);
        } else {
            // The game starts only from onComplete, after the permission screen finishes; request
            // code 1 is passed through unchanged.
            PermissionRequestActivity.requestPermission(context, new PermissionRequestActivity.PermissionCallback() {

                @Override
                public void onComplete() {
                    H5GameActivity.start(context, gameInfo, eventSession);
                }
            }, 1);
        }
    }


    /**
     * Passed to finishActivities to close reward video screens; getFullScreenActivities does the
     * same for full-screen video screens.
     */
    public static String[] getRewardActivities() {
        return rewardActivities;
    }

    public static String[] getFullScreenActivities() {
        return fullScreenActivities;
    }
}

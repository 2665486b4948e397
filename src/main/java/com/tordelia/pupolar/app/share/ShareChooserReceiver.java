/*
 * Receives the system share chooser's broadcast, takes the chosen component from
 * Intent.EXTRA_CHOSEN_COMPONENT and looks up that package's application info with metadata. If the
 * package is not found, it prints the stack trace.
 */
package com.tordelia.pupolar.app.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 接收系统分享选择器中选中的组件
 */
public class ShareChooserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(componentName.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

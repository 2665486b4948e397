/*
 * Runtime permission helpers: two fixed permission groups, a check that all of a group is granted,
 * a plain request wrapper, a test for a missing permission the system will not explain again, and
 * a dialog that sends the user to this app's system settings page. Below API 23 permissions are
 * granted at install, so there the check returns true and the rationale test returns false.
 */
package com.tordelia.pupolar.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.view.ConfirmDialog;

public class PermissionUtil {
    public static final String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean hasPermissions(Activity activity, String[] permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        for(String permission : permissions){
            // Stops at the first permission that is not granted; an empty array returns true.
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        // The activity gets the outcome in onRequestPermissionsResult with this request code;
        // LocationManagerUtil.onPermissionResult checks for 60001 there.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // true when a permission is missing and the system will no longer show its rationale
    public static boolean shouldShowRationale(Activity activity, String[] permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;

        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                // The rationale call also returns false for a permission never requested, so that
                // case counts as true too.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                    return true;
                }
            }
        }
        return false;
    }

    public static void showPermissionTips(final Context context, String msg){
        // Inflated with no parent, then handed to ConfirmDialog as its content.
        View DialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_tips_layout, null);
        final ConfirmDialog dialog = new ConfirmDialog(context, DialogView);
        TextView dialogTitle = (TextView) DialogView.findViewById(R.id.alertTitle);
        TextView dialogContent = (TextView) DialogView.findViewById(R.id.txt_content);
        TextView dialogCancel = (TextView) DialogView.findViewById(R.id.cancel);
        TextView dialogConfirm = (TextView) DialogView.findViewById(R.id.confirm);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this package, where permissions can be granted
                // by hand, then closes the dialog.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogTitle.setText(context.getString(R.string.tips));
        dialogContent.setText(msg);

        dialog.setIcon(0);
        dialog.show();

    }
}

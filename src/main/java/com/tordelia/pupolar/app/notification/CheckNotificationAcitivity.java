/*
 * Shows a prompt screen with two image buttons. The open button sends the user to the system
 * notification settings for this app and then closes the screen. The close button only closes it.
 * The settings intent is built and launched in onFragmentAction.
 */
package com.tordelia.pupolar.app.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.StatusBarUtil2;

public class CheckNotificationAcitivity extends BaseActivity {
    private ImageView closeButton;
    private ImageView openButton;
    private Context appContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_notification_layout);
        StatusBarUtil2.setStatusBarStyle(this, false);
        // The activity itself is kept as the context, so the settings page is launched from this
        // activity.
        appContext = this;
        closeButton = (ImageView) findViewById(R.id.btn_close);
        openButton = (ImageView) findViewById(R.id.btn_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings page is launched before finish(), and any failure is caught inside,
                // so the screen closes whether or not the launch worked.
                onFragmentAction();
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onFragmentAction() {
        try{
            Intent intent = new Intent();
            // NEW_TASK lets the settings page run in its own task and stay open after this
            // activity finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On API 21 and above, the package name and uid are put under both the Settings
            // constant keys and the literal "app_package"/"app_uid" keys. The action is then set
            // again to the same string as Settings.ACTION_APP_NOTIFICATION_SETTINGS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, appContext.getApplicationInfo().uid);

                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", appContext.getPackageName());
                intent.putExtra("app_uid", appContext.getApplicationInfo().uid);

            }
            else
            { // Fall back to the app details settings page
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Below API 21, the app details page is chosen by a "package:" URI that carries
                // this app's package name.
                intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
            }
            appContext.startActivity(intent);
        }catch (Exception e){
            // Any launch failure, such as no activity handling the intent, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }
}

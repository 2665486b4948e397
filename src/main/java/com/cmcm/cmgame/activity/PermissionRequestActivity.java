/*
 * Shows the system permission prompt from its own short-lived activity and passes the outcome back
 * through one callback. requestPermission stores the callback in a static field and starts the
 * activity. onCreate asks for the permissions PermissionUtils lists, and
 * onRequestPermissionsResult fires the stored callback and closes the page. Only one request can
 * wait at a time: a second call before the first answer replaces the earlier callback.
 */
package com.cmcm.cmgame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cmcm.cmgame.log.LogFacade;
import com.cmcm.cmgame.utils.PermissionUtils;

/**
 * A window-less page that asks for the SDK's permissions and then runs the waiting callback,
 * whatever the user answered.
 */
public class PermissionRequestActivity extends Activity {
    private static final String EXTRA_REQUEST_TYPE = "request_type";
    private static PermissionCallback pendingCallback;

    public static void requestPermission(Context context, PermissionCallback callback, int requestType) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request type doubles as the permission request code, and 1 is used when the extra is
        // absent.
        int requestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 1);
        LogFacade.debug("gamesdk_permission", "request permissions type " + requestType);
        ActivityCompat.requestPermissions(this, PermissionUtils.getRequestPermissions(), requestType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is read and cleared before it runs, so it fires at most once, even if
        // another result arrives.
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onComplete();
        }
        finish();
    }

    public interface PermissionCallback {
        void onComplete();
    }
}

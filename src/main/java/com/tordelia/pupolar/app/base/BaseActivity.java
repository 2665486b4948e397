/*
 * Base for the app's activities. On creation it lets the window show over the lock screen, clears
 * the exit flag, runs a network check, and registers a BaseExitReceiver for the exit action on the
 * local broadcast manager; onDestroy unregisters it.
 */
package com.tordelia.pupolar.app.base;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.util.ConnectivityMonitor;

public class BaseActivity extends FragmentActivity {

    /**
     * Static, so one flag is shared by every activity, and each onCreate resets it to false.
     */
    private static boolean isExiting = false;

    private LocalBroadcastManager localBroadcastManager;
    private BaseExitReceiver exitReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        isExiting = false;
        ConnectivityMonitor.getInstance(this).checkNetwork(null);

        exitReceiver = new BaseExitReceiver(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        registerExitReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // exitReceiver is set in onCreate, so this guard only skips unregistering if creation
        // never reached that point.
        if(null != exitReceiver) {
            localBroadcastManager.unregisterReceiver(exitReceiver);
        }
        super.onDestroy();
    }

    protected void setExiting(boolean value){
        isExiting = value;
    }

    protected boolean isExiting(){
        return isExiting;
    }

    private void registerExitReceiver(){

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVER_EXIT_ACTION");

        localBroadcastManager.registerReceiver(exitReceiver, intentFilter);
    }

}

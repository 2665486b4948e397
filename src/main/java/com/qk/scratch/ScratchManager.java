/*
 * Keeps a process-wide singleton that stores the application context and a host callback,
 * initializes device and ad helpers, and launches the scratch screen. init must run before
 * getContext or getCallback return anything, and uninit sets both back to null.
 */
package com.qk.scratch;

import android.content.Context;
import android.content.Intent;

import com.qk.scratch.ad.AdControl;
import com.qk.scratch.ui.CoreActivty;
import com.qk.scratch.utils.DeviceUtil;

public class ScratchManager {

    /**
     * The host supplies these values, which are reachable through getCallback() while the manager
     * is initialized.
     */
    public interface Callback {
        String onGetPlatformToken();

        String onGetUserAccountId();

        float onGetLatitude();

        float onGetLongitude();
    }
    public static ScratchManager get() {
        return SinglerHelper.sInstance;
    }

    private ScratchManager() {
    }

    private static class SinglerHelper {
        public static ScratchManager sInstance = new ScratchManager();
    }

    public Context getContext() {
        return mContext;
    }

    private static final String TAG = "ScratchManager";

    private Context mContext;

    private Callback mCallback;
    public void init(Context context, Callback callback) {
        mCallback = callback;
        // Only the application context is kept, so a passed Activity is not retained; a null
        // context throws NullPointerException here.
        mContext = context.getApplicationContext();
        DeviceUtil.getInstance().init(mContext);
        AdControl.getInstance().initADsdk(mContext, null);
    }

    /**
     * 启动刮刮乐
     *
     * @param context 用于启动Activity的Context
     * @param from    来源
     */
    public void showScratch(Context context, String from) {
        try {
            final Intent intent = new Intent();
            intent.setClass(context, CoreActivty.class);
            intent.setPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context. Any
            // failure to start is printed and swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FROM", from);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uninit() {
        mContext = null;
        mCallback = null;
    }

    public Callback getCallback() {
        return mCallback;
    }
}

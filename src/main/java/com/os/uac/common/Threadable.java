package com.os.uac.common;

import android.util.Log;

/**
 * A named task. run() names the thread after the task while doFire runs, and catches what it
 * throws so a periodic schedule keeps going.
 */
public abstract class Threadable implements Runnable {

    private static final String TAG = "Threadable";

    private final String mName;

    public Threadable(String name) {
        mName = name;
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(mName);
        try {
            doFire();
        } catch (Throwable t) {
            Log.e(TAG, "[" + mName + "] " + t);
        } finally {
            thread.setName(oldName);
        }
    }

    protected abstract void doFire();
}

/*
 * Runs loadInBackground() on the disk-IO executor and passes its result to onLoaded() through the
 * main-thread executor; each load() call starts an independent run.
 */
package com.tordelia.pupolar.app.util;

public abstract class BackgroundLoader<T> {

    public void load() {
        //后台线程加载
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the task ends and onLoaded is never called.
                T result = loadInBackground();
                //主线程回调
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(result);
                    }
                });
            }
        });
    }

    protected abstract void onLoaded(T result);

    //后台执行的操作
    protected abstract T loadInBackground();
}

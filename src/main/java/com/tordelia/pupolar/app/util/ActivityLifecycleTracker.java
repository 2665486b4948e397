/*
 * Keeps one process-wide record of activity lifecycle state, fed by the callback that
 * registerLifecycleCallbacks installs on the Application given to setApplication, so
 * setApplication must be called first. Each callback logs the event, updates shared state, then
 * forwards to the LifecycleListener added for that exact activity instance, if any. Start and stop
 * callbacks keep a count of started activities that decides the foreground flag and notify the
 * ForegroundListener, when set, on each change. The resume and destroy callbacks maintain the
 * activity that getResumedActivity returns while in foreground.
 */
package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks and provides the lifecycle status/information of the current Application/Activity
 */
public class ActivityLifecycleTracker {

    private static ActivityLifecycleTracker instance;

    private Application application;

    /* The activity instance in Resumed state */
    private Activity resumedActivity;

    private boolean foreground;
    /**
     * Activities currently between onStart and onStop; foreground is true whenever this is above
     * zero.
     */
    private int startedCount;

    private ForegroundListener foregroundListener;
    /**
     * Keyed by activity instance. ConcurrentHashMap rejects null keys and values, so addListener
     * with a null argument throws NullPointerException. Entries stay until removeListener, because
     * the destroy callback does not remove them.
     */
    private Map<Activity, LifecycleListener> listeners = new ConcurrentHashMap<>();

    private ActivityLifecycleTracker() {

    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * synchronized so two threads calling it first at the same time cannot create two instances.
     */
    public synchronized static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    /**
     * A second call for the same activity replaces its earlier listener, so each activity has at
     * most one.
     */
    public void addListener(Activity activity, LifecycleListener listener) {
        listeners.put(activity, listener);
    }

    public void removeListener(Activity activity) {
        listeners.remove(activity);
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Returns null in background, even though resumedActivity is only cleared on destroy.
     */
    public Activity getResumedActivity() {
        return foreground ? resumedActivity : null;
    }

    /**
     * Each call registers one more callback object, so calling this twice would count every start
     * and stop twice.
     */
    public void registerLifecycleCallbacks() {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger2.debug("AppLifeCycle","onActivityCreated: " + activity.getClass().getSimpleName());
                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onCreated();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger2.debug("AppLifeCycle","onActivityStarted: " + activity.getClass().getSimpleName());
                // Example: A starts (1, foreground turns true, listener fires), B starts (2), A
                // stops (1), B stops (0, foreground turns false, listener fires). Since a new
                // activity starts before the old one stops, switching screens keeps the count
                // above zero.
                startedCount++;
                // Saved so the listener fires only on a real change, not on every start.
                boolean lastForegroundState = foreground;

                //If one or more activities are showing then the App is in foreground
                foreground = startedCount > 0;

                if(lastForegroundState != foreground) {
                    Logger2.debug("AppLifeCycle", "is Fore:" + foreground);
                    if(foregroundListener != null) {
                        foregroundListener.onForegroundChanged(foreground);
                    }
                }

                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onStarted();
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger2.debug("AppLifeCycle","onActivityResumed: " + activity.getClass().getSimpleName());
                // Pausing leaves this in place; it keeps the last resumed activity until that
                // activity is destroyed.
                resumedActivity = activity;

                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger2.debug("AppLifeCycle","onActivityPaused: " + activity.getClass().getSimpleName());
                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onPaused();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger2.debug("AppLifeCycle","onActivityStopped: " + activity.getClass().getSimpleName());
                // Mirror of the increment in onActivityStarted; the foreground listener fires
                // before the per-activity onStopped.
                startedCount--;

                boolean lastForegroundState = foreground;
                //If no activity is showing then the App is in background
                foreground = startedCount > 0;
                if(lastForegroundState != foreground) {
                    Logger2.debug("AppLifeCycle", "is Fore:" + foreground);
                    if(foregroundListener != null) {
                        foregroundListener.onForegroundChanged(foreground);
                    }
                }
                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onStopped();

                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger2.debug("AppLifeCycle","onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger2.debug("AppLifeCycle","onActivityDestroyed: " + activity.getClass().getSimpleName());
                LifecycleListener listener = listeners.get(activity);
                if (listener != null) {
                    listener.onDestroyed();

                }
                // Compared by identity, so destroying a different activity leaves the current one
                // in place.
                if (activity == resumedActivity) {
                    resumedActivity = null;
                }
            }
        });
    }

    /**
     * A class with empty methods rather than an interface, so subclasses override only the
     * callbacks they need.
     */
    public static class LifecycleListener {

        protected void onCreated() {
        }

        protected void onStarted() {
        }

        protected void onResumed() {
        }

        protected void onPaused() {
        }

        protected void onStopped() {
        }

        protected void onDestroyed() {
        }
    }

    public interface ForegroundListener {

        void onForegroundChanged(boolean isForeground);
    }
}

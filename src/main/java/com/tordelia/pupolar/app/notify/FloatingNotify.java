/*
 * Shows a view as a floating application panel attached to the window token of the currently
 * resumed activity. It removes the panel again after a timeout, on an explicit dismiss, or when
 * that activity is destroyed. Instances come from Builder, and the constructor computes the layout
 * params once. show adds the view only when a resumed activity with a live window token exists,
 * then sets showing and starts a lifecycle listener on that activity. dismiss undoes these steps
 * and notifies the OnDismissListener. The showing flag guards both methods, so repeated calls do
 * nothing.
 */
package com.tordelia.pupolar.app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.ActivityLifecycleTracker;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class FloatingNotify {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View view;
    private ActivityLifecycleTracker tracker;
    private ActivityListener activityListener;
    /**
     * Auto-dismiss delay in seconds; zero or a negative value means no timer is posted.
     */
    private int durationSeconds;
    /**
     * True from a successful addView until the matching removal; show and dismiss return early
     * when it already has the state they would set.
     */
    private boolean showing;
    private OnDismissListener dismissListener;

    private FloatingNotify() {
    }


    /**
     * Package-private; FloatingNotifyManager.show sets it so that a dismiss removes the entry from
     * the manager's map.
     */
    void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private FloatingNotify(Builder builder) {
        // Uses the application context, so the window manager is not bound to any activity; the
        // window token is supplied later, in show.
        context = AppContext.application;
        this.tracker = ActivityLifecycleTracker.getInstance();
        view = builder.view;
        durationSeconds = builder.durationSeconds;
        initLayout();
    }

    private void initLayout() {
        Resources resources = context.getResources();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // A panel type needs the parent window token that show sets; addView is called only after
        // that token is found to be non-null.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Width is the screen width minus the padding on both sides; for example, a 1080 px screen
        // with 24 px padding gives 1032 px.
        params.width = ScreenUtil.getScreenWidth(displayMetrics) - (2 * resources.getDimensionPixelSize(R.dimen.notify_window_padding));
        params.height = resources.getDimensionPixelSize(R.dimen.notify_window_height);
        params.x = 0;
        params.y = resources.getDimensionPixelSize(R.dimen.notify_window_top_margin);
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        Activity current = tracker.getResumedActivity();
        if (current != null) {
            params.token = current.getWindow().getDecorView().getWindowToken();
            // The decor view has no token before it is attached, so nothing is added, showing
            // stays false, and a later show can try again.
            if (params.token != null) {
                windowManager.addView(view, params);
                if (durationSeconds > 0) {
                    // The delay is in milliseconds, so 5 seconds becomes 5000; dismiss is a no-op
                    // if the panel was already removed by then.
                    AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, durationSeconds * 1000);
                }
                showing = true;
                activityListener = new ActivityListener(tracker, current);
                activityListener.startListening();
            }
        }
    }

    public void dismiss() {
        if (showing) {
            // Removes the view synchronously, so the same view can be added again by a later show.
            windowManager.removeViewImmediate(view);
            showing = false;
            activityListener.stopListening();
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    // Removes the floating window when the activity that owns its token is destroyed.
    private class ActivityListener extends ActivityLifecycleTracker.LifecycleListener {

        private Activity activity;
        private ActivityLifecycleTracker tracker;

        ActivityListener(ActivityLifecycleTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        public void startListening() {
            tracker.addListener(activity, this);
        }

        public void stopListening() {
            tracker.removeListener(activity);
        }

        @Override
        protected void onDestroyed() {
            // Unregisters before calling dismiss, so the panel goes away together with the
            // activity whose token it used.
            tracker.removeListener(activity);
            dismiss();
        }
    }

    /**
     * Has no setter for durationSeconds, so it stays 0, with no auto-dismiss, unless the public
     * field is assigned directly.
     */
    public static class Builder {
        public View view;
        public int durationSeconds;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public FloatingNotify build() {
            return new FloatingNotify(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss(FloatingNotify notify);
    }
}

/*
 * Sets the status bar colour and the light-bar flag that gives dark icons. Every set and apply
 * call ends in setStatusBarColor, which turns off translucency and lets the window draw the bar
 * background before the colour is applied. The style calls pair dark icons with a white bar and
 * light icons with a black one. resetStatusBar clears the flag and takes the colour back from the
 * theme.
 */
package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon style. The boolean of the set* calls means dark icons and text on a
 * light bar; setDarkMode takes the opposite (a dark bar with light icons).
 */
public class StatusBarUtil2 {

    public static void setStatusBarColor(Activity activity, boolean darkText, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor has no visible effect unless the translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // The current flags are read first, so only the light-bar bit changes and the other system
        // UI flags on the decor view stay as they were.
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarStyle(Activity activity, boolean darkText) {
        // For example, true gives a white bar with dark icons and false gives a black bar with
        // light icons.
        setStatusBarColor(activity, darkText, darkText ? Color.WHITE : Color.BLACK);
    }

    public static void setStatusBarMode(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    public static void setStatusBar(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    public static void setLightStatusBar(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    public static void setLightMode(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    public static void setStatusBarTextDark(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    public static void setDarkMode(Activity activity, boolean darkBar) {
        // The argument is inverted: setDarkMode(activity, true) becomes
        // setStatusBarStyle(activity, false), which gives a black bar with light icons.
        setStatusBarStyle(activity, !darkBar);
    }

    public static void applyStatusBar(Activity activity) {
        // Without an argument the style defaults to a white bar with dark icons.
        applyStatusBar(activity, true);
    }

    public static void applyStatusBar(Activity activity, boolean darkText) {
        setStatusBarStyle(activity, darkText);
    }

    /**
     * Back to the theme's bar: no light-bar flag and the theme's colour.
     */
    public static void resetStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The theme's statusBarColor attribute is read, with black when the theme sets none. The
        // TypedArray is recycled once the colour is taken.
        android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        activity.getWindow().setStatusBarColor(a.getColor(0, Color.BLACK));
        a.recycle();
    }
}

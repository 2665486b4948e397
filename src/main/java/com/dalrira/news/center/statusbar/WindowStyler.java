/*
 * Applies status-bar and navigation-bar styling to a given Window through one lazily created,
 * stateless shared instance. setStatusBarStyle requests overlay features, makes the status bar
 * transparent with the layout running under it, and picks dark or light status icons. On API 27
 * and up it also gives a white navigation bar with dark icons. Below API 23 it falls back to a
 * translucent status bar.
 */
package com.dalrira.news.center.statusbar;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置Window风格，如状态栏样式等
 */

public class WindowStyler {

    private WindowStyler() {
    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization makes
     * creating the single instance thread-safe.
     */
    public static WindowStyler getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        private static final WindowStyler instance = new WindowStyler();
    }

    /**
     * 全屏活动的状态栏样式设置
     *
     * @param window
     * @param isWhite true为白底黑字，false为黑底白字
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setStatusBarStyle(Window window, boolean isWhite) {// 透明状态栏
        // ActionBar与ActionMode叠加在内容之上
        window.requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Window.requestFeature must run before the content of the window is set, so
        // setStatusBarStyle has to be called before setContentView.
        window.requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 设置状态栏全透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // These flags let content draw under the status bar, and OR-ing them into the
                // current value keeps the bits already set.
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                if (isWhite) { //控制状态栏的图标是白色还是黑色，android6.0+才支持
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色图标
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 白色图标
                }
                decorView.setSystemUiVisibility(vis);
            }

            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added just above, is needed for the window to
            // paint the status bar color set here.
            window.setStatusBarColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                //设置底部导航条颜色
                setNavigationBarColor(window, Color.WHITE);
                setLightNavigationBar(window, true);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 切换底部导航条颜色
     * @param color
     *
     */
    public void setNavigationBarColor(Window window, int color) {
        // Does nothing below API 21. The translucent-navigation flag is cleared so the solid color
        // can show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }


    /**
     * 设置NavigationBar图标明暗显示
     * @param lightNavigationBar
     */
    private void setLightNavigationBar(Window window, boolean lightNavigationBar) {
        View decorView = window.getDecorView();

        int vis = decorView.getSystemUiVisibility();

        if (lightNavigationBar) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }
}

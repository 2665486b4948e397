/*
 * Lets a chat input switch between the soft keyboard and an emoticon panel that take turns in the
 * same space at the bottom of the screen. An instance is built with attach() and the chained
 * setters, then install() sets the window to resize mode with the keyboard hidden. Taps on the
 * edit text or the trigger button, and the back key routed through interceptBack(), decide which
 * of the two is shown; the panel takes the last measured keyboard height, cached in
 * SharedPreferences. While the keyboard gives way to the panel, the content container is pinned to
 * a fixed height and its weight restored later, so the layout does not jump.
 */
package com.tordelia.pupolar.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板与软键盘切换的辅助类
 */
public class EmotionKeyboardHelper {

    private Activity activity;
    private InputMethodManager inputMethodManager;
    private EditText editText;//表情插入框
    private View contentContainer;//在软键盘弹出时，需要压缩的内容容器
    private View contentView;//专门装载面板的容器
    private View triggerView;// 表情开关按钮
    private SharedPreferences prefs;
    private ToggleListener stateListener;//监听面板状态和键盘状态
    private OpenCloseListener visibilityListener;

    private EmotionKeyboardHelper() {
    }

    /**
     * 将本工具绑定到所在的activity中
     */
    public static EmotionKeyboardHelper attach(Activity activity) {
        EmotionKeyboardHelper util = new EmotionKeyboardHelper();
        util.activity = activity;
        util.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keyboard heights are kept in this preferences file, so they survive restarts.
        util.prefs = activity.getSharedPreferences("EmotionKeyboardUtil", Context.MODE_PRIVATE);
        return util;
    }

    /**
     * 设置内容区域容器，即除了应用表情区域或软件盘不应该显示的区域，以便软件盘弹出掩盖无用区域的时候压缩该区域
     */
    public EmotionKeyboardHelper setContainer(View contentContainer) {
        this.contentContainer = contentContainer;
        return this;
    }

    /**
     * 绑定表情插入框
     */
    public EmotionKeyboardHelper bindEditText(EditText editText) {
        this.editText = editText;
        this.editText.requestFocus();
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // contentView and stateListener are used without null checks, so setContentView
                // and setStateListener must be called before the first touch.
                if (event.getAction() == MotionEvent.ACTION_UP && contentView.isShown()) {
                    hidePanel(true);
                    //延时切换压缩区域，以防画面闪过卡顿的现象
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restoreWeight();
                        }
                    }, 200);
                }

                // Runs for every touch event, not only ACTION_UP.
                stateListener.onToggle(false);
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
        return this;
    }

    /**
     * 设置表情按钮
     */
    public EmotionKeyboardHelper bindTrigger(View triggerView) {
        this.triggerView = triggerView;
        this.triggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the panel open, close it and hide the keyboard; with the keyboard open, pin
                // the container and swap to the panel; with neither open, just open the panel.
                if (contentView.isShown()) {
                    hidePanel(false);
                } else if (isKeyboardShown()) {
                    fixContainerHeight();
                    showPanel();
                    restoreWeight();
                } else {
                    showPanel();
                }
            }
        });
        return this;
    }

    /**
     * 设置面板与键盘状态的监听
     */
    public EmotionKeyboardHelper setStateListener(ToggleListener listener) {
        this.stateListener = listener;
        return this;
    }

    public EmotionKeyboardHelper setVisibilityListener(OpenCloseListener visibilityListener) {
        this.visibilityListener = visibilityListener;
        return this;
    }

    /**
     * 设置内容布局View
     */
    public EmotionKeyboardHelper setContentView(View content) {
        this.contentView = content;
        return this;
    }

    /**
     * 安装，至此EmotionKeyboard启动
     */
    public EmotionKeyboardHelper install() {
        // editText must be bound before install(), because hideKeyboard reads its window token.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();
        return this;
    }

    /**
     * 处理返回拦截 返回true则被拦截
     */
    public boolean interceptBack() {
        if (contentView.isShown()) {
            hidePanel(false);
            return true;
        } else {
            // Back with the panel closed is not consumed, but the listener still gets
            // onToggle(true).
            stateListener.onToggle(true);
        }
        return false;
    }

    /**
     * 固定内容容器的当前高度
     */
    private void fixContainerHeight() {
        // Pins the container to its current pixel height with weight 0 so swapping the keyboard
        // for the panel does not resize it; the cast requires LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        params.height = contentContainer.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 延时恢复内容容器的布局权重
     */
    private void restoreWeight() {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
                // Only the weight is reset; the pinned height stays in the params.
                params.weight = 1.0F;
            }
        }, 200);
    }

    private void showPanel() {
        stateListener.onToggle(false);
        // Measured before hideKeyboard(), because with the keyboard gone it would read 0; when it
        // is already 0, the cached height is used, or 400 px if none was saved.
        int softInputHeight = measureKeyboardHeight();
        if (softInputHeight <= 0) {
            softInputHeight = prefs.getInt("soft_input_height", 400);
        }

        if (visibilityListener != null) {
            visibilityListener.onOpen();
        }

        hideKeyboard();
        contentView.getLayoutParams().height = softInputHeight;
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏面板
     *
     * @param showKeyboard 是否显示软件盘
     */
    public void hidePanel(boolean showKeyboard) {
        if (contentView.isShown()) {
            if (visibilityListener != null) {
                visibilityListener.onClose();
            }
            contentView.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard();
            } else {
                stateListener.onToggle(true);
            }
        }
        // With showKeyboard false this runs whether or not the panel was open, so when it was open
        // onToggle(true) is sent twice.
        if (!showKeyboard) {
            hideKeyboard();
            stateListener.onToggle(true);
        }
    }

    /**
     * 显示软件盘
     */
    private void showKeyboard() {
        editText.requestFocus();
        // Posted so showSoftInput runs after the focus request has been processed.
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
        stateListener.onToggle(false);
    }

    /**
     * 隐藏软件盘
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /******************** 私有方法******************/

    /**
     * 检测是否显示了软键盘
     */
    private boolean isKeyboardShown() {
        // Also caches the height as a side effect of measuring.
        return measureKeyboardHeight() != 0;
    }

    //获取键盘高度
    private int measureKeyboardHeight() {
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        //算出键盘高度
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= 20) {// 需要减去NavigationBar高度
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }
        if (softInputHeight < 0) {
            softInputHeight = 0;
            android.util.Log.w("s", "EmotionKeyboardUtil--Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            //缓存一下，以后保持最新的键盘高度
            prefs.edit().putInt("soft_input_height", softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 尝试获取虚拟按键的高度
     */
    @TargetApi(17)
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The real height includes the on-screen navigation keys and the usable height does not,
        // e.g. 2040 − 1920 = 120; equal heights give 0.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else
            return 0;
    }
}

/*
 * Shows a wrap-content popup menu with login, refresh, feedback and exit items; each click is
 * forwarded to the Listener and then closes the menu. Closing takes two steps: the overridden
 * dismiss first runs a slide-out animation, and when that ends it sets dismissAfterAnimation and
 * calls dismiss again, which now really closes the window. slideIn, slideOut and the size getters
 * rely on the content's measured size, which measureContent computes.
 */
package com.cmcm.cmgame.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.report.AccountReport;
import com.cmcm.cmgame.utils.AppConfig2;
import com.cmcm.cmgame.utils.PreferencesUtils;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {
    private Listener listener;
    private int contentWidth, contentHeight;
    /**
     * Set only when the slide-out finishes and never reset, so once it is set every later dismiss
     * closes at once without animating.
     */
    private boolean dismissAfterAnimation;

    /**
     * Direction passed to slideIn, reused by slideOut so the menu leaves on the side it came in
     * from.
     */
    private int animDirection;

    public MorePopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.cmgame_sdk_popup_window_more_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setupLoginItem(view);
        view.findViewById(R.id.cmgame_sdk_item_login).setOnClickListener(this);
        view.findViewById(R.id.cmgame_sdk_item_refresh).setOnClickListener(this);
        view.findViewById(R.id.cmgame_sdk_item_feedback).setOnClickListener(this);
        view.findViewById(R.id.cmgame_sdk_item_exit).setOnClickListener(this);

        setOutsideTouchable(true);
        // With the window's own animation off, the translationX animators are the only motion.
        setAnimationStyle(0); // 取消动画
    }

    private void setupLoginItem(View container) {
        TextView loginTextView = container.findViewById(R.id.cmgame_sdk_item_login_tv);
        // The label reflects the masked mobile cached by AccountManager.updateLoginInfo, where
        // empty means not logged in; the text view gets the same click listener as the login row,
        // and onClick treats both ids alike.
        if (AppConfig2.isLoginEnabled()) {
            loginTextView.setVisibility(View.VISIBLE);
            String mobile = PreferencesUtils.getString("key_masked_mobile", "");
            int login = TextUtils.isEmpty(mobile) ? R.string.cmgame_sdk_item_login
                    : R.string.cmgame_sdk_item_logged;
            loginTextView.setText(login);
            loginTextView.setOnClickListener(this);
        } else {
            loginTextView.setVisibility(View.GONE);
        }
    }

    public void slideIn(int direction) {
        this.animDirection = direction;

        final View contentView = getContentView();
        // 方向 2 从左侧滑入，1 从右侧滑入，其余不移动
        float start = 0;
        if (direction == 2) {
            // Example: with a measured width of 300 px, direction 2 starts at -300 and slides to 0
            // over 200 ms; if the view was never measured the width is 0 and nothing moves.
            start = -contentView.getMeasuredWidth();
        } else if (direction == 1) {
            start = contentView.getMeasuredWidth();
        }
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(contentView, "translationX", start, 0)
                .setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    private void slideOut() {
        final View contentView = getContentView();
        float end;
        if (animDirection == 2) {
            end = -contentView.getMeasuredWidth();
        } else if (animDirection == 1) {
            end = contentView.getMeasuredWidth();
        } else {
            // Any other direction leaves the view in place, but dismissal still waits for the 200
            // ms animation to end.
            end = 0;
        }
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(contentView, "translationX", 0, end)
                .setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismissAfterAnimation = true;
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * UNSPECIFIED lets the content take its natural size; the cached width and height stay zero
     * until this runs.
     */
    public void measureContent() {
        getContentView().measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        this.contentWidth = getContentView().getMeasuredWidth();
        this.contentHeight = getContentView().getMeasuredHeight();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.cmgame_sdk_item_refresh == id) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (R.id.cmgame_sdk_item_feedback == id) {
            if (listener != null) {
                listener.onFeedback();
            }
        } else if (R.id.cmgame_sdk_item_login == id || R.id.cmgame_sdk_item_login_tv == id) {
            AccountReport accountReport = new AccountReport();
            // The account report is sent even when no listener is set.
            accountReport.reportAccount("右上角反馈入口", 2, "", "");
            if (listener != null) {
                listener.onLogin();
            }
        } else if (R.id.cmgame_sdk_item_exit == id) {
            if (listener != null) {
                listener.onExit();
            }
        }
        // Every click, matched or not, goes through the overridden dismiss and so slides out
        // first.
        dismiss();
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Touches outside the window also arrive here, because PopupWindow closes through dismiss,
        // so they animate out too.
        if (dismissAfterAnimation) {
            super.dismiss();
        } else {
            slideOut();
        }
    }

    public interface Listener {
        void onRefresh();

        void onFeedback();

        void onLogin();

        void onExit();
    }
}

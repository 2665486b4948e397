/*
 * One day cell of a sign-in row. initView sizes the day box from the screen width and sets
 * showVideoIcon, which bindData reads later, so the width check must run first. bindData then
 * turns a SignBean and its position into a title, a left icon, foreground and background drawables
 * and the coin area. It sets each of these on every call, so the same view can be bound again with
 * other data.
 */
package com.tordelia.pupolar.app.welfare.sign;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;

public class SignDayView extends FrameLayout {

    private Context context;
    private View rootView;
    private LinearLayout dayLayout;
    private TextView titleView;
    private TextView coinTextView;
    private ImageView coinImageView;
    private ImageView coinBoxView;
    /**
     * Cleared on narrow screens. Only the make-up-sign case of bindData reads it, to choose
     * between the video icon and no icon.
     */
    private boolean showVideoIcon = true;
    public SignDayView(@NonNull Context context) {
        this(context, null, 0);
    }

    public SignDayView( @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        rootView = LayoutInflater.from(context).inflate(R.layout.sign_day_layout, this, true);
        dayLayout = (LinearLayout) rootView.findViewById(R.id.day_layout);
        titleView = (TextView) rootView.findViewById(R.id.sign_title);
        coinTextView = (TextView) rootView.findViewById(R.id.sign_text_coin);
        coinImageView = (ImageView) rootView.findViewById(R.id.sign_image_coin);
        coinBoxView = (ImageView) rootView.findViewById(R.id.sign_coin_box);

        // Compares the display width in pixels. A width of 480 or less gets a day box of
        // ScreenUtil.dp2px(60) and no video icon, and wider screens get dp2px(72). Only the width
        // of dayLayout's existing layout params is changed.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        if (width <= 480 ) {
            showVideoIcon = false;
            dayLayout.getLayoutParams().width = ScreenUtil.dp2px(context, 60.0F);
        }
        else {
            dayLayout.getLayoutParams().width = ScreenUtil.dp2px(context, 72.0F);
        }
    }

    /**
     * Does nothing for a null bean. Cases are tried in order: the bean is today (isSignDay 1),
     * then the make-up rules when allowAddSign is true, then a plain day. For example, isSignDay
     * 0, allowAddSign true and isAddSign 1 give the make-up title, the video icon on wide screens
     * and the today background.
     */
    public void bindData(SignBean signBean, int index, boolean allowAddSign){
        if(null == signBean){
            return;
        }
        if(signBean.getIsSignDay() == 1){
            // 今天
            setAlertLeftIcon(null);
            // Today keeps its own title and background until progress is 1. After that it looks
            // like any signed day, with its day title and the signed overlay.
            if(signBean.getProgress() != 1){
                setTitle(context.getString(R.string.welfare_today));
                dayLayout.setForeground(null);
                dayLayout.setBackground(context.getDrawable(R.drawable.welfare_sign_today));
            }else{
                // 已签到
                setTitle(getDayTitle(index));
                dayLayout.setForeground(context.getDrawable(R.drawable.welfare_sign_signed));
                dayLayout.setBackground(context.getDrawable(R.drawable.welfare_sign_unsign));
            }
        }else if(allowAddSign){
            // 补签
            if(signBean.getIsAddSign() == 1){
                // 可补签
                setTitle(context.getString(R.string.welfare_may_add_sign));
                if (showVideoIcon) {
                    setAlertLeftIcon(context.getDrawable(R.drawable.welfare_watch_vedio));
                }
                else {
                    setAlertLeftIcon(null);
                }
                dayLayout.setForeground(null);
                dayLayout.setBackground(context.getDrawable(R.drawable.welfare_sign_today));
            }else{
                // 不可补签
                setAlertLeftIcon(null);
                // The overlay is cleared first so that one from an earlier bind does not remain.
                // It is put back only when progress is 1.
                dayLayout.setForeground(null);
                if(signBean.getProgress() == 1){
                    dayLayout.setForeground(context.getDrawable(R.drawable.welfare_sign_signed));
                }
                setTitle(getDayTitle(index));
                dayLayout.setBackground(context.getDrawable(R.drawable.welfare_sign_unsign));
            }
        }else{
            // 其他日期
            dayLayout.setForeground(null);
            if(signBean.getProgress() == 1){
                dayLayout.setForeground(context.getDrawable(R.drawable.welfare_sign_signed));
            }
            setTitle(getDayTitle(index));
            setAlertLeftIcon(null);
            dayLayout.setBackground(context.getDrawable(R.drawable.welfare_sign_unsign));
        }

        setCoinNum(signBean.getCoin());

        // Index 6, the seventh cell, shows the coin box in place of the count and coin icon. Every
        // other index shows those two and hides the box.
        if(index == 6){
            coinTextView.setVisibility(GONE);
            coinImageView.setVisibility(GONE);
            coinBoxView.setVisibility(VISIBLE);
        }else{
            coinTextView.setVisibility(VISIBLE);
            coinImageView.setVisibility(VISIBLE);
            coinBoxView.setVisibility(GONE);
        }

    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
     * minimum size first or the icon would not show. Passing null clears all four compound
     * drawables of the title.
     */
    public void setAlertLeftIcon(Drawable drawable){
        if(null != drawable){
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }else{
            titleView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setTitle(String title){
        titleView.setText(title);
    }

    private void setCoinNum(int num){
        coinTextView.setText("x"+num);
    }

    /**
     * Maps index 0 to 6 onto the day1 to day7 strings; for example, 3 gives welfare_withdraw_day4.
     * Any other index leaves -1 and yields an empty title.
     */
    private String getDayTitle(int day){
        int resourceId = -1;
        switch (day){
            case 0:
                resourceId = R.string.welfare_withdraw_day1;
                break;
            case 1:
                resourceId = R.string.welfare_withdraw_day2;
                break;
            case 2:
                resourceId = R.string.welfare_withdraw_day3;
                break;
            case 3:
                resourceId = R.string.welfare_withdraw_day4;
                break;
            case 4:
                resourceId = R.string.welfare_withdraw_day5;
                break;
            case 5:
                resourceId = R.string.welfare_withdraw_day6;
                break;
            case 6:
                resourceId = R.string.welfare_withdraw_day7;
                break;
            default:
                resourceId = -1;
                break;
        }
        if(resourceId != -1){
            return context.getString(resourceId);
        }
        return "";
    }

}

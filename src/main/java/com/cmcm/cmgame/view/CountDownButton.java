/*
 * Button that counts down 60 seconds before it can be pressed again, used for requesting a
 * verification code. startCountDown disables it and starts a Timer whose task fires at once and
 * then every second. Each tick posts to the UI thread, decrements secondsLeft and shows it.
 * stopCountDown restores the clickable state, label and colours when the count reaches zero or the
 * view is detached.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.cmcm.cmgame.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码按钮
 */
public class CountDownButton extends Button {

    private int secondsLeft = 60;
    private Timer timer;

    public CountDownButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        // A running countdown leaves the button unclickable, so a second call cannot start another
        // timer.
        if (!isClickable()){
            return;
        }
        secondsLeft = 60;
        setClickable(false);
        setTextColor(Color.parseColor("#FFFFFF"));
        setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cmgame_sdk_common_submit_selector_no_enable));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 0, 1000);
    }

    public void stopCountDown(){
        if (timer!=null){
            timer.cancel();
        }
        secondsLeft = 0;
        setClickable(true);
        setText(getContext().getString(R.string.cmgame_sdk_login_get_verify_code));
        setTextColor(ContextCompat.getColor(getContext(), R.color.cmgame_sdk_common_title));
        setBackground(
            ContextCompat.getDrawable(getContext(), R.drawable.cmgame_sdk_common_submit_selector));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            stopCountDown();
            timer = null;
        }
    }

    public void tick() {
        post(new Runnable() {
            @Override
            public void run() {
                // The first tick runs at once, so the label reads 59s, then one second less each
                // second; about 59 seconds after the start it reaches 0 and the label is restored.
                secondsLeft--;
                setText(String.valueOf(secondsLeft) + "s");
                if (secondsLeft == 0) {
                    stopCountDown();
                }
            }
        });
    }
}

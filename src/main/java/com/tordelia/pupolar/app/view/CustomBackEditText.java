/*
 * Lets a screen react when the back key is pressed while this text field has focus.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToggleListener;

/**
 * 重写EditText，监听返回键
 */
public class CustomBackEditText extends EditText {
    private ToggleListener backListener;

    public CustomBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(ToggleListener listener) {
        backListener = listener;
    }

    /**
     * Runs before the input method handles the key, and returning false lets back still reach it,
     * for example to close the keyboard. There is no check on the event action, so a key down and
     * a key up each notify the listener with true.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger2.info("BackEditText", "KeyEvent.KEYCODE_BACK");
            if (backListener != null) {
                backListener.onToggle(true);
            }
        }
        return false;
    }

}

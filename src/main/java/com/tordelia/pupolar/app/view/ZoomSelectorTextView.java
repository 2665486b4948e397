/*
 * Text view that scales to 90 percent while pressed and back to full size otherwise, on every
 * drawable state change.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 增加按下变小、松开变大的动画效果
 */
public class ZoomSelectorTextView extends AppCompatTextView {
    public ZoomSelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // No clickable check is made, so the scale follows the pressed state alone.
        if (isPressed()) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        } else {
            setScaleX(1f);
            setScaleY(1f);
        }
    }
}

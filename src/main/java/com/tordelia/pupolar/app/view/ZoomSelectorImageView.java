/*
 * Image view that shrinks to 90 percent scale while pressed and returns to full size when
 * released, checked on every drawable state change.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可点击时增加按下变小、松开变大的动画效果
 */
public class ZoomSelectorImageView extends AppCompatImageView {
    public ZoomSelectorImageView(Context context) {
        super(context);
    }

    public ZoomSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A view that is not clickable keeps whatever scale it already has.
        if(isClickable()) {
            if (isPressed()) {
                setScaleX(0.9f);
                setScaleY(0.9f);
            } else {
                setScaleX(1f);
                setScaleY(1f);
            }
        }
    }
}

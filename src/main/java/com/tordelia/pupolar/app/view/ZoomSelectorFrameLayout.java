package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可点击时增加按下变小、松开变大的动画效果 (frame layout form of ZoomSelectorImageView)
 */
public class ZoomSelectorFrameLayout extends FrameLayout {

    public ZoomSelectorFrameLayout(Context context) {
        super(context);
    }

    public ZoomSelectorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isClickable()) {
            if (isPressed()) {
                setScaleX(0.95f);
                setScaleY(0.95f);
            } else {
                setScaleX(1f);
                setScaleY(1f);
            }
        }
    }
}

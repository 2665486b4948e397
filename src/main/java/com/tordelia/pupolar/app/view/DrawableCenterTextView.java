/*
 * Text view that moves its left drawable and its text together so the pair sits centred
 * horizontally, and that shrinks a little while pressed.
 */
package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 使显示在AppCompatTextView中的位图与文字作为一个整体居中
 */
public class DrawableCenterTextView extends AppCompatTextView {

    @Override
    protected void onDraw(Canvas canvas) {

        // Index 0 of the compound drawables is the left one; without it nothing is moved. Example:
        // width 300, text 100, drawable 24 and padding 8 give a body of 132, so the shift is
        // (300-132)/2 = 84.
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            //获取textView字符串的长度
            float textWidth = getPaint().measureText(getText().toString());
            //android:drawablePadding设置的值
            int drawablePadding = getCompoundDrawablePadding();
            //获取drawableLeft的宽度
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            //获取textView的总长度
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            //水平平移的距离
            canvas.translate((getWidth() - bodyWidth)/2 ,0);
        }
        // The translation must come before super.onDraw so that the drawable and the text are both
        // drawn shifted.
        super.onDraw(canvas);
    }

    //按压时按钮缩小
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // While pressed the view is scaled to 90 percent on both axes; any other state restores
        // full size.
        if (isPressed()) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        } else {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    protected DrawableCenterTextView() {
        super(null);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

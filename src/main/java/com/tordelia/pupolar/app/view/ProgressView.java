package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress shown with a line (type 0, LineProgressDrawable) or a spinner (type 1,
 * LoadingDrawable).
 */
public class ProgressView extends View {
    public static final int TYPE_LINE = 0;
    public static final int TYPE_SPINNER = 1;

    private AnimatedProgressDrawable drawable;
    private int type = -1;
    private int progress;
    private int secondaryProgress;
    private int max = 100;
    private boolean hasAnimation = true;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(TYPE_LINE);
    }

    public void setType(int type) {
        if (this.type == type) {
            return;
        }
        this.type = type;
        if (drawable != null) {
            drawable.stop();
            drawable.setCallback(null);
        }
        drawable = type == TYPE_SPINNER ? new LoadingDrawable(getContext()) : new LineProgressDrawable(getContext());
        drawable.setCallback(this);
        drawable.setMaxValue(max);
        drawable.setValue(progress);
        drawable.setAnimating(hasAnimation);
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        invalidate();
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
        drawable.setAnimating(hasAnimation);
    }

    public void startLoading() {
        drawable.start();
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        drawable.setValue(this.progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = Math.max(0, Math.min(max, secondaryProgress));
        invalidate();
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setMax(int max) {
        this.max = max;
        drawable.setMaxValue(max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        drawable.stop();
        super.onDetachedFromWindow();
    }
}

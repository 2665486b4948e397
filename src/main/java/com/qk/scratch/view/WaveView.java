/*
 * start() runs an endless linear animator whose value is a phase running from 0 to 2π every 1.5 s.
 * Each update stores the phase and redraws, and stop() cancels the animator and clears the wave.
 * onDraw fills a closed path that starts at the bottom-left corner, follows one sine period across
 * the width and drops back down at the bottom-right.
 */
package com.qk.scratch.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A translucent sine wave that rolls along the bottom of a welfare card while it runs.
 */
public class WaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ValueAnimator mAnimator;
    private float mPhase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(0x55FFFFFF);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (isWaveRunning()) {
            return;
        }
        // One full period, so the jump from 2π back to 0 on each repeat shows no seam.
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
        }
        // With mAnimator null, the next onDraw draws nothing, which removes the wave.
        invalidate();
    }

    public boolean isWaveRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || mAnimator == null) {
            return;
        }
        // Crest and trough sit a sixth of the height either side of the middle, e.g. h 60 gives y
        // from 20 to 40.
        float amplitude = h / 6f;
        float base = h / 2f;
        mPath.reset();
        mPath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // A growing phase moves the crests toward smaller x, so the wave rolls to the left.
            float y = (float) (base + amplitude * Math.sin(2 * Math.PI * x / w + mPhase));
            mPath.lineTo(x, y);
        }
        // Reaches x = w even when w is not a multiple of 4, e.g. w 102 ends the curve at 100 and
        // this line runs on to 102.
        mPath.lineTo(w, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}

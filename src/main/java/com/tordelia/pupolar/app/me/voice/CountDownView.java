/*
 * Draws a ring-shaped progress arc that grows clockwise from the top over a timed countdown and
 * notifies a listener when the circle is complete. startCountdown clears the arc and starts a
 * ValueAnimator that runs from 0 to 360 degrees. On each frame the view stores the angle, redraws,
 * and at 360 calls the listener. getProcessTime converts the current angle back into elapsed
 * milliseconds.
 */
package com.tordelia.pupolar.app.me.voice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CountDownView extends View {

    private Paint paint;
    private int strokeColor = Color.parseColor("#FF00CEEE");
    private float strokeWidth = 8f;

    private float sweepAngle;
    /**
     * Countdown length in milliseconds. The value only counts if it is set before the first
     * startCountdown, because the animator built at that point keeps its duration.
     */
    private int countdownTime = 10*1000;

    private CountdownListener listener;
    private ValueAnimator animator;

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth); //画笔宽度
        paint.setStyle(Paint.Style.STROKE); //空心
        paint.setColor(strokeColor); //画笔颜色

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getMeasuredWidth()/2;
        int centerY = getMeasuredHeight()/2;
        // Half the stroke is subtracted so the stroke stays inside the view. For a 200 by 200 view
        // with an 8 px stroke, the centre is at 100, the radius is 96, and the oval spans 4 to
        // 196.
        int radius = (int) (Math.min(centerX, centerY) - strokeWidth/2);

        RectF oval = new RectF(centerX-radius, centerY- radius,
                centerX + radius, centerY + radius); //defines the oval shape

        // Starting at -90 degrees puts the arc's start at twelve o'clock. Passing false for
        // useCenter draws an open ring segment rather than a filled wedge.
        canvas.drawArc(oval, -90f, sweepAngle, false, paint);
    }

    public void setStrokeColor(int color){
        this.strokeColor = color;
        paint.setColor(strokeColor);
    }
    public void setStrokeWidth(int widthSize){
        this.strokeWidth = widthSize;
        paint.setStrokeWidth(strokeWidth);
    }
    public void setCountdownTime(int countdownTime){
        this.countdownTime = countdownTime;
    }

    public void startCountdown(){
        // Resetting to 0 means a restart begins with an empty ring, even before the first
        // animation frame arrives.
        sweepAngle = 0;
        ensureAnimator();
        animator.start();
    }

    public void cancelCountdown(){
        if(animator != null){
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountdown();
        super.onDetachedFromWindow();
    }

    public float getProcessTime(){
        // Converts degrees back to time. With 10000 ms, an angle of 18 gives 18 × 27.78 ≈ 500 ms,
        // and a full 360 gives 10000.
        return sweepAngle*(countdownTime/360f);
    }

    public void setOnCountDownListener(CountdownListener listener){
        this.listener = listener;
    }

    public interface CountdownListener{
        void onFragmentAction();
    }

    /**
     * The animator is built once and reused for every countdown.
     */
    private void ensureAnimator(){
        if(animator == null){
            animator = createAnimator(countdownTime);
        }
    }

    private ValueAnimator createAnimator(long duration){
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (Float) animation.getAnimatedValue();
                postInvalidate();
                // The listener fires only on a frame whose value has reached the full circle.
                if(sweepAngle>= 360f && listener!=null){
                    listener.onFragmentAction();
                }
            }
        });
        return animator;
    }

}

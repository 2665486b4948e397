/*
 * Draws a loading spinner: a ring of 20 short radial ticks, part of which is painted in a second
 * colour that sweeps around as progress rises. startAnimation runs a repeating one-second linear
 * animator whose value becomes progress and triggers a redraw. Each repeat bumps cycleCount, which
 * swaps the two paints' roles in onDraw. Stroke width and geometry come from the size recorded in
 * onMeasure.
 */
package org.egret.api.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SpinnerView extends View {

    //边框的宽度
    private int strokeWidth = 6;

    //当前进度(0-1)
    private float progress = 0f;

    //底色画笔
    private Paint basePaint;

    //当前进度的画笔
    private Paint progressPaint;

    //动画
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;
    /**
     * Counts completed animator repeats; onDraw uses only its parity to choose the paint order.
     */
    private int cycleCount = 0;

    /**
     * Called from the animator's update listener; postInvalidate schedules onDraw and may also be
     * called off the UI thread.
     */
    public void setCurrentProgress(float progress) {
        //更新进度
        this.progress = progress;
        //更新UI
        postInvalidate();
    }

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //抗锯齿和防抖动处理
        basePaint = new Paint();
        basePaint.setDither(true);
        basePaint.setAntiAlias(true);
        basePaint.setColor(Color.GRAY);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(strokeWidth);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setStrokeJoin(Paint.Join.ROUND);

        progressPaint = new Paint();
        progressPaint.setDither(true);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.RED);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The stroke is one twentieth of the height, so a 192 px view gets 9 px, replacing the
        // field's default of 6.
        strokeWidth = viewHeight/20;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        basePaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        final int DRAW_COUNT = 20;  //绘制数量
        // A progress of 0.37 highlights (int)7.4, which is 7 ticks.
        final int DRAW_PROGRESS_INT = (int)(progress*DRAW_COUNT);

        final double DRAW_LINE_RADIO = 0.4;

        int centerX = viewWidth/2;
        int centerY = viewHeight/2;
        // Each tick starts inset px above the centre and runs lineLength toward it. For a width of
        // 108, centerX is 54, lineLength is 21.6 and the inset is 48, so a tick spans 48 to 26.4
        // px above the centre.
        double lineLength = centerX * DRAW_LINE_RADIO;    //线的长度是半径的40%
        int lineStartInsetRadius = (int) (viewWidth * 0.45); //向内缩进距离
        final float DRAW_ANGLE = 360f / DRAW_COUNT;

        // The rotations accumulate on the canvas; restore undoes them, so later drawing on this
        // canvas is not rotated.
        canvas.save();

        // Even cycles draw every tick gray, then the first progress ticks red; odd cycles draw
        // every tick red, then gray over the first ones. The colour therefore fills the ring on
        // one pass and empties it on the next.
        if (cycleCount%2 == 0) {
            // 画笔方式1
            for(int item = 0; item < DRAW_COUNT; item++){
                canvas.drawLine(centerX, centerY-lineStartInsetRadius, centerX, (float) (centerY-lineStartInsetRadius+lineLength), basePaint);
                canvas.rotate(DRAW_ANGLE, centerX, centerY);
            }
            // The twenty 18-degree turns above add up to a full circle, so this pass starts on the
            // same tick as the full pass.
            for(int item = DRAW_PROGRESS_INT; item > 0; item--){
                canvas.drawLine(centerX, centerY-lineStartInsetRadius, centerX, (float) (centerY-lineStartInsetRadius+lineLength), progressPaint);
                canvas.rotate(DRAW_ANGLE, centerX, centerY);
            }
        }else{
            // 画笔方式2
            for(int item = 0; item < DRAW_COUNT; item++){
                canvas.drawLine(centerX, centerY-lineStartInsetRadius, centerX, (float) (centerY-lineStartInsetRadius+lineLength), progressPaint);
                canvas.rotate(DRAW_ANGLE, centerX, centerY);
            }
            for(int item = DRAW_PROGRESS_INT; item > 0; item--){
                canvas.drawLine(centerX, centerY-lineStartInsetRadius, centerX, (float) (centerY-lineStartInsetRadius+lineLength), basePaint);
                canvas.rotate(DRAW_ANGLE, centerX, centerY);
            }
        }

        canvas.restore();
    }

    //开始动画
    public void startAnimation(){
        // The animator is built only once; calling again while it exists does nothing.
        // stopAnimation clears it, so the next start builds a new one.
        if (animator == null) {
            //每个周期1秒
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);//无限重复
            animator.setInterpolator(new LinearInterpolator());//匀速
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    cycleCount++;
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    setCurrentProgress(value);
                }
            });
            animator.start();
        }
    }

    //停止动画
    public void stopAnimation(){
        // Cancel and end stop the run at once, and dropping the reference lets startAnimation
        // begin a fresh one. cycleCount and progress are kept, so the next run may start with
        // either paint order.
        if (animator != null) {
            animator.cancel();
            animator.end();
            animator.addUpdateListener(null);
            animator.addListener(null);
            animator = null;
        }
    }
}

package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.tordelia.pupolar.R;

/**
 * Horizontal progress line drawn at the vertical center of the bounds. When animating, it grows by
 * stepSize each frame toward width * ratio; otherwise it jumps straight to that length.
 */
public class LineProgressDrawable extends AnimatedProgressDrawable
{
    /**
     * IDLE means not running. isRunning() treats every other state as running.
     */
    private final static int IDLE = 0;
    private final static int ANIMATING = 1;
    private final static int PENDING = 2;
    private final static int PENDING_ANIMATING = 3;
    private int stepSize = 2;
    private Paint paint;
    private int cycle;
    private float ratio;
    private int strokeWidth;
    private int[] colors;
    private int mode = 0;
    private float progress;
    private boolean animating = true;
    private int animState = IDLE;
    private int startPhase;
    private float maxValue = 1.0f;
    private float value = 0.0f;
    private int trackColor;
    private float drawnLength;

    public LineProgressDrawable(Context context) {
        this.animState = IDLE;
        this.maxValue = 1.0f;
        this.value = 0.0f;
        // Each run posts the next frame about 16 ms later until the state returns to IDLE.
        this.frameTask = new Runnable() {
            @Override
            public void run() {
                advanceFrame();
            }
        };

        setStrokeWidth(DimensionUtils.dpToPx(context, 2.0F));
        setColors(new int[]{context.getResources().getColor(R.color.widget_system_blue)});
        setTrackColor(0xffdfdfdf);
        setStepSize(2);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        // The paint copies strokeWidth here. Later setStrokeWidth calls update this paint too.
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        if (animating) {
            drawAnimated(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    /**
     * Example: width 300, ratio 0.5, stepSize 2 gives a target of 150. The line reaches 150 after
     * 75 frames. Frame 76 would reach 152, so it is clamped to 150 and the animation stops, about
     * 1.2 s at 16 ms per frame.
     */
    private void drawAnimated(Canvas canvas){
        Rect bounds = this.getBounds();
        int logicWidth = bounds.width();
        int logicHeight = bounds.height();
        float length = (float) logicWidth;
        float targetLength = length * ratio;
        // A ratio of 0 empties the line at once, without animating back down.
        if (ratio == 0.0f) {
            drawnLength = 0.0f;
            this.stop();
        } else {
            drawnLength += (float) stepSize;
            boolean exceed = drawnLength > targetLength;
            drawnLength = (exceed ? targetLength : drawnLength);
            boolean finish = exceed;
            if (finish) {
                this.stop();
            }
        }
        // Half the height by shift, so a height of 7 gives 3.
        int centerY = logicHeight >> 1;

        // Mode 1 fills from the right edge leftward. Every other mode fills from the left.
        if (mode == 1) {
            paint.setColor(trackColor);
            canvas.drawLine(0, centerY, length, centerY, paint);
            paint.setColor(colors[0]);
            canvas.drawLine(length - drawnLength, centerY, length, centerY, paint);

            //lazy draw end
            if (drawnLength <= 0.0f) {
                stop();
            }
        } else {
            paint.setColor(trackColor);
            canvas.drawLine(0, centerY, length, centerY, paint);
            paint.setColor(colors[0]);
            canvas.drawLine(0, centerY, drawnLength, centerY, paint);

            //lazy draw end
            if (drawnLength >= length) {
                stop();
            }
        }
    }

    /**
     * Draws width * ratio directly with no stepping, and overwrites drawnLength so a later
     * animated draw continues from this length.
     */
    private void drawStatic(Canvas canvas) {
        Rect bounds = this.getBounds();
        int logicWidth = bounds.width();
        int logicHeight = bounds.height();
        float length = (float) logicWidth;
        float targetLength = length * ratio;
        drawnLength = targetLength;
        int centerY = logicHeight >> 1;
        if (mode == 1) {
            paint.setColor(trackColor);
            canvas.drawLine(0, centerY, length, centerY, paint);
            paint.setColor(colors[0]);
            canvas.drawLine(length - drawnLength, centerY, length, centerY, paint);
            //lazy draw end
            if (drawnLength <= 0.0f) {
                stop();
            }
        } else {
            paint.setColor(trackColor);
            canvas.drawLine(0, centerY, length, centerY, paint);
            paint.setColor(colors[0]);
            canvas.drawLine(0, centerY, drawnLength, centerY, paint);

            //lazy draw end
            if (drawnLength >= length) {
                stop();
            }
        }
    }

    /**
     * Set Animation Mode of Line Progress Drawable.
     */
    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 0xfffffffd;
    }

    public int getCycle() {
        return cycle;
    }

    /**
     * Get the current progress value.
     *
     * @return the current progress value
     */
    @Override
    public synchronized float getValue() {
        return value;
    }

    /**
     * Set the current progress value in a range between 0.0 and maxValue.
     * Values lower/higher than this interval will be clipped at its boundaries.
     *
     * @param newValue the new progress value
     */
    @Override
    public synchronized void setValue(float newValue) {
        // value is clamped to [0, maxValue] and ratio is value / maxValue. For example, max 200
        // and value 50 give 0.25. A maxValue of 0 gives a ratio of 0.
        value = Math.min(this.maxValue, Math.max(0.0f, newValue));
        float ratio = this.maxValue > 0.0f ? value / this.maxValue : 0.0f;
        // A full bar switches to static drawing, so it appears at once instead of stepping up.
        if (ratio == 1.0) {
            this.animating = false;
        } else {
            this.animating = true;
        }
        // Float.compare avoids a redraw or restart when the ratio is unchanged. The animation
        // starts only if it is not running and the ratio is nonzero.
        if (Float.compare(this.ratio, ratio) != 0) {
            this.ratio = ratio;
            if (this.animating) {
                if (this.isRunning()) {
                    this.invalidateSelf();
                } else if (this.ratio != 0.0f) {
                    this.start();
                } else {
                    this.invalidateSelf();
                }
            } else {
                this.invalidateSelf();
            }
        }
    }

    /**
     * Get the current ratio of the progress of this drawable.
     * @return Current progress.
     */
    @Override
    public float getProgress() {
        return progress;
    }

    /**
     * Set the current progress to a specific value.
     *
     * @param p the new progress, between 0 and 1
     */
    @Override
    public void setProgress(float p) {
        // progress is clamped to [0, 1]. Setting the same value again returns without redrawing.
        float progress = Math.min(1.0f, Math.max(0.0f, p));
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;

        if (isRunning()) {
            invalidateSelf();
        } else if (this.progress != 0.0f) {
            start();
        }
    }

    @Override
    public void start() {
        startAnimation(false);
    }

    /**
     * Stops the animation.
     *
     * @see #start()
     */
    @Override
    public void stop() {
        stopAnimation(false);
    }

    private void startAnimation(final boolean immediate) {
        if (isRunning()) {
            return;
        }

        if(immediate) {
            animState = ANIMATING;
        }
        animState = PENDING;

        // The first frame is posted 16 ms ahead, roughly one frame at 60 Hz.
        scheduleSelf(frameTask, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    private void stopAnimation(final boolean immediate) {
        if (!isRunning()) {
            return;
        }

        // IDLE is set before unscheduling, so a frame task already running returns early in
        // advanceFrame.
        animState = IDLE;
        unscheduleSelf(frameTask);
        invalidateSelf();
    }

    /**
     * Indicates whether the animation is currently running or not.
     *
     * @return true if the animation is running, false otherwise
     */
    @Override
    public boolean isRunning() {
        return animState != IDLE;
    }

    /**
     * Setup the next animation frame.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Scheduling from IDLE puts the drawable in a running state, so isRunning() is true while
        // a frame is queued.
        if (animState == IDLE) {
            animState = startPhase > 0 ? ANIMATING : PENDING_ANIMATING;
        }
        super.scheduleSelf(what, when);
    }

    /**
     * Schedule the next frame and redraw while the animation is running.
     */
    private void advanceFrame() {
        // Returning without rescheduling is what ends the frame loop.
        if (animState == IDLE) {
            return;
        }

        // next frame
        scheduleSelf(frameTask, SystemClock.uptimeMillis() + 16);

        invalidateSelf();
    }

    private final Runnable frameTask;

    @Override
    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (paint != null) {
            paint.setStrokeWidth(strokeWidth);
            invalidateSelf();
        }
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    @Override
    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public synchronized float getMaxValue() {
        return maxValue;
    }

    /**
     * Set the maximum progress value. Negative values are clipped to 0.
     *
     * @param newValue the new maximum value
     */
    @Override
    public synchronized void setMaxValue(float newValue) {
        // Negative values are clipped to 0. The ratio is not recomputed here, so a new maximum
        // takes effect on the next setValue.
        if(newValue < 0.0f) {
            newValue = 0.0f;
        }
        if (newValue != maxValue) {
            maxValue = newValue;
        }
    }

    /**
     * Set whether the line progress should animate or not.
     * Default value is true. A non-animated line represents
     * the progress on a scale between 0 and maxValue.
     *
     * @param animating true to animate, false otherwise
     */
    @Override
    public void setAnimating(boolean animating) {
        // setValue overrides this flag whenever the ratio changes: false at a ratio of 1, true
        // otherwise.
        this.animating = animating;
    }
}

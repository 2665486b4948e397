package com.tordelia.pupolar.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.tordelia.pupolar.R;

/**
 * A circular spinner. A stroke grows, holds, shrinks and holds while it rotates, then cycles to
 * the next color.
 */
public class LoadingDrawable extends AnimatedProgressDrawable {
    /** The duration in ms of one full rotation. */
    private int    rotationDuration;
    /** The duration for one step of the sweeping. */
    private int    sweepDuration;
    /** The colors that are used for the progress stroke. */
    private int[]  colors;
    /** The inset for this ProgressDrawable. */
    private int    inset;
    /** The start angle for the progress stroke. */
    private float  startAngle;
    /** The maximum sweep angle of the progress stroke when animating. */
    private float  endAngle;
    /** The minimum angle of the progress stroke when animating. */
    private float  minSweepAngle;
    /** The stroke width of the progress stroke. */
    private int    strokeWidth;
    /** If the stroke rotates in the reversed direction. */
    private boolean reversed;

    private Context context;
    /**
     * The drawing state: 0 = not started, 1 = ring expansion running, 2 or 3 = rotating, 4 = finishing.
     */
    private int     state                    = 0;
    /** The system time in ms when the current state started. */
    private long    stateStartTime;
    /** The duration of the ring state change. */
    private int     ringDuration;
    /** The growth factor of the rings. */
    private float   ringScale;
    /** The colors that are used during the ringing state. */
    private int[]   ringColors;
    /**
     * The duration of the finishing state, in which the stroke width is build down before the animation stops.
     */
    private int     finishDuration;
    private long    previousTime;
    /** The start time of the current animation phase. */
    private long    stepStartTime;
    /**
     * The minimum period the angle is drawn with the same sweep angle but with increasing rotation, before turning back
     * to shrinking the sweep angle.
     */
    private int     stepDuration;
    /** The current rotation of the stroke. */
    private float   rotation;
    /**
     * The sweep angle of the stroke. Setting this before the start of the animation will have no effect as this value
     * will be animated.
     */
    private float   sweepAngle;
    /**
     * The current progress, between 0 and 1. Initially 0,
     */
    private float   progress;
    /** The index of the current color of the array {@link #colors}. */
    private int     colorIndex;
    /**
     * The current phase of the animation: A value from -1 to 3:
     *
     * <ul>
     * <li>-1 = ringing, the rotation has not started yet.
     * <li>0 = growing the sweep angle.
     * <li>1 = waiting during sweep position.
     * <li>2 = rotating with fixed sweep (shrinking).
     * <li>3 = waiting during shrinked position.
     * </ul>
     */
    private int     phase;
    /** The bounding rect of the stroke for the current phase of the animation. */
    private RectF   arcBounds;
    /** The Paint that is used to draw the stroke and the rings. */
    private Paint   paint;
    private Runnable frameRunnable = new Runnable() {

        @Override
        public void run() {
            runFrame();
        }
    };
    private Interpolator interpolator;
    private Paint backgroundPaint;


    public LoadingDrawable(Context context) {
        this.context = context;
        setInset(0);
        setStartAngle(0);
        setSweepAngle(0);
        setProgressDirect(0);
        setEndAngle(270);
        setMinSweepAngle(1);
        setStrokeWidth(DimensionUtils.dp2px(context,2));
        setColors(context.getResources().getColor(R.color.widget_system_blue));
        setReversed(false);
        setStepSize(2);
        setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
        setRingDuration(400);
        setRingScale(0.5F);
        setFinishDuration(400);
        // These fallbacks only apply if the setters above were given null.
        if (colors == null) {
            colors = new int[] { 0xFF0099FF };
        }
        if ((ringColors == null) && (ringDuration > 0)) {
            this.ringColors = new int[] { 0xFFB5D4FF, 0xFFDEEAFC, 0xFFFAFFFE };
        }
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        setValue(0);
        setProgress(0);
        // These overwrite the setters above. With ringDuration at 0, start() skips the ring state
        // and goes straight to rotation.
        this.stepDuration = 200;
        this.ringDuration = 0;
        this.ringScale = 0;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.arcBounds = new RectF();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(context.getResources().getColor(R.color.widget_progressview_bg_color));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas c) {
                drawFrame(c);
    }
    /**
     * Returns the current stroke color, blended with the previous color while waiting in phase 3.
     */
    private int getCurrentColor() {
        // In phase 3 the color fades from the previous color to the current one over stepDuration.
        // At 100 ms of 200 the blend is 0.5. Index 0 wraps back to the last color.
        if ((phase == 3) && (colors.length != 1)) {
            float f = Math.max(0, Math.min(1, (SystemClock.uptimeMillis() - stepStartTime)/(float) stepDuration));
            int i = colorIndex == 0 ? colors.length - 1 : colorIndex - 1;
            return ColorUtils.blendColors( colors[i], colors[colorIndex], f);
        } else {
            return colors[colorIndex];
        }
    }
    private void drawFrame(Canvas canvas) {
        float radius;
        float centerX;
        float centerY;
        Rect bounds;
        if (state == 1) {
            bounds = getBounds();
            float halfWidth = (bounds.left + bounds.right)/2F;
            float halfHeight = (bounds.top + bounds.bottom)/2F;
            radius = (Math.min( bounds.width(), bounds.height()) - 2 * inset)/2F;
            // Each ring starts one offset unit after the previous one and needs 1/ringScale units
            // to fill. With ringScale 0.5 and three colors, ringProgress is 1/(0.5*5+1), about
            // 0.286.
            float ringProgress = 1/(ringScale*(ringColors.length + 2) + 1);
            float progress =  (SystemClock.uptimeMillis() - stateStartTime) / (float)ringDuration;
            float offsetR = progress / ringProgress;
            float lastRadius = 0;
            // Walks from the newest, smallest ring out to the oldest. The innermost is filled and
            // the rest are drawn as annuli between consecutive radii. Indices past ringColors stay
            // unpainted but still set the inner radius.
            for (int i = (int) Math.floor(offsetR); i >= 0; i--) {
                float relativeOffset = Math.min( 1, (offsetR - i) * ringScale);
                float nextR = radius * relativeOffset;
                if (i < ringColors.length) {
                    if (lastRadius == 0) {
                        paint.setColor(ringColors[i]);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle( halfWidth, halfHeight, nextR, paint);
                    } else if (nextR > lastRadius) {
                        float midRadius = (lastRadius + nextR)/2F;
                        arcBounds.set( halfWidth - midRadius, halfHeight - midRadius, halfWidth + midRadius, halfHeight +
                                midRadius);
                        paint.setStrokeWidth(nextR - lastRadius);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(ringColors[i]);
                        canvas.drawCircle( halfWidth, halfHeight, midRadius, paint);
                    } else {
                        break;
                    }
                }
                lastRadius = nextR;
            }

            if (phase == -1) {
                // Rotation starts once the first ring has fully grown or the ring time has run
                // out.
                if (offsetR >= 1/ringScale || progress >= 1) {
                    reset();
                }
                return;
            }
            // Pulls the arc inward by half the stroke so the stroke stays inside the ring radius.
            radius = radius - strokeWidth/2F;
            arcBounds.set( halfWidth - radius, halfHeight - radius, halfWidth + radius, halfHeight + radius);
            paint.setStrokeWidth( strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getCurrentColor());
            canvas.drawArc( arcBounds, rotation, sweepAngle, false, paint);
        } else if (state == 4) {
            // The width shrinks linearly from strokeWidth to 0 over finishDuration; halfway
            // through it is half the width. At 0 nothing is drawn.
            float w = (float) strokeWidth * Math.max(0L, finishDuration - SystemClock.uptimeMillis() + stateStartTime)/finishDuration;
            if (w > 0) {
                bounds = getBounds();
                radius = (Math.min( bounds.width(), bounds.height()) - 2 * inset - 2 * strokeWidth + w)/2F;
                centerX = (bounds.left + bounds.right)/2F;
                centerY = (bounds.top + bounds.bottom)/2F;
                arcBounds.set( centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                paint.setStrokeWidth( w);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getCurrentColor());
                canvas.drawArc( arcBounds, rotation, sweepAngle, false, paint);
            }
        } else if (state != 0) {
            bounds = getBounds();
            // Subtracting the stroke keeps the stroke inside the bounds. For 48 px, inset 0 and
            // stroke 4, the radius is 22 and the outer edge sits at 24.
            radius = (Math.min( bounds.width(), bounds.height()) - 2 * inset - strokeWidth)/2F;
            centerX = (bounds.left + bounds.right)/2F;
            centerY = (bounds.top + bounds.bottom)/2F;
            arcBounds.set( centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            paint.setStrokeWidth( strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getCurrentColor());
            paint.setStrokeCap(Paint.Cap.ROUND);
            backgroundPaint.setStrokeWidth(strokeWidth);
            // The background circle is drawn first so the arc paints over it.
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
            canvas.drawArc( arcBounds, rotation, sweepAngle, false, paint);
        }
    }
    @Override
    public void setAlpha( int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter( ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setMaxValue( float max) {
    }

    @Override
    public float getValue() {
        return 1;
    }

    @Override
    public float getMaxValue() {
        return 1;
    }

    @Override
    public float getProgress() {
        return this.progress;
    }

    @Override
    public void setValue(float value) {
    }

    @Override
    public void setAnimating(boolean b) {
    }

    /** The spinner keeps rotating until it is stopped, so looping needs no further state. */
    public void setLoop(boolean loop) {
        setAnimating(loop);
    }

    public void setAutoStart(boolean autoStart) {
        setAnimating(autoStart);
    }

    @Override
    public void setProgress( float progress) {
        // Clamped to 0..1. Moving off 0 while stopped starts the animation; otherwise it only
        // redraws.
        float p = Math.min( 1, Math.max( 0, progress));
        if (this.progress != p) {
            this.progress = p;
            if (isRunning()) {
                invalidateSelf();
            } else {
                if (this.progress != 0) {
                    start();
                }
            }
        }
    }
    private void reset() {
        this.previousTime = SystemClock.uptimeMillis();
        this.stepStartTime = this.previousTime;
        this.rotation = this.startAngle;
        this.colorIndex = 0;
        // Sign follows the direction, so reversed arcs sweep with negative angles.
        this.sweepAngle = this.reversed ? -this.minSweepAngle : this.minSweepAngle;
        this.phase = 0;
    }
    /**
     * Starts this drawable by changing the state and animation speed.
     */
    @Override
    public void start() {
        startAnimation(ringDuration > 0);
    }
    /**
     * Starts the animation for this drawable.
     *
     * @param ringing true if the drawable shall start in state ringing, otherwise false
     */
    private void startAnimation(boolean ringing) {
        // Calling this while running never restarts or re-times the animation.
        if (isRunning()) {
            return;
        }
        if (ringing) {
            state = 1;
            stateStartTime = SystemClock.uptimeMillis();
            phase = -1;
        } else {
            reset();
        }
        // The scheduleSelf override is what sets state off 0 on the non-ringing path, so it must
        // run before isRunning is checked. 16 ms is roughly one frame at 60 fps.
        this.scheduleSelf(frameRunnable, SystemClock.uptimeMillis() + 16L);
        invalidateSelf();
    }

    /**
     * Does not stop the animation.
     */
    @Override
    public void stop() {
    }

    /**
     * Stops the animation for this drawable.
     *
     * @param finishSmoothly true if the stroke width shall be build down, otherwise false to cancel immediately
     */
    private void stopAnimation(boolean finishSmoothly) {
        if (!isRunning()) {
            return;
        }
        if (finishSmoothly) {
            this.stateStartTime = SystemClock.uptimeMillis();
            // Rescheduling here only happens from state 2. state is switched to 4 afterwards so
            // that the scheduleSelf override sees the old state.
            if (state == 2) {
                this.scheduleSelf( frameRunnable, SystemClock.uptimeMillis() + 16L);
                invalidateSelf();
            }
            state = 4;
        } else {
            state = 0;
            // Removing the pending runnable stops any further frames; the invalidate clears the
            // last drawn frame.
            unscheduleSelf(frameRunnable);
            invalidateSelf();
        }
    }
    /**
     * Returns whether this drawable is running.
     *
     * @return true if this drawable is running, otherwise false
     */
    @Override
    public boolean isRunning() {
        return state != 0;
    }
    /**
     * This extension of {@link android.graphics.drawable.Drawable#scheduleSelf(Runnable, long)} ensures the state to be run.
     *
     * @param what the action to run
     * @param when the uptime in ms to run the action
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Whenever a frame is scheduled, state becomes non-zero (1 when ringing, otherwise 3), so
        // isRunning is true from the first frame on.
        if (state == 0) {
            state = ringDuration > 0 ? 1 : 3;
        }
        super.scheduleSelf(what, when);
    }
    /**
     * Runs one frame of the animation.
     */
    private void runFrame() {
        stepAnimation();
    }
    /**
     * Performs the animation step.
     */
    private void stepAnimation() {
        long time = SystemClock.uptimeMillis();
        // Degrees turned since the last frame. 16 ms at 1000 ms per turn gives 5.76 degrees.
        float offset = 360F * (time - previousTime)/rotationDuration;
        if (reversed) {
            offset = -offset;
        }
        previousTime = time;
        switch (phase) {

            case 0:
                // A non-positive sweepDuration skips the growth and jumps straight to the hold
                // phase.
                if (sweepDuration <= 0) {
                    sweepAngle = reversed ? -minSweepAngle : minSweepAngle;
                    phase = 1;
                    rotation += offset;
                    stepStartTime = time;
                    break;
                }
                float progress = (time - stepStartTime)/(float)sweepDuration;
                float endSweep = reversed ? -endAngle : endAngle;
                float startSweep = (reversed ? -minSweepAngle : minSweepAngle);
                rotation += offset;
                // The interpolator is fed progress values above 1 for one frame before the sweep
                // is clamped.
                sweepAngle = startSweep + (endSweep - startSweep) * interpolator.getInterpolation(progress);
                if (progress > 1) {
                    sweepAngle = endSweep;
                    phase = 1;
                    stepStartTime = time;
                }
                break;

            case 1:
                rotation += offset;
                if (time - stepStartTime > stepDuration) {
                    phase = 2;
                    stepStartTime = time;
                }
                break;

            case 2:
                if (sweepDuration <= 0) {
                    sweepAngle = reversed ? -minSweepAngle : minSweepAngle;
                    phase = 3;
                    rotation += offset;
                    stepStartTime = time;
                    colorIndex = (colorIndex + 1) % colors.length;
                    break;
                }
                progress = (time - stepStartTime)/(float)sweepDuration;
                endSweep = reversed ? -endAngle : endAngle;
                startSweep = (reversed ? -minSweepAngle : minSweepAngle);
                // The amount the sweep shrinks is added to the rotation. The arc's tail then
                // catches up while its head keeps turning at the plain rotation speed.
                float newSweep = startSweep + (endSweep - startSweep) * (1 - interpolator.getInterpolation(progress));
                offset = offset + sweepAngle - newSweep;
                rotation += offset;
                sweepAngle = newSweep;
                if (progress > 1) {
                    sweepAngle = startSweep;
                    phase = 3;
                    stepStartTime = time;
                    // The color only advances once a shrink completes, wrapping back to the first
                    // color.
                    colorIndex = (colorIndex + 1) % colors.length;
                }
                break;

            case 3:
                rotation += offset;
                if (time - stepStartTime > stepDuration) {
                    phase = 0;
                    stepStartTime = time;
                }
                break;

            // Phase -1 (ringing) neither rotates nor changes the sweep.
            default:
                break;
        }
        if (state == 1) {
            if (time - stateStartTime > ringDuration) {
                state = 3;
                // A ring that ends before drawFrame has reset the sweep still gets reset here, so
                // rotation always starts from phase 0.
                if (phase == -1) {
                    reset();
                }
            }
        } else if (state == 4) {
            if (time - stateStartTime > finishDuration) {
                stopAnimation(false);
                // Returning skips the reschedule, so no frame runs after the finish.
                return;
            }
        }
        if (isRunning()) {
            this.scheduleSelf(frameRunnable, SystemClock.uptimeMillis() + 16L);
        }
        invalidateSelf();
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }



    public void setInset(int inset) {
        this.inset = inset;
    }


    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setProgressDirect(float progress) {
        this.progress = progress;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public void setSweepAngle(float sweepAngle) {
    }

    public void setMinSweepAngle(float minSweepAngle) {
        this.minSweepAngle = minSweepAngle;
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        // strokeWidth is a size code, not a pixel value
        switch (strokeWidth) {
            // Only these four codes are recognised; anything else, including a raw pixel count,
            // gives 2 dp.
            case 65536:
                this.strokeWidth = DimensionUtils.dp2px(context,1);
                break;

            case 69632:
                this.strokeWidth = DimensionUtils.dp2px(context,2);
                break;

            case 69888:
                this.strokeWidth = DimensionUtils.dp2px(context,3);
                break;

            case 69904:
                this.strokeWidth = DimensionUtils.dp2px(context,4);
                break;

            default:
                this.strokeWidth = DimensionUtils.dp2px(context,2);
                break;
        }
    }

    @Override
    public void setColors(int... colors) {
        // The array is kept as passed and must hold at least one color, because index 0 is read
        // directly.
        this.colors = colors;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setRotationDuration(int rotationDuration) {
        this.rotationDuration = rotationDuration;
    }

    public void setSweepDuration(int sweepDuration) {
        this.sweepDuration = sweepDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public void setRingScale(float ringScale) {
        this.ringScale = ringScale;
    }

    public void setFinishDuration(int finishDuration) {
        this.finishDuration = finishDuration;
    }

    @Override
    public void setStepSize(int stepSize) {
        // Values other than 1, 2 or 3 leave both durations unchanged.
        if (stepSize == 1) {
            setRotationDuration(1200);
            setSweepDuration(700);
        } else if (stepSize == 2) {
            setRotationDuration(1000);
            setSweepDuration(600);
        } else if (stepSize == 3) {
            setRotationDuration(700);
            setSweepDuration(400);
        }
    }
}

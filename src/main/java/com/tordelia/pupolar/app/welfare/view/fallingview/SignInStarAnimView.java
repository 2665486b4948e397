/*
 * Draws a one-shot burst of five-pointed stars. startStarAnimation picks a random direction and
 * reach for each star, then runs a 1.2 s animator whose value is stored in progress. onDraw uses
 * progress to move the stars out from the centre, enlarge them and fade them. progress is -1 while
 * idle, and onDraw draws nothing outside [0, 1), so the view is empty before the first start,
 * after clearAnimation and once the animator reaches 1.
 */
package com.tordelia.pupolar.app.welfare.view.fallingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The sparkle shown after a successful sign-in: a burst of stars that spread out from the centre,
 * grow and fade away.
 */
public class SignInStarAnimView extends View {

    private static final int STAR_COUNT = 12;
    private static final long DURATION_MS = 1200L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float[] angles = new float[STAR_COUNT];
    private final float[] distances = new float[STAR_COUNT];
    private final Random random = new Random();
    private ValueAnimator animator;
    /**
     * -1 means no burst is showing.
     */
    private float progress = -1f;

    public SignInStarAnimView(Context context) {
        super(context);
        init();
    }

    public SignInStarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignInStarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.rgb(0xFF, 0xD2, 0x3C));
        paint.setStyle(Paint.Style.FILL);
    }

    public void startStarAnimation() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Stars are spaced evenly around the circle (30 degrees apart for 12), and each gets
            // up to 0.4 radians of extra turn so the burst looks uneven.
            angles[i] = (float) (2 * Math.PI * i / STAR_COUNT + random.nextFloat() * 0.4f);
            // Each star travels 60% to 100% of the radius by the end.
            distances[i] = 0.6f + random.nextFloat() * 0.4f;
        }
        if (animator != null) {
            // Cancelling a running burst before starting the next keeps a single animator writing
            // progress.
            animator.cancel();
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Back to idle so the next onDraw draws nothing.
        progress = -1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0f || progress >= 1f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Alpha falls linearly; at progress 0.5 it is 127.
        paint.setAlpha((int) (255 * (1f - progress)));
        for (int i = 0; i < STAR_COUNT; i++) {
            float d = radius * distances[i] * progress;
            float x = cx + (float) Math.cos(angles[i]) * d;
            float y = cy + (float) Math.sin(angles[i]) * d;
            // Star size grows from 6% to 18% of the radius (0.12 times 0.5 up to 1.5).
            drawStar(canvas, x, y, radius * 0.12f * (0.5f + progress));
        }
    }

    private void drawStar(Canvas canvas, float x, float y, float r) {
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points alternate outer and inner radius every 36 degrees, starting straight up;
            // y is subtracted because canvas y grows downward.
            double a = Math.PI / 2 + k * Math.PI / 5;
            // Inner points at 45% of the outer radius form the spikes.
            float rr = (k % 2 == 0) ? r : r * 0.45f;
            float px = x + (float) Math.cos(a) * rr;
            float py = y - (float) Math.sin(a) * rr;
            if (k == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
        canvas.drawPath(starPath, paint);
    }
}

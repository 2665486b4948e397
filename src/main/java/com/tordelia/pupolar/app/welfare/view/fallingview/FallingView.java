/*
 * Draws an endless rain of drawables straight onto its canvas. addFallObject turns a config into
 * FallObject instances, and each onDraw advances every object one step, draws it and posts a
 * redraw 16 ms later, which keeps the loop going. Objects are placed on their first step, because
 * a position needs the view's size. Each one is re-randomised and sent back above the top when it
 * passes the bottom or drifts past a side. No further frame is posted once the view is detached,
 * has no size or holds no objects.
 */
package com.tordelia.pupolar.app.welfare.view.fallingview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A full-size view that rains the configured objects (coins) from the top: each object falls at
 * its own speed, drifts with the wind, turns, and starts again at the top once it leaves the view.
 */
public class FallingView extends View {

    private static final long FRAME_MS = 16L;

    private final List<FallObject> objects = new ArrayList<>();
    private final Random random = new Random();

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public FallingView(Context context) {
        super(context);
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FallingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds num objects built from config and starts the rain.
     */
    public void addFallObject(final FallingCoinConfig config, final int num) {
        if (config == null || config.drawable == null) {
            return;
        }
        for (int i = 0; i < num; i++) {
            // With randomCount a slot yields between 1 and count copies, otherwise exactly count;
            // a count of 0 or less still yields one copy.
            int copies = config.randomCount ? 1 + random.nextInt(Math.max(1, config.count)) : Math.max(1, config.count);
            for (int c = 0; c < copies; c++) {
                objects.add(new FallObject(config));
            }
        }
        // Requests the first draw, which starts the frame loop.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending frame so nothing redraws the view after it leaves the window.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (objects.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (FallObject o : objects) {
            o.step();
            o.draw(canvas);
        }
        // Removing before posting keeps at most one frame pending, even when another invalidate
        // also triggered this draw.
        removeCallbacks(frame);
        postDelayed(frame, FRAME_MS);
    }

    private class FallObject {
        final FallingCoinConfig config;
        float x;
        float y;
        int w;
        int h;
        float speed;
        float wind;
        float rotationStep;
        float angle;
        /**
         * False until the first step, which places the object once the view has a size.
         */
        boolean placed;

        FallObject(FallingCoinConfig config) {
            this.config = config;
        }

        private void reset(boolean anywhere) {
            // A random scale lies in [0.5, 1), so a 40 px coin becomes 20 to 40 px.
            float scale = config.randomSize ? 0.5f + random.nextFloat() * 0.5f : 1f;
            w = Math.max(1, (int) (config.width * scale));
            h = Math.max(1, (int) (config.height * scale));
            speed = config.randomSpeed ? config.speed * (0.5f + random.nextFloat() * 0.5f) : config.speed;
            wind = config.randomWind ? (random.nextFloat() * 2f - 1f) * config.wind : config.wind;
            rotationStep = config.randomRotation ? (random.nextFloat() * 2f - 1f) * config.rotation : config.rotation;
            x = random.nextInt(Math.max(1, getWidth()));
            // On first placement an object starts up to one view height above the top, so the
            // opening rain is spread out rather than arriving as one row; later resets start just
            // above the top edge.
            y = anywhere ? -random.nextInt(Math.max(1, getHeight())) - h : -h;
            placed = true;
        }

        void step() {
            if (!placed) {
                reset(true);
                // The placing step does not move the object, so it is first drawn at its start
                // position.
                return;
            }
            // About one frame in twenty the drift is nudged by up to one pixel and kept within
            // plus or minus config.wind.
            if (config.windChange && random.nextInt(20) == 0) {
                wind = Math.max(-config.wind, Math.min(config.wind, wind + (random.nextFloat() * 2f - 1f)));
            }
            if (config.rotationChange && random.nextInt(20) == 0) {
                rotationStep = Math.max(-config.rotation, Math.min(config.rotation, rotationStep + (random.nextFloat() * 2f - 1f)));
            }
            y += speed;
            x += wind;
            angle += rotationStep;
            // Recycled once its top passes the bottom edge or it is a full width outside either
            // side.
            if (y > getHeight() || x < -w || x > getWidth() + w) {
                reset(false);
            }
        }

        void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(x, y);
            // The translate comes first, so the pivot is the object's centre in its own
            // coordinates.
            canvas.rotate(angle, w / 2f, h / 2f);
            config.drawable.setBounds(0, 0, w, h);
            config.drawable.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * Runs the falling-item animation. Each added template is kept with its item count, and real items
 * are built from them once the view has a size, and again on every size change. Each onDraw moves
 * and draws all items, then posts a runnable that invalidates the view 16 ms later. Drawing and
 * posting keep each other going while any item exists, and detaching drops the pending frame.
 */
package com.qk.scratch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws items falling from the top, about 60 frames a second, while the view is shown.
 */
public class FallingView extends View {

    private static final long FRAME_DELAY = 16;

    /**
     * Parallel to mCounts: template t here is built mCounts.get(t) times, so addFallObject grows
     * both lists together.
     */
    private final List<FallObject> mTemplates = new ArrayList<>();
    private final List<Integer> mCounts = new ArrayList<>();
    private final List<FallObject> mObjects = new ArrayList<>();

    private final Runnable mFrame = new Runnable() {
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
     * Adds num items made from fallObject; they start once the view has a size.
     */
    public void addFallObject(FallObject fallObject, int num) {
        mTemplates.add(fallObject);
        mCounts.add(num);
        // Before layout no items are made here and onSizeChanged builds them instead, e.g. 30
        // coins added at startup appear when the view first gets its size.
        if (getWidth() > 0 && getHeight() > 0) {
            for (int i = 0; i < num; i++) {
                mObjects.add(new FallObject(fallObject, getWidth(), getHeight()));
            }
        }
        invalidate();
    }

    public int getFallObjectCount() {
        return mObjects.size();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old items were placed for the old size, so all of them are rebuilt from the
        // templates.
        mObjects.clear();
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int t = 0; t < mTemplates.size(); t++) {
            for (int i = 0; i < mCounts.get(t); i++) {
                mObjects.add(new FallObject(mTemplates.get(t), w, h));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mObjects.isEmpty()) {
            return;
        }
        for (FallObject object : mObjects) {
            object.drawObject(canvas);
        }
        // Dropping the pending frame first keeps a single frame queued even when onDraw also runs
        // for other reasons.
        removeCallbacks(mFrame);
        postDelayed(mFrame, FRAME_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }
}

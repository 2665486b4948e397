/*
 * Each onDraw builds a rounded-rectangle path at the view's current size, clips the canvas to it
 * and lets ImageView draw inside the clip.
 */
package com.cmcm.cmgame.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners (8 dp radius).
 */
public class CmGameRoundImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CmGameRoundImageView(Context context) {
        this(context, null);
    }

    public CmGameRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels; on a density-3 screen the radius is 24 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving first and restoring to this count removes the clip afterwards, so whatever is
        // drawn after this view's content isn't clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

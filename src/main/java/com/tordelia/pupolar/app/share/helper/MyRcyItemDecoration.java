/*
 * Decorates a RecyclerView with inset gray divider lines between items and equal left and right
 * margins around each item. onDraw paints the dividers before the items on each frame.
 * getItemOffsets adds only horizontal spacing, so each divider lies inside the bottom edge of its
 * item's bounds rather than in a gap.
 */
package com.tordelia.pupolar.app.share.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class MyRcyItemDecoration extends RecyclerView.ItemDecoration {
    private final Rect bounds = new Rect();
    private Drawable divider;

    public MyRcyItemDecoration() {
        divider = new ColorDrawable(Color.parseColor("#D6D6D6"));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    // Draws a divider below every child except the first and the last one.
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        // save and restore bracket the clip below, so it does not carry into later drawing on the
        // same canvas.
        canvas.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Dividers start 66 dp in from the left edge but still run to the right edge.
        final int dividerLeft = left + ScreenUtil.dp2px(AppContext.context, 66.0F);
        for (int i = 0; i < childCount; i++) {
            // Indices count attached child views, not adapter positions, so the skipped rows are
            // whichever views are first and last on screen; with 5 children, only indices 1, 2 and
            // 3 get a divider.
            if (i == 0 || i == (childCount - 1)) {
                continue;
            }
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);

            // Adding translationY keeps the divider moving with its item during animations.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(dividerLeft, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * @param outRect item的边界，你可以根据需要定义item的外边距。
     *                所有item默认的外边距都是0
     * @param view    正在被装饰的view。
     * @param parent  RecyclerView.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same margin on both sides and zero at top and bottom.
        int spacing = AppContext.context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        outRect.set(spacing, 0, spacing, 0);
    }
}

/*
 * Reserves room for, and paints, the theme's list divider next to each ranking row. getItemOffsets
 * adds the divider's size to each row's bottom or right edge. onDraw then paints into that gap for
 * every attached child, so both methods use the same orientation and drawable. When no context is
 * passed, or the theme gives no divider, nothing is reserved or drawn.
 */
package com.tordelia.pupolar.app.rank;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a ranking list, below each row for a
 * vertical list and to the right of it for a horizontal one.
 */
public class RankItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Attribute set for obtainStyledAttributes; index 0 of the returned TypedArray is listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    public RankItemDecoration(Context context, int orientation) {
        // Any value other than LinearLayoutManager.VERTICAL is treated as horizontal in both
        // offsets and drawing.
        this.orientation = orientation;
        if (context != null) {
            TypedArray a = context.obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            // The TypedArray is pooled and must be recycled once the drawable is read, and it must
            // not be used after that.
            a.recycle();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Only a bottom offset, so a 1px divider adds 1px below each row, including the last
            // one.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are visited, so rows scrolled off
        // screen draw nothing.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The child's bottom plus its bottom margin is where the offset reserved by
                // getItemOffsets begins, so the divider fills that gap.
                int top = child.getBottom() + params.bottomMargin;
                // Spans the parent's width minus its left and right padding, so the divider lines
                // up with padded content rather than the full view.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}

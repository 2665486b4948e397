/*
 * Draws divider lines in a RecyclerView. Each item gets dividerHeight of space below it, and
 * onDraw paints either row lines below each child or column lines to its right, depending on
 * orientation. Row lines start 66dp in from the left padding, skip the last adapter item, and in
 * mode 7 skip the first item while it is on screen.
 */
package com.tordelia.pupolar.app.contract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.ScreenUtil;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;
    private int dividerHeight = 0;
    private Context context;
    private int mode;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int mode) {
        this.context = context;
        this.orientation = orientation;

        //获取分割线drawable的一种方式
        divider = ContextCompat.getDrawable(context, R.color.rank_divider);
        this.dividerHeight = dividerHeight;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This bottom space is reserved for every item, the last one included, whatever the
        // orientation.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // LinearLayoutManager.VERTICAL selects drawVertical's column lines; any other value draws
        // row lines.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 画水平分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        int start = 0;
        // Mode 7 skips the divider below the first list item
        if (mode == 7 && childSize > 0 && parent.getChildAdapterPosition(parent.getChildAt(0)) == 0) {
            // Starting at child 1 only when child 0 is adapter position 0, that is, when the list
            // is scrolled to its very top.
            start = 1;
        }
        float distance = 66.0F;
        // The 66dp indent is converted to pixels and added to the left edge of every row line.
        int dpLenght = ScreenUtil.dpToPx(context, distance);
        // With no adapter this is -1, which matches no valid adapter position, so no child is
        // skipped as the last item.
        final int lastPosition = parent.getAdapter() == null ? -1 : parent.getAdapter().getItemCount() - 1;
        // Skips the last adapter item, so no line is drawn below it.
        for (int i = start; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == lastPosition) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            divider.setBounds(left + dpLenght, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 画垂直分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Column lines span the parent's full height inside its padding, not just the child's
        // height, and are dividerHeight wide.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}

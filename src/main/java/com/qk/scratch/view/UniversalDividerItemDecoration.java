package com.qk.scratch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the items of a vertical list or of a grid.
 * <ul>
 * <li>(context, recyclerView, spacingDp): equal gaps of spacingDp between the cells of the grid
 * the RecyclerView is laid out with (a list counts as one column).</li>
 * <li>(context, color, size, spanCount): a gap of size pixels under every list item but the
 * last, filled with color unless color is 0; spanCount -1 means a list, else a grid of that many
 * columns.</li>
 * </ul>
 */
public class UniversalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final int mSpanCount;
    private final Paint mPaint;

    public UniversalDividerItemDecoration(Context context, RecyclerView recyclerView, int spacingDp) {
        mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        mSpanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        mPaint = null;
    }

    public UniversalDividerItemDecoration(Context context, int color, int size, int spanCount) {
        mSize = size;
        mSpanCount = spanCount;
        if (color != 0) {
            mPaint = new Paint();
            mPaint.setColor(color);
        } else {
            mPaint = null;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        if (mSpanCount <= 1) {
            outRect.set(0, 0, 0, position < count - 1 ? mSize : 0);
            return;
        }
        int column = position % mSpanCount;
        outRect.left = column * mSize / mSpanCount;
        outRect.right = mSize - (column + 1) * mSize / mSpanCount;
        outRect.top = position >= mSpanCount ? mSize : 0;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null || mSpanCount > 1) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }
}

/*
 * Spaces grid items evenly by splitting the width left over after the items into per-item left and
 * right offsets, with a top margin on the first row and spacing between rows. getItemOffsets
 * copies the span count from the layout manager into spanCount before computeSpareSpace and
 * computeItemWidth use it. It may also rewrite an item's layout width when that width is
 * MATCH_PARENT or WRAP_CONTENT or leaves too little room. onDraw paints strips below and to the
 * right of each child in the configured colour.
 */
package com.tordelia.pupolar.app.contract;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView color SpaceItemDecoration for GridLayoutManager
 */
public class MoreGameItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The gap between columns and between rows, in pixels; with includeEdges it is also the inset
     * of the outer columns.
     */
    private int spacing;
    private int topMargin = 0;
    private boolean includeEdges = false;
    private boolean noBottomSpacing = false;
    /**
     * Refreshed at the start of each getItemOffsets call, and read by computeSpareSpace and
     * computeItemWidth, so they must run after that refresh.
     */
    int spanCount = 0;
    private Context context;

    private Paint dividerPaint;

    public MoreGameItemDecoration(Context context, int spacing, int topMargin, boolean includeEdges) {
        this(context, spacing, topMargin, includeEdges, false);
    }

    public MoreGameItemDecoration(Context context, int spacing, int topMargin, boolean includeEdges, boolean noBottomSpacing) {
        this(context, spacing, topMargin, includeEdges, noBottomSpacing, 0);
    }

    /**
     * The shorter constructors pass color 0, which in ARGB is fully transparent.
     */
    public MoreGameItemDecoration(Context context, int spacing, int topMargin, boolean includeEdges, boolean noBottomSpacing, @ColorInt int color) {
        this.spacing = spacing;
        this.includeEdges = includeEdges;
        this.context = context;
        this.noBottomSpacing = noBottomSpacing;
        this.topMargin = topMargin;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        spanCount = getSpanCount2(parent);
        int totalItemCount = parent.getAdapter().getItemCount();
        int spareSpace = computeSpareSpace(view);

        int leftPadding = includeEdges ? spacing : 0;

        // Each item takes an equal share of the spare width as its left plus right offset, and the
        // column index shifts that split so every inner gap equals itemSpacing. Example: 4
        // columns, spare 200, spacing 13 gives itemSize 50 and itemSpacing 58; the columns get
        // left/right of 13/37, 21/29, 29/21 and 37/13, so both edges get 13 and each pair of
        // neighbours gets 37+21=58.
        int itemSize = spareSpace / spanCount;
        int itemSpacing = (spareSpace - leftPadding * 2) / (spanCount - 1);
        int left = leftPadding + position % spanCount * (itemSpacing - itemSize);
        int right = itemSize - left;

        // Only positions below spanCount get topMargin, and a topMargin of 0 or less gives no top
        // offset anywhere.
        int tempTopMargin = (topMargin > 0 && isFirstRow(parent, position, spanCount, totalItemCount)) ? topMargin : 0;
        // The last row gets no bottom spacing unless the flag is set
        int tempBottomMargin = (!noBottomSpacing && isLastRow(parent, position, spanCount, totalItemCount)) ? 0 : spacing;

        // With the activity's four-argument constructor, every row except the last gets spacing
        // below it, and the last row gets none.
        outRect.set(left,
                tempTopMargin,
                right,
                tempBottomMargin);
    }


    /**
     * Returns the screen width minus the widths of all the columns, using the shorter display side
     * so rotation does not change the result. An item whose width or height is negative
     * (MATCH_PARENT or WRAP_CONTENT), or, with includeEdges, one that leaves no more than
     * (spanCount-1)*spacing spare, gets a computed width written into its layout params.
     */
    private int computeSpareSpace(View view) {
        int contentWidth;
        int viewWidth = view.getLayoutParams().width;
        int viewHeight = view.getLayoutParams().height;

        int screenWidth;

        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            screenWidth = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        contentWidth = screenWidth - viewWidth * spanCount;

        if (viewHeight < 0 || viewWidth < 0) {
            viewWidth = computeItemWidth();
            view.getLayoutParams().width = viewWidth;
            contentWidth = screenWidth - viewWidth * spanCount;
        } else if (includeEdges && contentWidth <= (spanCount - 1) * spacing) {
            viewWidth = computeItemWidth();
            view.getLayoutParams().width = viewWidth;
            contentWidth = screenWidth - viewWidth * spanCount;
        }

        return contentWidth;
    }

    /**
     * Splits the shorter display side, less both edge insets, evenly across spanCount and
     * subtracts a fixed 24; for example, with 1080 wide, spacing 39 and 4 columns, (1080-78)/4 =
     * 250, minus 24 = 226. Any exception leaves the result at 0.
     */
    private int computeItemWidth() {
        int itemWidth = 0;
        try {
            int screenWidth;

            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            } else {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }

            int edge = includeEdges ? spacing * 2 : 0;

            double margin = 12 * 2;
            itemWidth = (screenWidth - edge) / spanCount - (int) margin;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemWidth;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //绘制分隔线
        drawDividers(c, parent);
    }

    /**
     * For every attached child, fills a strip spacing tall under its bottom margin and a strip
     * spacing wide right of its right margin; the second strip reaches spacing below the child so
     * the two strips meet at the corner.
     */
    private void drawDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            //左上右下
            int left, top, right, bottom;

            //画横向分割线，即RecyclerView的每个item的底部画线
            left = child.getLeft();
            right = child.getRight();
            top = child.getBottom() + params.bottomMargin;
            bottom = top + spacing;
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }


            //画纵向分割线，即RecyclerView的每个item的右侧画线
            top = child.getTop();
            bottom = child.getBottom() + spacing;
            left = child.getRight() + params.rightMargin;
            right = left + spacing;
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * Indicates if the item position is in the last row of items.
     *
     * @param pos      Position of the item at the index.
     * @param spanCount Number of items in one row.
     * @param childCount Total number of items.
     * @return True if item is in last row, false otherwise.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The row count is the item count divided by spanCount, rounded up: 10 items in 4
            // columns make 3 rows, so positions 8 and 9 are in the last row.
            int rows = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
            // 如果是最后一行，返回true
            return pos / spanCount + 1 == rows;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids are not handled
        }
        return false;
    }

    /**
     * True for positions 0 to spanCount-1 in a GridLayoutManager; any other manager gives false.
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if (pos / spanCount + 1 == 1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids are not handled
        }
        return false;
    }

    /**
     * Returns -1 when the layout manager is neither kind of grid.
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }
}

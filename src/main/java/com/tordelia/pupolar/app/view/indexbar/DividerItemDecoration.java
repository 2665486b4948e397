/*
 * Paints a divider drawable after each visible child of a RecyclerView and reserves the same space
 * for it, below each item for vertical lists and to the right otherwise. The drawable is loaded
 * once from the theme's listDivider attribute by ensureDivider, which both draw methods and
 * getItemOffsets call before touching its size or bounds. The direction is taken from the
 * orientation field, compared against LinearLayoutManager.VERTICAL.
 */
package com.tordelia.pupolar.app.view.indexbar;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于设置RecyclerView的LayoutManger的分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    //布局方向
    private int orientation;
    //分割线
    private Drawable divider;

    /**
     * Loads only while the divider is unset; the styled attribute array is recycled right after
     * reading so later callers can reuse it.
     */
    private void ensureDivider(RecyclerView parent){
        if(divider == null){
            final TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL takes the horizontal path.
        if(orientation == LinearLayoutManager.VERTICAL){
            drawVertical(c, parent);
        }
        else{
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制垂直布局的分割线
     */
    public void drawVertical(Canvas c, RecyclerView parent){
        ensureDivider(parent);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView v = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height: a child ending at 120 with an 8 px margin and a 2 px
            // divider gets bounds from 128 to 130, across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 绘制水平方向的分割线
     */
    public void drawHorizontal(Canvas c, RecyclerView parent){
        ensureDivider(parent);
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same scheme turned sideways: the divider starts past the right margin, is as wide as
            // the drawable's intrinsic width and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
    /**
     * 为每个item预留分割线的空间
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ensureDivider(parent);
        // Only the bottom or right edge gets space, matching where the draw methods paint.
        if(orientation == LinearLayoutManager.VERTICAL){
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
        else{
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

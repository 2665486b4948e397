/*
 * Draws a divider above each RecyclerView item, chosen by the item's type from
 * GroupRecyclerAdapter. getItemOffsets runs during layout, reserves room for the divider and
 * records the choice in the view's tag. onDraw later reads that tag for each attached child, so
 * the tag is how the two steps share their result.
 */
package com.tordelia.pupolar.app.welfare.grouprecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;

/** getItemOffsets 方法里按条目类型选出 divider 并存进 item view 的 tag，
 *  然后在 onDraw 方法里取出来并通过 Drawable.setBounds 方法控制了该 Drawable 的位置，
 *  再调用 Drawable.draw 方法把分割线绘制在 item 的上方。
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private GroupRecyclerAdapter adapter;

    private boolean showFirstItemDivider = true;
    
    private Drawable firstChildDivider;
    private Drawable groupTitleDivider;
    private Drawable notFirstChildDivider;

    /**
     * Reused for each child's bounds, so drawing a frame allocates no Rect.
     */
    private final Rect tempRect = new Rect();

    public GroupItemDecoration(GroupRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setGroupTitleDivider(Drawable groupTitleDivider) {
        this.groupTitleDivider = groupTitleDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();
        if (!showFirstItemDivider && position == 0) {
            return;
        }
        // A null divider leaves outRect.top untouched and stores null in the tag, which onDraw
        // skips. Storing null also clears a drawable left on a recycled view.
        Drawable divider = getDividerForPosition(position);
        //在item上方留出divider的高度
        if (divider != null) {
            // onDraw uses the same intrinsic height for the band it paints, so the offset and the
            // drawing stay aligned.
            outRect.top = divider.getIntrinsicHeight();
        }
        //给item设置divider
        view.setTag(R.id.item_divider, divider);
    }

    private Drawable getDividerForPosition(int position) {
        // Any item type other than the three listed yields null, so that item gets no divider.
        GroupRecyclerAdapter.ItemType itemType = adapter.getItemType(position);

        switch (itemType) {
        case GROUP_TITLE:
            return groupTitleDivider;
        case FIRST_CHILD:
            return firstChildDivider;
        case NOT_FIRST_CHILD:
            return notFirstChildDivider;
        default:
            return null;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
    }

    
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        //只绘制看到的元素
        canvas.save();
        // With clipToPadding on, dividers span the width inside the horizontal padding and are
        // clipped to the padded area; otherwise they run edge to edge.
        final int left;
        final int right;
        //按padding裁剪绘制区域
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
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The decorated bounds include the top offset and the margins, so tempRect.top is
            // where the reserved band starts.
            parent.getDecoratedBoundsWithMargins(child, tempRect);

            Object tag = child.getTag(R.id.item_divider);
            if (tag == null || !(tag instanceof Drawable)) {
                continue;
            }

            Drawable divider = (Drawable) tag;
            // Adding translationY makes the divider follow an animating item. For example, a top
            // of 200 with translationY 12.6 gives 213, and a 2px divider then ends at 215.
            final int top = Math.round(child.getTranslationY()) + tempRect.top;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        // Undoes the padding clip set after save.
        canvas.restore();
    }

}

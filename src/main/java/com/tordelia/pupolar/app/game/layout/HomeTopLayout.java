package com.tordelia.pupolar.app.game.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;

import com.tordelia.pupolar.app.game.fragment.FragmentRefreshCallback;

/**
 * Vertical layout whose first child is a header above a scrolling list (the follower). Scrolling
 * the list up first slides the header away; scrolling down brings it back, but only while the
 * follower may scroll the header, i.e. while the list shows its first item. When the header has
 * slid fully away, the closed callback runs.
 */
public class HomeTopLayout extends LinearLayout implements NestedScrollingParent {

    private boolean followerCanScroll = true;
    private FragmentRefreshCallback closedCallback;

    public HomeTopLayout(Context context) {
        this(context, null);
    }

    public HomeTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setFollowerCanScroll(boolean canScroll) {
        followerCanScroll = canScroll;
    }

    public void setOnClosedCallback(FragmentRefreshCallback callback) {
        closedCallback = callback;
    }

    private int getHeaderHeight() {
        if (getChildCount() < 2) {
            return 0;
        }
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The follower gets the whole height, so it fills the screen once the header is gone.
        if (getChildCount() >= 2) {
            View follower = getChildAt(getChildCount() - 1);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > 0) {
                follower.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                setMeasuredDimension(getMeasuredWidth(), getHeaderHeight() + height);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        int headerHeight = getHeaderHeight();
        int scrollY = getScrollY();
        boolean hide = dy > 0 && scrollY < headerHeight;
        boolean show = dy < 0 && scrollY > 0 && followerCanScroll
                && !target.canScrollVertically(-1);
        if (hide || show) {
            int targetY = Math.max(0, Math.min(headerHeight, scrollY + dy));
            consumed[1] = targetY - scrollY;
            scrollTo(0, targetY);
            if (targetY == headerHeight && scrollY != headerHeight && closedCallback != null) {
                closedCallback.onRefresh();
            }
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return false;
    }
}

/*
 * setViewPager makes the indicator the pager's page-change listener and builds one tab per adapter
 * page through notifyDataSetChanged. A tap calls the pager's setCurrentItem; the pager then
 * reports onPageSelected, which restyles the tabs through setCurrentItem and passes the event on,
 * so the pager decides which page is selected. selectedIndex holds the last index that was styled.
 */
package com.tordelia.pupolar.app.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled from the adapter's page titles. Tapping a tab
 * shows its page; the current page's tab is highlighted. Page changes are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    private static final int SELECTED_COLOR = Color.parseColor("#FF333333");
    private static final int NORMAL_COLOR = Color.parseColor("#FF999999");

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager view) {
        // Attaching the same pager again would register this listener twice, so the method returns
        // early.
        if (viewPager == view) {
            return;
        }
        // The previous pager stops sending events here before the new one is taken.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // notifyDataSetChanged reads the adapter at once, so a pager without one is refused.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        // setViewPager must run first, since this reads viewPager; call this again after the
        // adapter's page count or titles change, because every tab is rebuilt from scratch.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            // Ten dp in pixels, e.g. density 2.0 gives 20 px on each side.
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad, pad, pad);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // New tabs start unstyled, so the pager's current page is applied to them.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        selectedIndex = item;
        // This check stops a loop: pager.setCurrentItem fires onPageSelected, which calls back
        // here with the same index and then skips this call.
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < getChildCount(); i++) {
            // The cast relies on every child being a TextView added by notifyDataSetChanged.
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

/*
 * Shows a row of equal-width text tabs with an indicator bar drawn under the selected one, kept in
 * step with a ViewPager. Tabs are built from the pager's adapter and rebuilt whenever the adapter
 * reports a change. A click moves the pager, and the pager's page-change callback then selects the
 * tab. Selecting a tab recolours the labels, redraws the indicator and notifies listeners. The
 * tabs list and the child views share indexes, so tab i is always child i, and the selected index
 * is used for both.
 */
package com.tordelia.pupolar.app.view.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs with an indicator under the selected one, kept in step with a ViewPager:
 * one tab per page titled with the adapter's page title.
 */
public class XTabLayout extends LinearLayout {

    /**
     * Called from select; onTabReselected fires instead of the other two when the position already
     * selected is selected again, for example when the current tab is clicked.
     */
    public interface TabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * The position is fixed when the tab is created and equals both its child index and its pager
     * page.
     */
    public static class Tab {
        private final int position;
        private final TextView view;
        private CharSequence text;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }

        public CharSequence getText() {
            return text;
        }

        /**
         * Stores the text and shows it in the label; returns the tab so calls can be chained.
         */
        public Tab setText(CharSequence text) {
            this.text = text;
            view.setText(text);
            return this;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<TabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    /**
     * -1 means no tab is selected; populate resets it to -1 before choosing a tab.
     */
    private int selected = -1;
    private int selectedColor = Color.parseColor("#FF333333");
    private int normalColor = Color.parseColor("#FF999999");

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.parseColor("#FF2F8CFF"));
    }

    public void addOnTabSelectedListener(TabSelectedListener listener) {
        // Null and duplicate listeners are ignored, so a listener is called at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(TabSelectedListener listener) {
        listeners.remove(listener);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    /**
     * The new colours are applied to existing tabs at once, and select uses them for later
     * changes.
     */
    public void setTabTextColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        updateTabColors();
    }

    /**
     * The pager must be non-null. Its adapter is read once here; populate builds the tabs now and
     * again on every data-set change. With no adapter there are no tabs and no observer, but the
     * page listener is still added.
     */
    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        final PagerAdapter adapter = pager.getAdapter();
        populate(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    populate(adapter);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void populate(PagerAdapter adapter) {
        // The tabs are rebuilt from scratch, so old tabs and their click listeners are dropped.
        removeAllViews();
        tabs.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            final Tab tab = new Tab(i, tv);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the pager is on another page, moving the pager triggers onPageSelected,
                    // which calls select. Otherwise select runs directly, which for the current
                    // tab fires onTabReselected.
                    if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
                        viewPager.setCurrentItem(tab.getPosition());
                    } else {
                        select(tab.getPosition());
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally; for example, four tabs each take a
            // quarter.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        // Resetting to -1 makes the select below treat the position as new, so it fires
        // onTabSelected and skips onTabUnselected.
        selected = -1;
        if (count > 0) {
            select(viewPager != null ? viewPager.getCurrentItem() : 0);
        }
    }

    private void select(int position) {
        // An out-of-range position, such as a pager item past the tab count, leaves the selection
        // unchanged.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == selected) {
            // Listeners are iterated over a copy, so a callback can add or remove listeners
            // without a ConcurrentModificationException.
            for (TabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tabs.get(position));
            }
            return;
        }
        // The state is updated before the callbacks, so listeners already see the new
        // getSelectedTabPosition. Unselect is always reported before select.
        int old = selected;
        selected = position;
        updateTabColors();
        invalidate();
        if (old >= 0 && old < tabs.size()) {
            for (TabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabUnselected(tabs.get(old));
            }
        }
        for (TabSelectedListener l : new ArrayList<>(listeners)) {
            l.onTabSelected(tabs.get(position));
        }
    }

    private void updateTabColors() {
        for (Tab t : tabs) {
            t.view.setTextColor(t.position == selected ? selectedColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < getChildCount()) {
            View child = getChildAt(selected);
            // The bar is 3 dp converted to pixels; at density 2.0 it is 6 px tall, drawn along the
            // bottom edge.
            float h = getResources().getDisplayMetrics().density * 3;
            // The bar spans the middle half of the tab; a child 200 px wide gives an inset of 50,
            // so the bar runs from left+50 to right-50.
            float inset = child.getWidth() / 4f;
            canvas.drawRect(child.getLeft() + inset, getHeight() - h, child.getRight() - inset, getHeight(), indicatorPaint);
        }
    }
}

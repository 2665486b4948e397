/*
 * Keeps a vertical list of timed log lines under the FPS panel. addEntry queues text and flush
 * turns the queue into TextViews. Both post to the view's thread, so the queue is touched only
 * there and in call order. After each non-empty flush, trimOverflow drops the oldest lines while
 * the newest runs past the screen bottom. removeExpired, scheduled visibleMillis later, then
 * removes lines at least that old.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;

import org.egret.runtime.core.JNIShell;

class FPSLogView extends LinearLayout {

    /**
     * Entries from addEntry wait here until the next flush; the queue is used only inside posted
     * runnables.
     */
    private ArrayDeque<FpsLogEntry> pendingEntries = new ArrayDeque<FpsLogEntry>();
    /**
     * How long a line stays, in milliseconds; 0 or less turns off time-based removal.
     */
    private long visibleMillis = 30 * 1000;

    public FPSLogView(Context context) {
        super(context);
        // The option is given in seconds, so "10" becomes 10000 ms; "0" or a negative value is
        // kept as is and disables expiry. Non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        String fpsLogTime = JNIShell.getOption("egret.fpsLogTime");
        if (fpsLogTime != null) {
            visibleMillis = Long.valueOf(fpsLogTime);
            if (visibleMillis > 0) {
                visibleMillis *= 1000;
            }
        }
        setOrientation(VERTICAL);
    }

    public void addEntry(final String text, final int level) {
        post(new Runnable() {
            @Override
            public void run() {
                // A null text is dropped without creating an entry.
                if (text != null) {
                    FPSLogView.this.pendingEntries.addLast(new FpsLogEntry(text, level));
                }
            }
        });
    }

    public void flush() {
        post(new Runnable() {

            @Override
            public void run() {
                // An empty queue schedules neither trimming nor expiry.
                if (FPSLogView.this.pendingEntries.isEmpty()) {
                    return;
                }
                // One timestamp tags the whole batch, so its lines expire together; removeExpired
                // casts the tag back to Long.
                Long now = System.currentTimeMillis();
                for (FpsLogEntry entry : pendingEntries) {
                    String text = entry.getText();
                    TextView pendingEntry = FPSLogView.this.createEntryView(text);
                    pendingEntry.setTag(now);
                    // Replaces the red background from createEntryView; setAlpha fades the whole
                    // line, text included.
                    pendingEntry.setBackgroundColor(Color.BLACK);
                    pendingEntry.setAlpha(0.5f);
                    FPSLogView.this.addView(pendingEntry);
                    // Level 1 is yellow and level 2 red; any other level keeps the default text
                    // color.
                    switch (entry.getLevel()) {
                        case 1:
                            pendingEntry.setTextColor(Color.YELLOW);
                            break;

                        case 2:
                            pendingEntry.setTextColor(Color.RED);
                            break;
                    }
                }
                FPSLogView.this.pendingEntries.clear();
                // Deferred to a later message rather than run here, because the new children have
                // no layout position yet.
                FPSLogView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        FPSLogView.this.trimOverflow();
                    }
                });
                // Each non-empty flush schedules its own expiry pass; with 30 s, lines flushed at
                // 0 s and at 5 s are removed by passes near 30 s and 35 s.
                if(FPSLogView.this.visibleMillis > 0) {
                    FPSLogView.this.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            FPSLogView.this.removeExpired();
                        }

                    }, FPSLogView.this.visibleMillis);
                }
            }

        });
    }

    // Navigation bar height, or 0 when the platform does not define or enable the nav bar config
    private int navigationBarHeight() {
        int result = 0;
        Context context = getContext();
        int id = context.getResources().getIdentifier("config_showNavigationBar",
                "bool", "android");
        if (id != 0 && context.getResources().getBoolean(id)) {
            int resourceId = context.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Removes at most one line per message and then reposts itself, so lines go oldest first until
     * the last line fits or one line is left. For example, a 1920 px screen with a 126 px bar
     * gives a limit of 1794 px.
     */
    private void trimOverflow() {
        int childCount = getChildCount();
        if (childCount <= 1) {
            return;
        }

        boolean cleared = false;
        View lastChild = getChildAt(childCount - 1);
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels
                - navigationBarHeight();
        if (lastChild.getBottom() > screenHeight) {
            removeViewAt(0);
            cleared = true;
        }

        if (cleared) {
            post(new Runnable() {

                @Override
                public void run() {
                    FPSLogView.this.trimOverflow();
                }
            });
        }
    }

    /**
     * Views are collected first and removed afterwards, because removing inside the loop would
     * shift the indexes it walks. Lines without a Long tag are kept.
     */
    private void removeExpired() {
        ArrayDeque<View> oldEntries = new ArrayDeque<View>();
        long now = System.currentTimeMillis();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View frameLog = getChildAt(i);
            Long timestamp = (Long) frameLog.getTag();
            if (timestamp != null) {
                if (now - timestamp >= visibleMillis) {
                    oldEntries.addLast(frameLog);
                }
            }
        }
        for (View oldChild : oldEntries) {
            removeView(oldChild);
        }
        oldEntries.clear();
    }

    /**
     * Builds a wrap-content line with FPSBoard's shared alpha and text size, so log text matches
     * the panel.
     */
    private TextView createEntryView(String text) {
        TextView entry = new TextView(getContext());
        entry.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        entry.setBackgroundColor(Color.RED);
        entry.getBackground().setAlpha(FPSBoard.textAlpha);
        entry.setText(text);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, FPSBoard.textSize);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setPadding(5, 0, 0, 0);
        return entry;
    }

}

// Stand-in for the guide library's controller: shows the pages one after another as an overlay
// over the activity's content, keeps the shown count per label, b() removes the overlay.
package com.app.hubert.guide.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.c.a_2;

public class b_2 {
    private static final String PREFS = "NewbieGuide";

    private final com.app.hubert.guide.a.a_2 builder;
    private FrameLayout overlay;
    private int pageIndex;
    private boolean showing;

    b_2(com.app.hubert.guide.a.a_2 builder) {
        this.builder = builder;
    }

    private SharedPreferences prefs() {
        return builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Shows the first page, unless the guide was already shown as often as allowed. */
    public void a() {
        Activity activity = builder.activity;
        if (showing || activity == null || activity.isFinishing() || builder.pages.isEmpty()) {
            return;
        }
        String key = builder.label == null ? "" : builder.label;
        int shown = prefs().getInt(key, 0);
        if (shown >= builder.showCounts) {
            return;
        }
        prefs().edit().putInt(key, shown + 1).apply();
        // This stub adds the overlay to the activity's content view; the guide library puts it on
        // the window's decor view unless the builder sets another anchor, so the overlay here does
        // not cover the action bar or status bar.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        overlay.setClickable(true);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        pageIndex = 0;
        showPage();
        if (builder.guideChangedListener != null) {
            builder.guideChangedListener.b(this);
        }
    }

    private void showPage() {
        overlay.removeAllViews();
        a_2 page = builder.pages.get(pageIndex);
        View view = LayoutInflater.from(builder.activity).inflate(page.getLayoutRes(), overlay, false);
        overlay.addView(view);
        for (int id : page.getClickToDismissIds()) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        nextPage();
                    }
                });
            }
        }
        if (page.getLayoutInflatedListener() != null) {
            page.getLayoutInflatedListener().a(view, this);
        }
        if (builder.pageChangedListener != null) {
            builder.pageChangedListener.a(pageIndex);
        }
    }

    private void nextPage() {
        if (pageIndex + 1 < builder.pages.size()) {
            pageIndex++;
            showPage();
        } else {
            b();
        }
    }

    /** Removes the guide. */
    public void b() {
        if (!showing) {
            return;
        }
        showing = false;
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (builder.guideChangedListener != null) {
            builder.guideChangedListener.a(this);
        }
    }

    public boolean isShowing() {
        return showing;
    }
}

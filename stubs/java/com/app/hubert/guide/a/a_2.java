// Stand-in for the guide library's builder: label, how many times the guide may be shown for that
// label, listeners and pages; a() builds the controller and shows the guide.
package com.app.hubert.guide.a;

import android.app.Activity;


import com.app.hubert.guide.b.e;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    final Activity activity;
    String label;
    int showCounts = 1;
    e pageChangedListener;
    com.app.hubert.guide.b.b_2 guideChangedListener;
    final List<com.app.hubert.guide.c.a_2> pages = new ArrayList<>();

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** The label the shown count is kept under. */
    public a_2 a(String label) {
        this.label = label;
        return this;
    }

    /** The most times the guide is shown for the label. */
    public a_2 a(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public a_2 a(e listener) {
        this.pageChangedListener = listener;
        return this;
    }

    public a_2 a(com.app.hubert.guide.b.b_2 listener) {
        this.guideChangedListener = listener;
        return this;
    }

    public a_2 a(com.app.hubert.guide.c.a_2 page) {
        pages.add(page);
        return this;
    }

    /** Builds the controller and shows the guide (if the label's count allows). */
    public b_2 a() {
        b_2 controller = new b_2(this);
        controller.a();
        return controller;
    }
}

// Stand-in for the guide library's page: a layout, the ids in it that close the page, and the
// listener called once it is inflated.
package com.app.hubert.guide.c;

import com.app.hubert.guide.b.d;

public class a_2 {
    private int layoutRes;
    private int[] clickToDismissIds = new int[0];
    private d layoutInflatedListener;

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(int layoutRes, int[] clickToDismissIds) {
        this.layoutRes = layoutRes;
        this.clickToDismissIds = clickToDismissIds == null ? new int[0] : clickToDismissIds;
        return this;
    }

    public a_2 a(d listener) {
        this.layoutInflatedListener = listener;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public int[] getClickToDismissIds() {
        return clickToDismissIds;
    }

    public d getLayoutInflatedListener() {
        return layoutInflatedListener;
    }
}

/*
 * A GridLayoutManager that allows scrolling in either direction only when scrollEnabled is true;
 * the flag starts false, so the grid does not scroll.
 */
package com.tordelia.pupolar.app.view.tableview;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled;
    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
    protected CustomGridLayoutManager() {
        super(null, 0);
    }
}

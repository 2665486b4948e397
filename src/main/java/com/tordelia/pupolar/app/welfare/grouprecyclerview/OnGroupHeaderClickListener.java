/*
 * Callback for a click on a group header, given its group position.
 */
package com.tordelia.pupolar.app.welfare.grouprecyclerview;

import android.view.View;

public interface OnGroupHeaderClickListener {
    void onGroupHeaderClick(View header, int groupPosition);
}

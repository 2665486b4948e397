/*
 * Callback for a click on a child, given its group and child positions.
 */
package com.tordelia.pupolar.app.welfare.grouprecyclerview;

import android.view.View;

public interface OnGroupItemClickListener {
    void onGroupItemClick(View child, int groupPosition, int childPosition);
}

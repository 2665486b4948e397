/*
 * Callback for a tapped task row, receiving the task and its action button.
 */
package com.tordelia.pupolar.app.welfare.welfaretask;

import android.widget.TextView;

import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

public interface TaskClickListener {

    void onTaskClick(TaskBean taskBean, TextView operView);

}

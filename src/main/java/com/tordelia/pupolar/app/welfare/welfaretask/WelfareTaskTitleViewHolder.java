/*
 * Holds the heading TextView of a section row and shows the TaskSection's title when bound; the
 * section's item list is not read here.
 */
package com.tordelia.pupolar.app.welfare.welfaretask;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;

public class WelfareTaskTitleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;

    public WelfareTaskTitleViewHolder(View v) {
        super(v);
        titleText = v.findViewById(R.id.welfare_task_title_title);
    }

    public void bind(TaskSection taskSection) {
        titleText.setText(taskSection.title);
    }

}

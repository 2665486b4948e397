/*
 * Draws the table's grid lines without setting outRect. For each cell it pads the container by 1dp
 * so the container's background shows as a line around the title. It also applies header or cell
 * colors and the table's cell padding.
 */
package com.tordelia.pupolar.app.view.tableview;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;

public class TableViewDivider extends RecyclerView.ItemDecoration{
    //设置线的样式

    private TableView tableView;

    public TableViewDivider(TableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        int pos = parent.getChildAdapterPosition(view);
        int pre = pos % tableView.columnCount;
        View container =  view.findViewById(R.id.container);
        TextView titleView = (TextView) view.findViewById(R.id.table_view_title);

        int divider = (int) dpToPx(1);
        int cellPadding = (int) dpToPx(tableView.cellPadding);
        // Only the first column gets a left line and only the first row a top line, while every
        // cell gets right and bottom lines, so neighbours share a single 1dp line; with 4 columns,
        // position 4 gets a left line but no top line.
        container.setPadding(pre == 0 ? divider : 0, pos < tableView.columnCount ? divider : 0, divider, divider);

        if(tableView.hasHeader && pos < tableView.columnCount){
            container.setBackgroundColor(tableView.headerContainerColor);
            titleView.setBackgroundColor(tableView.headerTitleColor);
        } else {
            container.setBackgroundColor(tableView.cellContainerColor);
            titleView.setBackgroundColor(tableView.cellTitleColor);
        }
        titleView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
    }


    public static float dpToPx(float dp) {
        // Scales by densityDpi over 160 from the system display metrics and rounds, so at 480 dpi
        // 1dp becomes 3 px.
        return (float) Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi/ 160));
    }

}

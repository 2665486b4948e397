/*
 * Binds a flat list of strings into table cells filled row by row, so position / columnCount gives
 * the row and position % columnCount gives the column. The owning TableView supplies the column
 * count and the click listener. Both tableView and items must be assigned before the adapter is
 * used.
 */
package com.tordelia.pupolar.app.view.tableview;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;

import java.util.List;

public class TableViewAdapter extends RecyclerView.Adapter {

    TableView tableView;
    List<String> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CellViewHolder instances.
        bindCell((CellViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCellViewHolder(parent, viewType);
    }

    public CellViewHolder createCellViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_table_view_cell, parent, false);
        return new CellViewHolder(v);
    }





    class CellViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleView;
        Button button;

        public CellViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.table_view_title);
            this.button = itemView.findViewById(R.id.table_view_btn);
            this.container = itemView.findViewById(R.id.container);
        }
    }

    public void bindCell(CellViewHolder holder, final int position) {
        //设置文字大小和颜色
        if(position < tableView.columnCount) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            holder.titleView.setTextColor(Color.parseColor("#FFF8E71C"));
        }
        // A cell whose text is exactly "PK" shows the button instead of the title; every other
        // cell hides the button.
        if("PK".equals(items.get(position))) {
            holder.button.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setText(items.get(position));
            holder.titleView.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        }
        //点击事件自定义
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tableView.onTableItemClickListener != null){
                    // Reports the cell's text with its row and column: with 3 columns, position 7
                    // gives row 2, column 1.
                    tableView.onTableItemClickListener.onItemClick(items.get(position), position / tableView.columnCount, position % tableView.columnCount);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

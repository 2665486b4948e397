/*
 * A RecyclerView holding the table settings read by TableViewAdapter and TableViewDivider: column
 * count, cell padding in dp, header and cell colors, the header flag and the cell click listener.
 */
package com.tordelia.pupolar.app.view.tableview;

import androidx.recyclerview.widget.RecyclerView;

public class TableView extends RecyclerView {

    public interface OnTableItemClickListener{
        void onItemClick(String title, int row, int column);
    }
    public OnTableItemClickListener onTableItemClickListener;
    public void setOnTableItemClickListener(OnTableItemClickListener onTableItemClickListener){
        this.onTableItemClickListener = onTableItemClickListener;
    }
    public int columnCount;
    public int cellPadding;
    public int headerTitleColor;
    public int headerContainerColor;
    public int cellTitleColor;
    public int cellContainerColor;
    /**
     * Boxed and unboxed by TableViewDivider, so it must be set before layout.
     */
    public Boolean hasHeader;

    protected TableView() {
        super(null);
    }

}

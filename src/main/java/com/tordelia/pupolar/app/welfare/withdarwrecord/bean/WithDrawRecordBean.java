package com.tordelia.pupolar.app.welfare.withdarwrecord.bean;

import java.util.List;

/**
 * One page of the withdrawal history: total rows, page number, page size and the page's items.
 */
public class WithDrawRecordBean {

    private int total;
    private int page;
    private int size;
    private List<WithdrawItemBean> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<WithdrawItemBean> getItems() {
        return items;
    }

    public void setItems(List<WithdrawItemBean> items) {
        this.items = items;
    }
}

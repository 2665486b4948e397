package com.tordelia.pupolar.app.welfare.withdarwrecord.bean;

/**
 * One withdrawal record: amount in hundredths, createAt in milliseconds, status
 * (1/2/3 and 10/11/12 as the record adapter labels them).
 */
public class WithdrawItemBean {

    private int amount;
    private long createAt;
    private int status;

    public int getAmount() {
        return amount;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getStatus() {
        return status;
    }
}

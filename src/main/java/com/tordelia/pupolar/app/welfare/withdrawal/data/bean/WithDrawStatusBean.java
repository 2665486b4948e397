package com.tordelia.pupolar.app.welfare.withdrawal.data.bean;

/**
 * One withdrawal option of the withdraw config (one item of data.items, keyed by type 1-4).
 * amt is in hundredths of the money unit. status: 0 can withdraw, 1 done or locked, 2 waiting,
 * 3 not enough sign days, 4 not enough coins, 5 not available. exRate and succSignDays come from
 * the data level and are copied into each item by the parser.
 */
public class WithDrawStatusBean {

    private int type;
    private int status;
    private int amt;
    private String text;
    private int exRate;
    private int succSignDays;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getExRate() {
        return exRate;
    }

    public void setExRate(int exRate) {
        this.exRate = exRate;
    }

    public int getSuccSignDays() {
        return succSignDays;
    }

    public void setSuccSignDays(int succSignDays) {
        this.succSignDays = succSignDays;
    }

    @Override
    public String toString() {
        return "WithDrawStatusBean{type=" + type + ", status=" + status + ", amt=" + amt + ", text='" + text
                + "', exRate=" + exRate + ", succSignDays=" + succSignDays + "}";
    }
}

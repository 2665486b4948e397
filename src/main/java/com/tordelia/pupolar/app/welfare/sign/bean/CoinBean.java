/*
 * Plain mutable holder for ten int values, each with one getter and one setter that read or write
 * the field directly with no checks. Zero, negative or repeated values pass through unchanged, and
 * unset fields stay 0. It is the payload type that WelfareListReq.CoinReq returns from getData.
 */
package com.tordelia.pupolar.app.welfare.sign.bean;

public class CoinBean {
    private int totalRemainCoin;
    private int todayCoin;
    /**
     * Nothing in this class compares this value with todayCoin or limits either one.
     */
    private int todayCoinThreshold;
    private int wdTodayCoin;
    private int wdTodayAmt;
    private int wdMonthCoin;
    private int wdMonthAmt;
    private int wdCoin;
    private int wdAmt;
    private int exRate;

    public int getExRate() {
        return exRate;
    }

    public void setExRate(int exRate) {
        this.exRate = exRate;
    }

    public int getTotalRemainCoin() {
        return totalRemainCoin;
    }

    public void setTotalRemainCoin(int totalRemainCoin) {
        this.totalRemainCoin = totalRemainCoin;
    }

    public int getTodayCoin() {
        return todayCoin;
    }

    public void setTodayCoin(int todayCoin) {
        this.todayCoin = todayCoin;
    }

    public int getTodayCoinThreshold() {
        return todayCoinThreshold;
    }

    public void setTodayCoinThreshold(int todayCoinThreshold) {
        this.todayCoinThreshold = todayCoinThreshold;
    }

    public int getWdTodayCoin() {
        return wdTodayCoin;
    }

    public void setWdTodayCoin(int wdTodayCoin) {
        this.wdTodayCoin = wdTodayCoin;
    }

    public int getWdTodayAmt() {
        return wdTodayAmt;
    }

    public void setWdTodayAmt(int wdTodayAmt) {
        this.wdTodayAmt = wdTodayAmt;
    }

    public int getWdMonthCoin() {
        return wdMonthCoin;
    }

    public void setWdMonthCoin(int wdMonthCoin) {
        this.wdMonthCoin = wdMonthCoin;
    }

    public int getWdMonthAmt() {
        return wdMonthAmt;
    }

    public void setWdMonthAmt(int wdMonthAmt) {
        this.wdMonthAmt = wdMonthAmt;
    }

    public int getWdCoin() {
        return wdCoin;
    }

    public void setWdCoin(int wdCoin) {
        this.wdCoin = wdCoin;
    }

    public int getWdAmt() {
        return wdAmt;
    }

    public void setWdAmt(int wdAmt) {
        this.wdAmt = wdAmt;
    }
}

/*
 * Per-day sign-in data read by SignDayView.bindData, which treats isSignDay, progress and
 * getIsAddSign as flags equal to 1 and shows coin as xN. getIsAddSign and setIsAddSign use the
 * isAllowAddSign field.
 */
package com.tordelia.pupolar.app.welfare.sign.bean;

public class SignBean {
    public int progress;
    private int id;
    private int coin;
    public int isSignDay;
    private int coinAd;
    private int isAllowAddSign;

    public int getIsSignDay() {
        return isSignDay;
    }

    public int getCoin() {
        return coin;
    }

    public int getProgress() {
        return progress;
    }

    public int getId() {
        return id;
    }

    public int getCoinAd() {
        return coinAd;
    }

    public int getIsAddSign() {
        return isAllowAddSign;
    }

    public void setIsAddSign(int isAddSign){
        this.isAllowAddSign = isAddSign;
    }

}

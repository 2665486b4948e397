/*
 * Keeps shared welfare settings in one private SharedPreferences file: a red-dot flag, counters
 * for added friends and shared results, and the welfare coin amount and exchange rate. Every
 * method reopens the file through the application context, so instances hold no state. The
 * counters are incremented by a read-then-write sequence, and resetCounters zeroes them together
 * while leaving the flag and the coin values untouched. The key names are public, so other code
 * can read the same file directly.
 */
package com.tordelia.pupolar.app.welfare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP公共配置参数
 */
public class WelfareConfig {

    /**
     * File name shared by every method here; renaming it loses the values already saved.
     */
    public static final String WELFARE_COMMON_CONFIG = "welfate_common_config";

    public static final String SHARE_PK_NUMBER = "SHARE_PK_NUMBER";
    public static final String ADD_FRIEND_NUMBER = "ADD_FRIEND_NUMBER";

    /////////////////////////////////////福利币数值/////////////////////////////////////////
    public static final String WELFARE_COIN_NUMBER = "WELFARE_COIN_NUMBER";

    ///////////////////////////////////福利币兑换比例///////////////////////////////////////////
    public static final String WELFARE_COIN_EXRATE = "WELFARE_COIN_EXRATE";

    /**
     * Private key, so the flag can only be read and written through isShowRedDot and
     * setShowRedDot.
     */
    private static final String IS_SHOW_RED_DOT_GUAKA = "IS_SHOW_RED_DOT_GUAKA";

    /**
     * Defaults to true, so the red dot shows until setShowRedDot(false) is stored.
     */
    public boolean isShowRedDot(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_SHOW_RED_DOT_GUAKA, true);
    }

    public void setShowRedDot(Context context, boolean isShowRedDot){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putBoolean(IS_SHOW_RED_DOT_GUAKA, isShowRedDot);
        editor.apply();
    }
    /**
     * Adds one to the stored count, for example 2 becomes 3; an absent key counts as 0, so the
     * first call stores 1.
     */
    public void incrementAddFriendNumber(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        int frcdNumber = sharedPreferences.getInt(ADD_FRIEND_NUMBER, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        frcdNumber = frcdNumber + 1;
        editor.putInt(ADD_FRIEND_NUMBER, frcdNumber);
        editor.apply();
    }

    /**
     * Returns 0 before the first increment and after resetCounters.
     */
    public int getAddFriendNumber(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(ADD_FRIEND_NUMBER, 0);
    }

    /**
     * Same read-add-write pattern as the friend counter, stored under SHARE_PK_NUMBER.
     */
    public void incrementSharePkNumber(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        int spcNumber = sharedPreferences.getInt(SHARE_PK_NUMBER, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        spcNumber = spcNumber + 1;
        editor.putInt(SHARE_PK_NUMBER, spcNumber);
        editor.apply();
    }

    public int getSharePkNumber(Context context) {

        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SHARE_PK_NUMBER, 0);
    }

    //---------福利币
    public void setWelfareCoinNumber(Context context, int welfareCoinNumber) {
        // Overwrites the stored coin amount with the given value instead of adding to it.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putInt(WELFARE_COIN_NUMBER, welfareCoinNumber);
        editor.apply();
    }

    /**
     * Stored as an int under WELFARE_COIN_EXRATE, so only whole-number rates can be kept.
     */
    public void setWelfareCoinExRate(Context context, int welfareCoinExRate) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putInt(WELFARE_COIN_EXRATE, welfareCoinExRate);
        editor.apply();
    }

    /**
     * Zeroes only the share and add-friend counters in a single apply; the red-dot flag and coin
     * values stay as they are.
     */
    public void resetCounters(Context context){
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(WELFARE_COMMON_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(editor == null){
            return;
        }
        editor.putInt(SHARE_PK_NUMBER, 0);
        editor.putInt(ADD_FRIEND_NUMBER, 0);
        editor.apply();
    }
}

/*
 * Stores each account value under its own key in one private preferences file, through read and
 * write for strings and direct getLong and putLong for the two token times. Missing strings read
 * as "" and missing longs as 0, so callers cannot tell an absent value from a stored empty one.
 * Single writes go through apply, while clearAllMsg uses commit.
 */
package com.os.uac.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account as kept on the device: token and its times, login account and profile.
 * clearAllMsg forgets all of it (log out).
 */
public class SharePreferUtils {

    private static final String SP_NAME = "uac_user_msg";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_EXPIRE = "token_expire";
    private static final String KEY_TOKEN_UPDATE_TIME = "token_update_time";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_UID = "uid";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_HEAD_URL = "head_url";
    private static final String KEY_WX_ID = "wx_id";
    private static final String KEY_QQ_ID = "qq_id";
    private static final String KEY_WB_ID = "wb_id";

    private static SharedPreferences sp(Context context) {
        // The application context is used, so any Activity or Service passed in reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String read(Context context, String key) {
        // "" is the default, so every string reader returns "" when nothing was written or after
        // clearAllMsg.
        return sp(context).getString(key, "");
    }

    private static void write(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String readToken(Context context) {
        return read(context, KEY_TOKEN);
    }

    public static void writeToken(Context context, String token) {
        write(context, KEY_TOKEN, token);
    }

    /**
     * Lifetime of the token in seconds, as the server sent it.
     */
    public static long readTokenExpire(Context context) {
        // 0 when never written or after clearAllMsg.
        return sp(context).getLong(KEY_TOKEN_EXPIRE, 0);
    }

    public static void writeTokenExpire(Context context, long expire) {
        sp(context).edit().putLong(KEY_TOKEN_EXPIRE, expire).apply();
    }

    public static long readTokenUpdateTime(Context context) {
        // Stored as given by the caller; 0 means no time was recorded.
        return sp(context).getLong(KEY_TOKEN_UPDATE_TIME, 0);
    }

    public static void writeTokenUpdateTime(Context context, long time) {
        sp(context).edit().putLong(KEY_TOKEN_UPDATE_TIME, time).apply();
    }

    public static String readLoginAccount(Context context) {
        return read(context, KEY_LOGIN_ACCOUNT);
    }

    public static void writeLoginAccount(Context context, String account) {
        write(context, KEY_LOGIN_ACCOUNT, account);
    }

    public static String readUid(Context context) {
        return read(context, KEY_UID);
    }

    public static void writeUid(Context context, String uid) {
        write(context, KEY_UID, uid);
    }

    public static String readUserNickName(Context context) {
        return read(context, KEY_NICK_NAME);
    }

    public static void writeUserNickName(Context context, String nickName) {
        write(context, KEY_NICK_NAME, nickName);
    }

    public static String readUserPhone(Context context) {
        return read(context, KEY_PHONE);
    }

    public static void writeUserPhone(Context context, String phone) {
        write(context, KEY_PHONE, phone);
    }

    public static String readUserHeadUrl(Context context) {
        return read(context, KEY_HEAD_URL);
    }

    public static void writeUserHeadUrl(Context context, String headUrl) {
        write(context, KEY_HEAD_URL, headUrl);
    }

    /**
     * The id of the WeChat account bound to the user.
     */
    public static String readWxId(Context context) {
        return read(context, KEY_WX_ID);
    }

    public static void writeWxId(Context context, String wxId) {
        write(context, KEY_WX_ID, wxId);
    }

    public static String readQQId(Context context) {
        return read(context, KEY_QQ_ID);
    }

    public static void writeQQId(Context context, String qqId) {
        write(context, KEY_QQ_ID, qqId);
    }

    public static String readWbId(Context context) {
        return read(context, KEY_WB_ID);
    }

    public static void writeWbId(Context context, String wbId) {
        write(context, KEY_WB_ID, wbId);
    }

    /**
     * Synchronous, so a login check right after it already sees the account gone.
     */
    public static void clearAllMsg(Context context) {
        // clear removes every key, token and profile alike, so readToken returns "" afterwards.
        sp(context).edit().clear().commit();
    }
}

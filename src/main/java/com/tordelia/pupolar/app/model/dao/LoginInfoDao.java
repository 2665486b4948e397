/*
 * Stores login records in the provider's login table, one row per accountId. The gToken is
 * encrypted with CipherUtil on write, keyed by the device id, and decrypted on read. saveLoginInfo
 * updates the row for the account and inserts one when none exists. getLoginInfo returns the row
 * flagged isLogin = 1, and getAccountId and getGToken read from it. logout uses that row to clear
 * the token and flag, then issues a delete on the logout URI.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.DeviceIdProvider;
import com.tordelia.pupolar.data.GameContract.LoginContract;

public class LoginInfoDao {

    /**
     * 保存登录信息到数据库
     * @param context
     * @param loginInfo
     */
    public static void saveLoginInfo(Context context, LoginInfo loginInfo){
        ContentValues values = new ContentValues();
        values.put("openId", loginInfo.getOpenId());
        values.put("platform", loginInfo.getPlatform());
        values.put("token", loginInfo.getToken());
        values.put("data", loginInfo.getData());
        values.put("accountId", loginInfo.getAccountId());
        String gToken;
        try {
            // The device id is the key, so a token written on one device can only be decrypted
            // with the same device id.
            gToken = CipherUtil.encrypt(loginInfo.getGToken(),
                    new DeviceIdProvider(AppContext.application).getDeviceId().toString());
        } catch (Exception e) {
            // If encryption throws, the token is stored as given and the error is logged. Reading
            // it back then fails to decrypt, and fromCursor keeps the stored text, so the value
            // still comes back unchanged.
            gToken = loginInfo.getGToken();
            Logger2.error("LoginInfoDao", e.getMessage());
        }
        values.put("gToken", gToken);
        values.put("isLogin", loginInfo.isLogin());

        // Update first, then insert: for accountId 42 with no row yet, the update touches 0 rows
        // and the insert creates the row. A second save for 42 only updates it.
        int row = context.getContentResolver().update(LoginContract.LOGIN_URI,values,
                "accountId = ?",new String[]{String.valueOf(loginInfo.getAccountId())});
        if(row <= 0){
            context.getContentResolver().insert(LoginContract.LOGIN_URI, values);
        }
    }

    public static void deleteLoginInfo(Context context,long accountId){
        context.getContentResolver().delete(LoginContract.LOGIN_URI
                ,"accountId = ?",new String[]{String.valueOf(accountId)});
    }
    /**
     * 获取当前用户信息,如果没有登录,返回默认信息
     * @param context
     * @return
     */
    public static LoginInfo getLoginInfo(Context context){
        // The default object is returned when no row has isLogin = 1 or the query fails, so this
        // method never returns null.
        LoginInfo loginInfo = new LoginInfo();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(LoginContract.LOGIN_URI, null,"isLogin = ?",
                    new String[]{String.valueOf(1)}, null);
            // If more than one row is flagged as logged in, the last one read wins.
            while (cursor != null && cursor.moveToNext()) {
                loginInfo = fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger2.error("LoginInfoDao", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return loginInfo;
    }

    public static LoginInfo getLoginInfoByAccountId(Context context,int accountId){
        // Falls back to an empty LoginInfo, as getLoginInfo does, when no row has this accountId
        // or the query throws.
        LoginInfo loginInfo = new LoginInfo();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(LoginContract.LOGIN_URI, null,"accountId = ?",
                    new String[]{String.valueOf(accountId)}, null);
            while (cursor.moveToNext()) {
                loginInfo = fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger2.error("LoginInfoDao", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return loginInfo;
    }

    public static void logout(Context context){
        ContentValues values = new ContentValues();
        // The current account is read first, because its accountId selects the row whose token is
        // blanked and whose isLogin is set to 0.
        LoginInfo loginInfo = getLoginInfo(context);
        values.put("gToken", "");
        values.put("isLogin",0);
        context.getContentResolver().update(LoginContract.LOGIN_URI, values, "accountId = ?",
                new String[]{String.valueOf(loginInfo.getAccountId())});

        // The delete is sent only after the update, and with an empty selection and no arguments.
        context.getContentResolver().delete(LoginContract.LOGIN_OUT_URI,"",null);
    }

    /**
     * Each call runs a new getLoginInfo query, serialized by the class lock that getGToken and
     * fromCursor also take.
     */
    public static synchronized int getAccountId(Context context){
        LoginInfo loginInfo  = LoginInfoDao.getLoginInfo(context);
        if(loginInfo != null){
            return loginInfo.getAccountId();
        }
        return 0;
    }

    public static synchronized String getGToken(Context context){
        LoginInfo loginInfo  = LoginInfoDao.getLoginInfo(context);
        if(loginInfo !=null){
            return loginInfo.getGToken();
        }
        // The token returned is already decrypted by fromCursor, or the stored text if decryption
        // failed.
        return "";
    }

    private static synchronized LoginInfo fromCursor(Cursor cursor) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setOpenId(cursor.getString(cursor.getColumnIndexOrThrow("openId")));
        loginInfo.setPlatform(cursor.getInt(cursor.getColumnIndexOrThrow("platform")));
        loginInfo.setToken(cursor.getString(cursor.getColumnIndexOrThrow("token")));
        loginInfo.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        loginInfo.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
        // If decrypt throws, the raw stored value is kept and the error logged, so a token saved
        // unencrypted still reads back.
        String gToken = cursor.getString(cursor.getColumnIndexOrThrow("gToken"));
        try {
            gToken = CipherUtil.decrypt(gToken,
                    new DeviceIdProvider(AppContext.application).getDeviceId().toString());
        } catch (Exception e) {
            Logger2.error("LoginInfoDao", e.getMessage());
        }
        loginInfo.setGToken(gToken);
        // The login flag is stored as an int and passed to setLogin as read.
        loginInfo.setLogin(cursor.getInt(cursor.getColumnIndexOrThrow("isLogin")));
        return loginInfo;
    }
}

/*
 * Reads and writes rows of the provider's profile table, keyed by accountId. saveProfile and
 * fromCursor map ProfileInfo to and from columns, and several fields live under columns with other
 * names: height in personike, signature in personSign, email in personVoice, hometown in data1 and
 * nationality in data2. The whole object's JSON is stored in headerBanner. getProfile picks the
 * row of the account from LoginInfoDao, and updateHeader relies on it to find its target row.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class ProfileDao {
    /**
     * Never returns null. When no row matches, or when the login lookup, query or mapping throws,
     * it returns a fresh ProfileInfo. When several rows match, the last one read wins.
     */
    public static ProfileInfo getProfile(Context context) {
        ProfileInfo profileInfo = new ProfileInfo();
        Cursor cursor = null;
        try {
            long accountId = LoginInfoDao.getLoginInfo(context).getAccountId();
            String[] selectionArgs = new String[]{String.valueOf(accountId)};
            Uri uri = GameContract.ProfileInfoContract.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, null, "accountId = ?", selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                ProfileInfo info = fromCursor(cursor);
                profileInfo = info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return profileInfo;
    }

    /**
     * 获取所有的profile
     */
    public static List<ProfileInfo> getAllProfiles(Context context) {
        // Returns every profile row without a filter. Unlike getProfile it has no catch, so
        // provider or column errors reach the caller after the cursor is closed.
        List<ProfileInfo> profiles = new ArrayList<>();
        Cursor cursor = null;

        try {
            Uri uri = GameContract.ProfileInfoContract.CONTENT_URI;

            cursor = context.getContentResolver().query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                ProfileInfo info = fromCursor(cursor);
                profiles.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profiles;
    }

    /**
     * Works as an upsert: it updates the row for info's account id and inserts only when no row
     * changed. The static synchronized lock stops two concurrent saves in this process from both
     * seeing zero updated rows and inserting twice.
     */
    public synchronized static void saveProfile(Context context, ProfileInfo info) {
        ContentValues values = new ContentValues();
        values.put("accountId", info.getAccountId());
        values.put("nickName", info.getNickName());
        values.put("age", info.getAge());
        values.put("sex", info.getSex());
        values.put("constellation", info.getConstellation());
        values.put("headerImg", info.getHeaderImg());
        values.put("region", info.getRegion());
        values.put("introduction", info.getIntroduction());
        values.put("birthday", info.getBirthday());
        values.put("career", info.getCareer());
        values.put("personike", info.getHeight());
        values.put("personSign", info.getSignature());
        values.put("personVoice", info.getEmail());
        values.put("headerBanner", info.toJson());
        values.put("data1", info.getHometown());
        values.put("data2", info.getNationality());
        String[] selectionArgs = new String[]{String.valueOf(info.getAccountId())};
        Uri uri = GameContract.ProfileInfoContract.CONTENT_URI;
        int ret = context.getContentResolver().update(uri, values, "accountId = ?", selectionArgs);
        if (ret <= 0) {
            context.getContentResolver().insert(uri, values);
        }
    }

    public static void deleteProfile(Context context, long accountId) {
        String[] selectionArgs = new String[]{String.valueOf(accountId)};
        Uri uri = GameContract.ProfileInfoContract.CONTENT_URI;
        context.getContentResolver().delete(uri, "accountId = ?", selectionArgs);
    }

    /**
     * Changes only headerImg and data1, which holds the hometown. The target account comes from
     * getProfile, so if that falls back to an empty ProfileInfo, the update uses that empty
     * object's account id.
     */
    public static void updateHeader(Context context, String headerImg, String hometown) {
        ContentValues values = new ContentValues();
        values.put("headerImg", headerImg);
        values.put("data1", hometown);
        long accountId = getProfile(context).getAccountId();
        String[] selectionArgs = new String[]{String.valueOf(accountId)};
        Uri uri = GameContract.ProfileInfoContract.CONTENT_URI;
        context.getContentResolver().update(uri, values, "accountId = ?", selectionArgs);
    }

    /**
     * Any missing column throws, because each lookup uses getColumnIndexOrThrow. Hometown and
     * nationality are set after fromJson, so the data1 and data2 columns decide those two fields.
     */
    private static ProfileInfo fromCursor(Cursor cursor) {
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.setAccountId(cursor.getInt(cursor.getColumnIndexOrThrow("accountId")));
        profileInfo.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
        profileInfo.setAge(cursor.getInt(cursor.getColumnIndexOrThrow("age")));
        profileInfo.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
        profileInfo.setConstellation(cursor.getInt(cursor.getColumnIndexOrThrow("constellation")));
        profileInfo.setHeaderImg(cursor.getString(cursor.getColumnIndexOrThrow("headerImg")));
        profileInfo.setRegion(cursor.getString(cursor.getColumnIndexOrThrow("region")));
        profileInfo.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow("birthday")));
        profileInfo.setIntroduction(cursor.getString(cursor.getColumnIndexOrThrow("introduction")));
        profileInfo.setCareer(cursor.getString(cursor.getColumnIndexOrThrow("career")));
        profileInfo.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("personike")));
        profileInfo.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("personSign")));
        profileInfo.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("personVoice")));
        profileInfo.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("headerBanner")));
        profileInfo.setHometown(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
        profileInfo.setNationality(cursor.getString(cursor.getColumnIndexOrThrow("data2")));
        return profileInfo;
    }
}

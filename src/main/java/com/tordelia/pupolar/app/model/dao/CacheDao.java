/*
 * Keeps one cached text value in the home snapshot provider table. Reading returns the cache_data
 * of the last row the query yields. Saving uses that read to choose between inserting a first row
 * and updating the existing rows.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tordelia.pupolar.data.GameContract.HomeSnapContract;

public class CacheDao {

    public static final String getCacheData(Context context) {
        String cacheData = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(HomeSnapContract.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Each row overwrites the previous value, so the last row returned wins. With no
                // rows, or a null cursor, the result stays null.
                while (cursor.moveToNext()) {
                    cacheData = cursor.getString(cursor.getColumnIndexOrThrow("cache_data"));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return cacheData;
    }

    public static final void saveCacheData(Context context, String data) {
        // Null or empty data returns early, so this method can never clear the cache.
        if (TextUtils.isEmpty(data)) return;
        if (TextUtils.isEmpty(getCacheData(context))) {
            ContentValues values = new ContentValues();
            values.put("cache_data", data);
            context.getContentResolver().insert(HomeSnapContract.CONTENT_URI, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("cache_data", data);
            // A null selection updates every row behind the URI, so all cached rows get the same
            // new value.
            context.getContentResolver().update(HomeSnapContract.CONTENT_URI, values, null, null);
        }
    }
}

/*
 * Loads the banner rows whose banner_type is "3", ordered by position ascending, and maps each row
 * to a GameInfo2 with gameFromCursor, which is inherited from GameSyncHelper.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class BannerDao extends GameSyncHelper {

    public final static List<GameInfo2> getBanners(Context context) {
        List<GameInfo2> games = new ArrayList<>();
        Cursor cursor = null;
        // There is no catch here, so a provider or mapping exception reaches the caller, but the
        // finally still closes the cursor.
        try {
            String[] selectionArgs = new String[]{"3"};
            Uri uri = GameContract.BannerContract.CONTENT_URI;

            cursor = context.getContentResolver().query(uri, null, "banner_type = ? ", selectionArgs, "position asc");
            while (cursor.moveToNext()) {
                GameInfo2 g = gameFromCursor(cursor);
                games.add(g);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return games;
    }
}

/*
 * Loads the games shown as banners from the content provider, reusing the inherited row-to-game
 * mapper so that each matching row becomes one GameInfo2, in display order.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.Context;
import android.database.Cursor;

import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class BannerGameQuery extends GameSyncHelper{
    // Loads the banner games, sorted by position
    public static final List<GameInfo2> queryBannerGames(Context context) {
        List<GameInfo2> entries = new ArrayList<GameInfo2>();
        Cursor c = null;
        try {
            String selection = "banner_type = ? ";
            String sortOrder = "position asc";

            // Only rows of banner type 1 are returned; the value is bound as a selection argument
            // rather than written into the selection string.
            String type = "1";

            String[] selectionArgs = new String[]{type};

            c = context.getContentResolver().query(GameContract.BannerContract.CONTENT_URI, null, selection, selectionArgs, sortOrder);
            while (c.moveToNext()) {
                GameInfo2 banner = gameFromCursor(c);

                entries.add(banner);
            }
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            if (c != null) {
                c.close();
            }
        }
        return entries;
    }

}

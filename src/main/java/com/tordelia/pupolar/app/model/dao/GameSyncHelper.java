/*
 * Converts game rows to GameInfo2 beans and writes game changes back in one provider batch.
 * gameFromCursor reads the cursor's current row by column name and is reused by query classes that
 * extend this helper. applyGameChanges turns the insert, update and delete lists into operations
 * on the banner table URI, queued in that order. It hands them to applyBatch2, which sends them to
 * the provider authority and catches any exception.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for extracting info from a raw Cursor for a game
 */
public class GameSyncHelper {
    /**
     * Reads only the current row and does not move the cursor, so callers advance it themselves.
     * Every column read through getColumnIndexOrThrow must exist, or that call throws
     * IllegalArgumentException.
     */
    public static GameInfo2 gameFromCursor(Cursor cursor) {
        GameInfo2 info = new GameInfo2();
        info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        info.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("source_id")));
        info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        info.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
        info.setPlayersCount(cursor.getInt(cursor.getColumnIndexOrThrow("players_count")));
        info.setPackageUrl(cursor.getString(cursor.getColumnIndexOrThrow("package_url")));
        info.setGameType(cursor.getInt(cursor.getColumnIndexOrThrow("game_type")));
        info.setRunType(cursor.getInt(cursor.getColumnIndexOrThrow("run_type")));
        info.setThemeColor(cursor.getString(cursor.getColumnIndexOrThrow("theme_color")));
        info.setCornerUrl(cursor.getString(cursor.getColumnIndexOrThrow("corner_url")));
        info.setCornerPos(cursor.getInt(cursor.getColumnIndexOrThrow("corner_pos")));
        info.setCornerType(cursor.getInt(cursor.getColumnIndexOrThrow("corner_type")));
        info.setGameVersion(cursor.getInt(cursor.getColumnIndexOrThrow("game_version")));
        info.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
        info.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
        info.setBgIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("BG_ICON_URL")));
        info.setRctStatusLocal(cursor.getInt(cursor.getColumnIndexOrThrow("rct_status_local")));
        info.setRctStatusOrigin(cursor.getInt(cursor.getColumnIndexOrThrow("rct_status_origin")));
        info.setTopicId(cursor.getString(cursor.getColumnIndexOrThrow("topic_id")));
        info.setLastPlayTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_play_time")));

        info.setBannerType(cursor.getInt(cursor.getColumnIndexOrThrow("banner_type")));
        info.setBannerIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("banner_icon_url")));
        info.setBannerTitle(cursor.getString(cursor.getColumnIndexOrThrow("banner_title")));
        info.setResType(cursor.getInt(cursor.getColumnIndexOrThrow("res_type")));
        info.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));

        info.setBannerAdId(cursor.getString(cursor.getColumnIndexOrThrow("banner_ad_id")));
        info.setRewardedVideoAdId(cursor.getString(cursor.getColumnIndexOrThrow("rewarded_video_ad_id")));
        info.setInterstitialAdId(cursor.getString(cursor.getColumnIndexOrThrow("interstitial_ad_id")));

        // Title is looked up without throwing, so cursors that lack it still map; a missing title
        // leaves extra unset.
        int titleIndex = cursor.getColumnIndex("title");
        if (titleIndex >= 0) info.setExtra(cursor.getString(titleIndex));
        return info;
    }

    /**
     * Builds insert, update and delete operations for the given games
     * and applies them in one batch.
     */
    public static final void applyGameChanges(Context context,
                                              List<GameInfo2> insertList, List<GameInfo2> updateList, List<GameInfo2> deleteList) {
        // Operations keep list order: all inserts, then all updates, then all deletes. A game in
        // both the insert and delete lists is therefore inserted before it is deleted.
        ArrayList<ContentProviderOperation> oprations = new ArrayList<>();
        // Null or empty lists are skipped, so any of the three may be null.
        if (insertList != null && insertList.size() > 0) {
            for (GameInfo2 gameInfo : insertList) {
                ContentValues cv = gameInfo.toContentValues();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GameContract.BannerContract.CONTENT_URI.buildUpon().build());
                builder.withValues(cv);
                oprations.add(builder.build());
            }
        }
        if (updateList != null && updateList.size() > 0) {
            for (GameInfo2 gameInfo : updateList) {
                ContentValues cv = gameInfo.toContentValues();

                // Updates target the whole banner URI; which rows change depends on the selection
                // that GameDao.selectSameGame adds to the builder.
                Uri newsUri = GameContract.BannerContract.CONTENT_URI.buildUpon().build();
                Uri.withAppendedPath(GameContract.BannerContract.CONTENT_URI, String.valueOf(gameInfo.getId()));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(newsUri);
                GameDao.selectSameGame(builder, gameInfo);
                builder.withValues(cv);
                oprations.add(builder.build());
            }
        }
        if (deleteList != null && deleteList.size() > 0) {
            for (GameInfo2 gameInfo : deleteList) {

                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(GameContract.BannerContract.CONTENT_URI.buildUpon().
                        build());
                // Deletes match on the bean's _id, so the beans must carry the id read from the
                // database.
                builder.withSelection("_id = ? ", new String[]{String.valueOf(gameInfo.getId())});
                oprations.add(builder.build());
            }
        }

        // When all three lists are null or empty, nothing is sent to the provider.
        if (oprations.size() > 0) {
            applyBatch2(context, oprations);
        }
    }

    /**
     * Applies the operations, printing any exception; returns true if results came back.
     */
    private static boolean applyBatch2(Context context, ArrayList<ContentProviderOperation> operations) {
        boolean succ = false;
        if (operations.size() <= 0) return succ;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The batch goes to the provider registered for this authority. Any exception,
            // including a failed operation, is printed and reported as false, so failures do not
            // reach applyGameChanges callers.
            ContentProviderResult[] results =
                    resolver.applyBatch("com.tordelia.pupolar.data", operations);
            // Success only means that results came back; the individual results are not inspected.
            if (results != null && results.length > 0) succ = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }
}

/*
 * Reads and writes game rows through the app's content provider. getGames and
 * getGamesSortByLastPlayTime list rows from the game view, and getGameBySource looks up one row in
 * the games table. Each read turns rows into GameInfo2 through fromCursor. saveGames builds a
 * single batch of inserts, updates and deletes and hands it to applyOperations; its updates find
 * their rows through selectSameGame. Smaller writes set the local status or the last play time by
 * source_id, and insertGameGroup adds a topic row and returns its new id.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.data.GameContract;
import com.tordelia.pupolar.data.GameContract.GamesContract;

import java.util.ArrayList;
import java.util.List;

public class GameDao {


    /*
     * get all games.
     */
    public static final List<GameInfo2> getGames(Context context) {
        List<GameInfo2> games = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back in ascending position order, so the list keeps the provider's display
            // order.
            String orderBy = "position asc";
            cursor = context.getContentResolver().query(GameContract.GameViewContract.CONTENT_URI, null, null, null, orderBy);
            while (cursor.moveToNext()){
                GameInfo2 game = fromCursor(cursor);
                games.add(game);
            }
        }finally {
            if (cursor!=null) cursor.close();
        }
        return games;
    }

    public static final List<GameInfo2> getGamesSortByLastPlayTime(){
        List<GameInfo2> games = new ArrayList<>();
        Cursor cursor = null;
        try {
            String where = "game_type = ? ";
            // Only rows with game_type 2 are listed; the number is bound as the string "2".
            String[] args = { String.valueOf(2) };
            String orderBy = "last_play_time desc";
            cursor = AppContext.application.getContentResolver().query(GameContract.GameViewContract.CONTENT_URI, null, where,
                    args, orderBy);
            while (cursor.moveToNext()){
                GameInfo2 game = fromCursor(cursor);
                games.add(game);
            }
        }catch (Exception e){
            Logger2.error("GameDao", "getGamesSortByLastPlayTime e = "+e.getMessage());
        }finally {
            if (cursor!=null) cursor.close();
        }
        return games;
    }

    /**
     * get by source_id with res_type 0
     * @param context
     * @param sourceId
     * @return
     */
    public static GameInfo2 getGame(Context context, final String sourceId) {
        // Shortcut for getGameBySource with res_type fixed at 0.
        return getGameBySource(context, sourceId, 0);
    }

    public static GameInfo2 getGameBySource(Context context, final String sourceId, final int res_type) {
        GameInfo2 game = null;
        Cursor cursor = null;
        try {
            String where = "source_id = ? AND res_type = ? ";
            String[] args = { sourceId ,String.valueOf(res_type)};
            cursor = context.getContentResolver().query(GamesContract.CONTENT_URI, null, where, args, null);
            // If several rows share source_id and res_type, the last one read is returned. The
            // result is null when nothing matches or the query fails.
            while (cursor.moveToNext()) {
                game = fromCursor(cursor);
            }
        } catch (Exception e) {
            Logger2.error("GameDao", "getGame e = " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return game;
    }

    /**
     * Every column read with getColumnIndexOrThrow must exist in the cursor, or an
     * IllegalArgumentException is thrown. The callers' catch blocks, where they have them, turn
     * that into a logged error.
     */
    private static GameInfo2 fromCursor(Cursor cursor) {
        GameInfo2 game = new GameInfo2();
        game.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        game.setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("source_id")));
        game.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        game.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
        game.setPlayersCount(cursor.getInt(cursor.getColumnIndexOrThrow("players_count")));
        game.setPackageUrl(cursor.getString(cursor.getColumnIndexOrThrow("package_url")));
        game.setGameType(cursor.getInt(cursor.getColumnIndexOrThrow("game_type")));
        game.setRankType(cursor.getInt(cursor.getColumnIndexOrThrow("rank_type")));
        game.setRunType(cursor.getInt(cursor.getColumnIndexOrThrow("run_type")));
        game.setThemeColor(cursor.getString(cursor.getColumnIndexOrThrow("theme_color")));
        game.setCornerUrl(cursor.getString(cursor.getColumnIndexOrThrow("corner_url")));
        game.setCornerPos(cursor.getInt(cursor.getColumnIndexOrThrow("corner_pos")));
        game.setCornerType(cursor.getInt(cursor.getColumnIndexOrThrow("corner_type")));
        game.setGameVersion(cursor.getInt(cursor.getColumnIndexOrThrow("game_version")));
        game.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
        game.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
        game.setBgIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("BG_ICON_URL")));
        game.setRctStatusLocal(cursor.getInt(cursor.getColumnIndexOrThrow("rct_status_local")));
        game.setRctStatusOrigin(cursor.getInt(cursor.getColumnIndexOrThrow("rct_status_origin")));
        game.setTopicId(cursor.getString(cursor.getColumnIndexOrThrow("topic_id")));
        game.setLastPlayTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_play_time")));
        game.setBannerType(cursor.getInt(cursor.getColumnIndexOrThrow("banner_type")));
        game.setBannerIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("banner_icon_url")));
        game.setBannerTitle(cursor.getString(cursor.getColumnIndexOrThrow("banner_title")));
        game.setResType(cursor.getInt(cursor.getColumnIndexOrThrow("res_type")));
        game.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
        game.setBannerAdId(cursor.getString(cursor.getColumnIndexOrThrow("banner_ad_id")));
        game.setRewardedVideoAdId(cursor.getString(cursor.getColumnIndexOrThrow("rewarded_video_ad_id")));
        game.setInterstitialAdId(cursor.getString(cursor.getColumnIndexOrThrow("interstitial_ad_id")));
        // getColumnIndex returns -1 instead of throwing when the cursor has no title column, so
        // cursors without it leave extra unset rather than failing.
        int extraIndex = cursor.getColumnIndex("title");
        if (extraIndex > 0){
            game.setExtra(cursor.getString(extraIndex));
        }
        return game;
    }

    /**
     * A null or empty list adds nothing. Operations are queued in order: all inserts, then all
     * updates, then all deletes. They go to the provider as one applyBatch call, so they run in
     * that order.
     */
    public static final void saveGames(Context context, List<GameInfo2> toInsert, List<GameInfo2> toUpdate, List<GameInfo2> toDelete) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (null != toInsert && toInsert.size() > 0) {
            for (GameInfo2 game : toInsert) {
                // Each insert takes the full column set from the game's own toContentValues.
                ContentValues values = game.toContentValues();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GamesContract.CONTENT_URI.buildUpon().build());
                builder.withValues(values);
                operations.add(builder.build());
            }
        }
        if (null != toUpdate && toUpdate.size() > 0) {
            for (GameInfo2 game : toUpdate) {
                ContentValues values = game.toContentValues();
                Uri uri = GamesContract.CONTENT_URI.buildUpon().build();
                Uri itemUri = Uri.withAppendedPath(GamesContract.CONTENT_URI, String.valueOf(game.getId()));
                // The update goes to the table URI, and the selection, not the path, decides which
                // rows change.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                // Updates match on source_id, res_type and topic_id, not _id.
                selectSameGame(builder, game);
                builder.withValues(values);
                operations.add(builder.build());
            }
        }
        if (null != toDelete && toDelete.size() > 0) {
            for (GameInfo2 game : toDelete) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(GamesContract.CONTENT_URI.buildUpon().build());
                // Deletes match on the local _id, unlike updates, so the games passed in must
                // carry the id they were read with.
                builder.withSelection("_id = ? ", new String[]{String.valueOf(game.getId())});
                operations.add(builder.build());
            }
        }
        // No batch is sent when all three lists were null or empty. The boolean result of
        // applyOperations is ignored here.
        if (operations.size() > 0){
            applyOperations(context, operations);
        }
    }

    /**
     * The selection is source_id alone, so every row with that source_id changes, whatever its
     * res_type or topic_id.
     */
    public static void updateRctStatusLocal(Context context, String id, int status){
        ContentValues values = new ContentValues();
        values.put("rct_status_local", status);
        String where = "source_id = ?";
        String[] args = { id };
        context.getContentResolver().update(GamesContract.CONTENT_URI, values, where, args);
    }

    public static void updateLastPlayTime(Context context, String id){
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds are stored, and getGamesSortByLastPlayTime sorts on them newest
        // first. The selection matches every row with that source_id.
        long now = System.currentTimeMillis();
        values.put("last_play_time", now);
        String where = "source_id = ?";
        String[] args = { id };
        context.getContentResolver().update(GamesContract.CONTENT_URI, values, where, args);
    }

    /**
     * 向数据库中插入一行分组信息
     * @param context
     * @param gameGroup
     * @return gid 分组id
     */
    public static int insertGameGroup(Context context, GameGroup gameGroup){
        ContentValues values = new ContentValues();
        // The group's title goes into the topic_id column and its subtitle into the title column.
        values.put("topic_id", gameGroup.title);
        values.put("title",gameGroup.subtitle);
        Uri uri = context.getContentResolver().insert(
                GameContract.GameTopicContract.CONTENT_URI,
                values);
        // The id is the last path segment of the inserted row's URI: a URI ending in /7 gives 7.
        // Without a segment the id stays -1. A non-numeric segment makes parseInt throw
        // NumberFormatException.
        String uriStr = uri.getLastPathSegment();
        int gid = -1;
        if (uriStr != null) {
            gid = Integer.parseInt(uriStr);
        }
        return gid;
    }

    private static boolean applyOperations(Context context, ArrayList<ContentProviderOperation> operations){
        if (operations.size() <= 0) return false;
        try {
            // The batch goes to the provider registered under this authority. True is returned
            // only for a non-empty result array. Any exception is printed and turned into false.
            ContentProviderResult[] apply = context.getContentResolver().applyBatch("com.tordelia.pupolar.data", operations);
            if (apply != null && apply.length > 0) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Selects the rows with the game's source_id, res_type and topic_id. A null topic id is
     * matched with IS NULL, since a bound argument cannot stand for NULL.
     */
    static void selectSameGame(ContentProviderOperation.Builder builder, GameInfo2 game) {
        if (game.getTopicId() == null) {
            builder.withSelection("source_id = ?  AND res_type =  ?  AND topic_id IS NULL ",
                    new String[]{game.getSourceId(), String.valueOf(game.getResType())});
        } else {
            builder.withSelection("source_id = ?  AND res_type =  ?  AND topic_id = ? ",
                    new String[]{game.getSourceId(), String.valueOf(game.getResType()), String.valueOf(game.getTopicId())});
        }
    }
}

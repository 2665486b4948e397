/*
 * Keeps the provider's my-games table in step, one row per game, source type and account, where
 * game_id, source_type and account_id together act as the key in every selection. fromCursor and
 * toContentValues map between rows and MyGameResponse objects using the same column names.
 * recordPlay uses getGame to check for an existing row, then either builds a new record from
 * catalog data and inserts it through syncGames, or only refreshes last_play_time. syncGames and
 * deleteGames gather ContentProviderOperations and pass them to applyOperations as one batch.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class MyGameDao {

    /**
     * Returns the given account's rows, most recently played first. Any exception is printed and
     * the method returns the rows read so far, which may be an empty list.
     */
    public static List<MyGameResponse> getMyGames(Context context, String accountId) {
        List<MyGameResponse> gameList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{accountId};
            Uri uri = GameContract.MyGamesContract.CONTENT_URI;

            cursor = context.getContentResolver().query(uri, null, "account_id = ? ", selectionArgs, "last_play_time desc");
            while (cursor.moveToNext()) {
                MyGameResponse g = fromCursor(cursor);
                gameList.add(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return gameList;
    }

    /**
     * Maps the cursor's current row. Every column is looked up with getColumnIndexOrThrow, so a
     * projection without one of them throws. The me_ columns fill the mySelf entry and the talent_
     * columns fill the gameTalent entry, and both objects are always created, even when those
     * columns are empty.
     */
    private static MyGameResponse fromCursor(Cursor cursor) {
        MyGameResponse response = new MyGameResponse();
        response.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("source_type")));
        response.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("account_id")));
        response.setThirdAccountId(cursor.getString(cursor.getColumnIndexOrThrow("third_account_id")));
        response.setGameId(cursor.getString(cursor.getColumnIndexOrThrow("game_id")));
        response.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        response.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
        response.setBgIcon(cursor.getString(cursor.getColumnIndexOrThrow("bg_icon")));
        response.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        response.setGameType(cursor.getInt(cursor.getColumnIndexOrThrow("game_type")));
        response.setRankType(cursor.getInt(cursor.getColumnIndexOrThrow("rank_type")));
        response.setRunType(cursor.getInt(cursor.getColumnIndexOrThrow("run_type")));
        response.setColor(cursor.getString(cursor.getColumnIndexOrThrow("color")));
        response.setCornerUrl(cursor.getString(cursor.getColumnIndexOrThrow("corner_url")));
        response.setCornerPos(cursor.getInt(cursor.getColumnIndexOrThrow("corner_pos")));
        response.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
        response.setOrientation(cursor.getInt(cursor.getColumnIndexOrThrow("orientation")));
        response.setVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow("version_code")));
        response.setMicroPhone(cursor.getInt(cursor.getColumnIndexOrThrow("microphone")));
        response.setLastPlayTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_play_time")));
        GameTalentResponse mySelf = new GameTalentResponse();
        mySelf.setGameId(cursor.getString(cursor.getColumnIndexOrThrow("me_game_id")));
        mySelf.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("me_account_id")));
        mySelf.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("me_nick_name")));
        mySelf.setHeaderImg(cursor.getString(cursor.getColumnIndexOrThrow("me_header_img")));
        mySelf.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("me_score")));
        mySelf.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("me_total_count")));
        mySelf.setWinCount(cursor.getInt(cursor.getColumnIndexOrThrow("me_win_count")));
        mySelf.setRank(cursor.getInt(cursor.getColumnIndexOrThrow("me_rank")));
        mySelf.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("me_update_time")));
        response.setMySelf(mySelf);
        GameTalentResponse gameTalent = new GameTalentResponse();
        gameTalent.setGameId(cursor.getString(cursor.getColumnIndexOrThrow("talent_game_id")));
        gameTalent.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("talent_account_id")));
        gameTalent.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("talent_nick_name")));
        gameTalent.setHeaderImg(cursor.getString(cursor.getColumnIndexOrThrow("talent_header_img")));
        gameTalent.setScore(cursor.getInt(cursor.getColumnIndexOrThrow("talent_score")));
        gameTalent.setTotalCount(cursor.getInt(cursor.getColumnIndexOrThrow("talent_total_count")));
        gameTalent.setWinCount(cursor.getInt(cursor.getColumnIndexOrThrow("talent_win_count")));
        gameTalent.setRank(cursor.getInt(cursor.getColumnIndexOrThrow("talent_rank")));
        gameTalent.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("talent_update_time")));
        response.setGameTalent(gameTalent);
        return response;
    }

    /**
     * The inverse of fromCursor, used for both inserts and updates. When mySelf or gameTalent is
     * null, its nine columns are left out, so an update keeps the stored values and an insert does
     * not supply them.
     */
    private static ContentValues toContentValues(MyGameResponse record) {
        ContentValues values = new ContentValues();
        values.put("source_type", record.getSourceType());
        values.put("account_id", record.getAccountId());
        values.put("third_account_id", record.getThirdAccountId());
        values.put("game_id", record.getGameId());
        values.put("name", record.getName());
        values.put("icon", record.getIcon());
        values.put("bg_icon", record.getBgIcon());
        values.put("url", record.getUrl());
        values.put("game_type", record.getGameType());
        values.put("rank_type", record.getRankType());
        values.put("run_type", record.getRunType());
        values.put("color", record.getColor());
        values.put("corner_url", record.getCornerUrl());
        values.put("corner_pos", record.getCornerPos());
        values.put("md5", record.getMd5());
        values.put("orientation", record.getOrientation());
        values.put("version_code", record.getVersionCode());
        values.put("microphone", record.getMicroPhone());
        values.put("last_play_time", record.getLastPlayTime());
        GameTalentResponse mySelf = record.getMySelf();
        if (mySelf != null) {
            values.put("me_game_id", mySelf.getGameId());
            values.put("me_account_id", mySelf.getAccountId());
            values.put("me_nick_name", mySelf.getNickName());
            values.put("me_header_img", mySelf.getHeaderImg());
            values.put("me_score", mySelf.getScore());
            values.put("me_total_count", mySelf.getTotalCount());
            values.put("me_win_count", mySelf.getWinCount());
            values.put("me_rank", mySelf.getRank());
            values.put("me_update_time", mySelf.getUpdateTime());
        }
        GameTalentResponse gameTalent = record.getGameTalent();
        if (gameTalent != null) {
            values.put("talent_game_id", gameTalent.getGameId());
            values.put("talent_account_id", gameTalent.getAccountId());
            values.put("talent_nick_name", gameTalent.getNickName());
            values.put("talent_header_img", gameTalent.getHeaderImg());
            values.put("talent_score", gameTalent.getScore());
            values.put("talent_total_count", gameTalent.getTotalCount());
            values.put("talent_win_count", gameTalent.getWinCount());
            values.put("talent_rank", gameTalent.getRank());
            values.put("talent_update_time", gameTalent.getUpdateTime());
        }
        return values;
    }

    /**
     * Looks up the signed-in account's row by source type and game id. No match or a failed query
     * gives null. If several rows match, the last one read is returned.
     */
    public static MyGameResponse getGame(Context context, int sourceType, String gameId) {
        MyGameResponse mg = null;
        Cursor cursor = null;
        try {
            // The argument order has to follow the placeholders: source type, game id, account id.
            // The account comes from AccountManager and not from a parameter, so only the
            // signed-in account's rows are visible.
            String[] selectionArgs = new String[]{String.valueOf(sourceType), gameId, String.valueOf(AccountManager.getInstance().getAccountId())};
            Uri uri = GameContract.MyGamesContract.CONTENT_URI;
            cursor = context.getContentResolver().query(uri, null, "source_type = ? AND game_id = ? AND account_id = ? ", selectionArgs, null);
            while (cursor.moveToNext()) {
                MyGameResponse g = fromCursor(cursor);
                mg = g;
            }
        } catch (Exception e) {
            Logger2.error("MyGamesDao", "getGame e = " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mg;
    }

    /**
     * Builds a minimal record for the signed-in account. The source id becomes game_id, and only
     * the name, icon, package url and background icon are copied; source type and every other
     * field are left to the caller or to MyGameResponse defaults. A null input still returns an
     * empty record.
     */
    private static MyGameResponse fromGameInfo(GameInfo2 gameInfo2) {
        MyGameResponse resp = new MyGameResponse();
        if (gameInfo2 != null) {
            resp.setAccountId(String.valueOf(AccountManager.getInstance().getAccountId()));
            resp.setGameId(gameInfo2.getSourceId());
            resp.setName(gameInfo2.getName());
            resp.setIcon(gameInfo2.getIconUrl());
            resp.setUrl(gameInfo2.getPackageUrl());
            resp.setBgIcon(gameInfo2.getBgIconUrl());
        }
        return resp;
    }

    /**
     * 更新游戏rank
     */
    public static void updateRank(Context context, int sourceType, String gameId, int rankType, String rank) {
        // rankType replaces rank_type, and the rank string is stored in me_score, which fromCursor
        // reads back with getInt as the self entry's score. Only the signed-in account's row is
        // touched.
        ContentValues values = new ContentValues();
        values.put("rank_type", rankType);
        values.put("me_score", rank);
        String[] selectionArgs = new String[]{String.valueOf(sourceType), gameId, String.valueOf(AccountManager.getInstance().getAccountId())};
        Uri uri = GameContract.MyGamesContract.CONTENT_URI;
        // When no row matches, the update changes nothing and nothing is inserted, and the
        // returned count is discarded.
        context.getContentResolver().update(uri, values, "source_type = ? AND game_id = ? AND account_id = ? ", selectionArgs);
    }

    /**
     * 记录玩到了这个游戏
     */
    public static void recordPlay(Context context, int sourceType, String gameId) {
        String accountId = String.valueOf(AccountManager.getInstance().getAccountId());
        // Null covers both "no row" and "query failed", and both cases take the insert path.
        MyGameResponse g = getGame(context, sourceType, gameId);
        if (g == null) {
            List<MyGameResponse> inserts = new ArrayList<>();
            MyGameResponse myGameResponse = null;
            // Source type 0 is looked up through GameDao and type 1 through GameDataHelper. When
            // the lookup finds nothing, the play is not recorded. Any other source type leaves
            // myGameResponse null, so nothing is written.
            if (sourceType == 0) {
                GameInfo2 gameInfo2 = GameDao.getGame(context, gameId);
                if (gameInfo2 == null) return;
                myGameResponse = fromGameInfo(gameInfo2);
                myGameResponse.setSourceType(0);
                myGameResponse.setThirdAccountId("");
            } else if (sourceType == 1) {
                GameInfo2 gameInfo2 = GameDataHelper.getGameModel(gameId);
                if (gameInfo2 == null) return;
                myGameResponse = fromGameInfo(gameInfo2);
                myGameResponse.setSourceType(1);
                myGameResponse.setThirdAccountId("");
            }
            // For source types 0 and 1 this is never null here, because fromGameInfo always
            // returns an object.
            if (myGameResponse != null) {
                myGameResponse.setLastPlayTime(System.currentTimeMillis());
                inserts.add(myGameResponse);
                // The insert goes through syncGames as a one-operation batch, so any failure is
                // printed inside applyOperations and never reaches this caller.
                syncGames(context, inserts, null, null);
            }
        } else {
            // For an existing row only last_play_time changes; rank, score and talent columns stay
            // as stored.
            ContentValues values = new ContentValues();
            values.put("last_play_time", System.currentTimeMillis());
            String[] selectionArgs = new String[]{String.valueOf(sourceType), gameId, accountId};
            Uri uri = GameContract.MyGamesContract.CONTENT_URI;
            context.getContentResolver().update(uri, values, "source_type = ? AND game_id = ? AND account_id = ? ", selectionArgs);
        }
    }


    /**
     * Deletes one row per record, keyed by that record's own game id, source type and account id
     * rather than the signed-in account. A null or empty list builds no operations, and no batch
     * is sent.
     */
    public static final void deleteGames(Context context, List<MyGameResponse> deletes) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (deletes != null && deletes.size() > 0) {
            for (MyGameResponse record : deletes) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(GameContract.MyGamesContract.CONTENT_URI.buildUpon().build());
                builder.withSelection("game_id = ?  AND source_type =  ?  AND account_id = ? ",
                        new String[]{record.getGameId(), String.valueOf(record.getSourceType()), record.getAccountId()});
                operations.add(builder.build());
            }
        }
        if (operations.size() > 0) {
            applyOperations(context, operations);
        }

    }


    /**
     * Builds the operations in a fixed order: all inserts, then all updates, then all deletes, and
     * sends them in a single applyBatch call. Any of the lists may be null or empty. For example,
     * one insert and one delete give a two-operation batch with the insert first.
     */
    public static final void syncGames(Context context, List<MyGameResponse> inserts, List<MyGameResponse> updates, List<MyGameResponse> deletes) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (inserts != null && inserts.size() > 0) {
            for (MyGameResponse record : inserts) {
                ContentValues values = toContentValues(record);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(GameContract.MyGamesContract.CONTENT_URI.buildUpon().build());
                builder.withValues(values);
                operations.add(builder.build());
            }
        }


        if (updates != null && updates.size() > 0) {
            for (MyGameResponse record : updates) {
                ContentValues values = toContentValues(record);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(GameContract.MyGamesContract.CONTENT_URI.buildUpon().build());
                // The update writes every column toContentValues produces, including the key
                // columns, to the rows matched by the record's own keys.
                builder.withSelection("game_id = ?  AND source_type =  ?  AND account_id = ? ", new String[]{record.getGameId(), String.valueOf(record.getSourceType()), record.getAccountId()});
                builder.withValues(values);
                operations.add(builder.build());
            }
        }


        if (deletes != null && deletes.size() > 0) {
            for (MyGameResponse record : deletes) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(GameContract.MyGamesContract.CONTENT_URI.buildUpon().build());
                builder.withSelection("game_id = ?  AND source_type =  ?  AND account_id = ? ", new String[]{record.getGameId(), String.valueOf(record.getSourceType()), record.getAccountId()});
                operations.add(builder.build());
            }
        }
        if(operations.size() > 0){
            applyOperations(context, operations);
        }

    }

    /**
     * Sends the batch to the provider authority com.tordelia.pupolar.data. It returns true only
     * when a non-empty result array comes back. Exceptions are printed and give false, and the
     * public callers ignore this value anyway.
     */
    private static boolean applyOperations(Context context, ArrayList<ContentProviderOperation> operations) {
        if (operations.size() <= 0) {
            return false;
        }
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch("com.tordelia.pupolar.data", operations);
            if (results != null && results.length > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

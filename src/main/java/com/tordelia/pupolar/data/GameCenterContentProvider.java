/*
 * Exposes the app's SQLite tables through one content authority: each URI path maps through
 * URI_MATCHER to a code, and query, doInsert, doDelete and doUpdate turn that code into a table
 * name. Writes for downloaded games and topics are upserts keyed on source_id or topic_id, found
 * with the two lookup helpers. Each write hook records its URI in lastUri, which notifyUriChanged
 * later uses as the single URI to notify. call serves requests that are not table operations: a
 * preference read, an in-memory played-game flag, and a string map held only by this provider
 * instance.
 */
package com.tordelia.pupolar.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class GameCenterContentProvider extends SQLiteContentProvider {
    /**
     * Maps paths under the com.tordelia.pupolar.data authority to integer codes. Not every
     * operation handles every code: login_out and delete_history_login_info act only in doDelete,
     * game_topic only in doInsert, and game_view only in query.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Kept only in memory by this instance and set or read through call; it starts as false
     * whenever the provider is created.
     */
    private boolean isPlayedGame = false;

    /**
     * String map served through call's MemCachePut and MemCacheGet; it lives only as long as this
     * provider instance.
     */
    private ConcurrentHashMap<String, String> memCache = new ConcurrentHashMap<>();

    /**
     * URI of the latest insert, delete or update, read by notifyUriChanged. Each write overwrites
     * it, so only the most recent URI gets notified.
     */
    private Uri lastUri;

    static {
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "login", 1001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "profile_info", 2001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "games", 3001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "my_games", 4001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "downloaded_games", 5001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "home_snap", 6001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "login_out", 7001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "banner", 12001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "delete_history_login_info", 8001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "battle_record", 9001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "game_topic", 10001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "game_view", 11001);
        URI_MATCHER.addURI("com.tordelia.pupolar.data", "task", 13001);
    }

    /**
     * Returns the helper from GameDatabaseHelper.getInstance as this provider's open helper.
     */
    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return GameDatabaseHelper.getInstance(context);
    }

    /**
     * Resolves the URI to a table and runs the caller's projection, selection, arguments and sort
     * order against it. Codes with no case here (login_out, delete_history_login_info, game_topic)
     * fall to default, which leaves the builder with no table set.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 1001: {
                qb.setTables("login");
                break;
            }
            case 2001: {
                qb.setTables("profile_info");
                break;
            }
            case 3001: {
                qb.setTables("games");
                break;
            }
            case 4001: {
                qb.setTables("my_games");
                break;
            }
            case 5001: {
                qb.setTables("downloaded_games");
                break;
            }
            case 6001: {
                qb.setTables("home_snap");
                break;
            }
            case 12001: {
                qb.setTables("banner");
                break;
            }
            case 9001: {
                qb.setTables("battle_record");
                break;
            }
            case 11001: {
                qb.setTables("game_view");
                break;
            }
            case 13001: {
                qb.setTables("task");
                break;
            }
            default:
                break;
        }

        Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder, null);
        return ret;
    }

    /**
     * Returns the URI with the row id appended. For downloaded_games and game_topic it upserts by
     * key rather than always inserting; codes with no case here, such as game_view, write nothing
     * and return id 0.
     */
    @Override
    protected Uri doInsert(Uri uri, ContentValues values) {
        long rowId = 0;
        String tableName = "";
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1001: {
                tableName = "login";
                break;
            }
            case 2001: {
                tableName = "profile_info";
                break;
            }
            case 3001: {
                tableName = "games";
                break;
            }
            case 4001: {
                tableName = "my_games";
                break;
            }
            case 6001: {
                tableName = "home_snap";
                break;
            }
            case 5001: {
                tableName = "downloaded_games";
                // Example: if a row with source_id "abc" already has _id 7, the values overwrite
                // that row and the returned URI ends in /7; otherwise a new row is inserted. A
                // null source_id is turned into the text "null" by String.valueOf.
                String source_id = values
                        .getAsString("source_id");
                long downloadedId = findDownloadedGameId(
                        getDatabaseHelper().getWritableDatabase(), source_id);
                if (downloadedId > 0) {
                    getDatabaseHelper().getWritableDatabase().update(tableName, values,
                            "source_id = ? ", new String[]{String.valueOf(source_id)});
                    rowId = downloadedId;
                } else {
                    rowId = getDatabaseHelper().getWritableDatabase().insert(tableName, null, values);
                }
                break;
            }
            case 9001: {
                tableName = "battle_record";
                break;
            }
            case 10001: {
                // The game_topic path writes to the topic table, which is the same table
                // findTopicId searches.
                tableName = "topic";
                String topic_id = values
                        .getAsString("topic_id");
                long gameTopicId = findTopicId(
                        getDatabaseHelper().getWritableDatabase(), topic_id);
                if (gameTopicId > 0) {
                    getDatabaseHelper().getWritableDatabase().update(tableName, values,
                            "topic_id = ? ", new String[]{String.valueOf(topic_id)});
                    rowId = gameTopicId;
                } else {
                    rowId = getDatabaseHelper().getWritableDatabase().insert(tableName, null, values);
                }
                break;
            }
            case 12001: {
                tableName = "banner";
                break;
            }
            case 13001: {
                tableName = "task";
                break;
            }
        }
        // Upserted tables are already written above; unmatched URIs insert nothing
        if (match != 5001 && match != 10001 && !tableName.isEmpty()) {
            // SQLiteDatabase.insert returns -1 when the insert fails, so the appended id can be
            // -1.
            rowId = getDatabaseHelper().getWritableDatabase().insert(tableName, null, values);
        }
        // Recorded even when no table matched, so a later notifyUriChanged still fires for this
        // URI.
        lastUri = uri;
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Returns the _id of the last matching row the cursor yields, or 0 when nothing matches or the
     * query throws. The caller treats only values above 0 as an existing row. The cursor is closed
     * on every path, including the early return, through finally.
     */
    private int findDownloadedGameId(SQLiteDatabase db, String source_id) {
        int ret = 0;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("downloaded_games");
        Cursor cursor = null;
        try {
            cursor = qb.query(db, null, "source_id = ? ", new String[]{String.valueOf(source_id)},
                    null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return ret;
            }
            int id_cursor_col = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                ret = cursor.getInt(id_cursor_col);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same lookup as findDownloadedGameId, run against the topic table and keyed by topic_id.
     */
    private int findTopicId(SQLiteDatabase db, String topicId) {
        int ret = 0;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("topic");
        Cursor cursor = null;
        try {
            cursor = qb.query(db, null, "topic_id = ? ", new String[]{String.valueOf(topicId)},
                    null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return ret;
            }
            int id_cursor_col = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                ret = cursor.getInt(id_cursor_col);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    /**
     * Deletes the rows matching the caller's selection from the mapped table and returns how many
     * were removed; unmatched codes delete nothing and return 0.
     */
    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1001: {
                count = db.delete("login", selection,
                        selectionArgs);
                break;
            }
            case 2001: {
                count = db.delete("profile_info", selection,
                        selectionArgs);
                break;
            }
            case 3001: {
                count = db.delete("games", selection,
                        selectionArgs);
                break;
            }
            case 4001: {
                count = db.delete("my_games", selection,
                        selectionArgs);
                break;
            }
            case 5001: {
                count = db.delete("downloaded_games",
                        selection, selectionArgs);
                break;
            }
            case 6001: {
                count = db.delete("home_snap",
                        selection, selectionArgs);
                break;
            }
            case 7001: {
                // login_out clears my_games and battle_record with the same selection, and the
                // returned count covers only the battle_record rows.
                db.delete("my_games", selection, selectionArgs);
                count = db.delete("battle_record", selection, selectionArgs);
                break;
            }
            case 12001: {
                count = db.delete("banner", selection, selectionArgs);
                break;
            }
            case 8001: {
                // delete_history_login_info clears login and then profile_info, and only the
                // profile_info count is returned.
                db.delete("login", selection, selectionArgs);
                count = db.delete("profile_info", selection, selectionArgs);
                break;
            }
            case 9001: {
                count = db.delete("battle_record", selection, selectionArgs);
                break;
            }
            case 13001: {
                count = db.delete("task", selection, selectionArgs);
                break;
            }
            default: {
                count = 0;
                break;
            }
        }

        lastUri = uri;
        return count;
    }

    /**
     * Updates rows in the mapped table and returns the affected count. battle_record, game_topic,
     * game_view and the two delete-only paths have no case here and return 0 without touching the
     * database.
     */
    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection,
                           String[] selectionArgs) {
        int count = 0;

        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 1001: {
                count = db.update("login", values, selection,
                        selectionArgs);
                break;
            }
            case 2001: {
                count = db.update("profile_info", values,
                        selection, selectionArgs);
                break;
            }
            case 3001: {
                count = db.update("games", values, selection,
                        selectionArgs);
                break;
            }
            case 4001: {
                count = db.update("my_games", values,
                        selection, selectionArgs);
                break;
            }
            case 5001: {
                count = db.update("downloaded_games", values,
                        selection, selectionArgs);
                break;
            }
            case 6001: {
                count = db.update("home_snap", values,
                        selection, selectionArgs);
                break;
            }
            case 12001: {
                count = db.update("banner", values,
                        selection, selectionArgs);
                break;
            }
            case 13001: {
                count = db.update("task", values,
                        selection, selectionArgs);
                break;
            }
            default: {
                count = 0;
                break;
            }
        }

        lastUri = uri;
        return count;
    }

    /**
     * Handles named requests outside the table API. The returned Bundle is empty for unknown
     * methods, and also when a handler throws, because exceptions are printed and swallowed.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        try {
            if ("isJoinUserExperience".equals(method)) {
                SharedPreferences sp = getContext().getSharedPreferences("gamebox_settings", Context.MODE_PRIVATE);
                // Reads the user-experience opt-in from the gamebox_settings preferences; if it
                // was never stored, the default is true.
                bundle.putBoolean("isJoinUserExperience", sp.getBoolean("is_join_user_experience", true));
            } else if ("method_set_is_played_game".equals(method)) {
                if (extras != null) {
                    // Without extras the flag keeps its current value.
                    isPlayedGame = extras.getBoolean("EXTRA_IS_PLAYED_GAME", false);
                }
            } else if ("method_get_is_played_game".equals(method)) {
                bundle.putBoolean("EXTRA_IS_PLAYED_GAME", isPlayedGame);
            } else if ("MemCachePut".equals(method)) {
                if (extras != null) {
                    String key = extras.getString("name");
                    String value = extras.getString("value");
                    // Empty or missing names are ignored. ConcurrentHashMap rejects null values,
                    // so a put with no value throws; the outer catch absorbs it and the entry
                    // stays unchanged.
                    if (!TextUtils.isEmpty(key)) {
                        memCache.put(key, value);
                    }
                }
            } else if ("MemCacheGet".equals(method)) {
                if (extras != null) {
                    String key = extras.getString("name");
                    if (!TextUtils.isEmpty(key)) {
                        // A name that was never stored yields null under "value", while an empty
                        // name leaves the bundle empty.
                        String value = memCache.get(key);
                        bundle.putString("value", value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Sends a change notification for the last written URI only; before any write, lastUri is null
     * and nothing is sent.
     */
    @Override
    protected void notifyUriChanged() {
        if (lastUri != null) {
            getContext().getContentResolver().notifyChange(
                    lastUri, null);
        }
    }

    /**
     * Reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

}

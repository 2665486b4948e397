/*
 * Creates and upgrades a local SQLite file, gamecenter.db, at schema version 11 through one shared
 * SQLiteOpenHelper. On a file with no schema, onCreate builds ten tables and one view in a single
 * pass. When the stored version is lower, onUpgrade runs instead, and when it is higher,
 * onDowngrade runs. The constructor is private, so callers reach the helper only through
 * getInstance and share a single instance.
 */
package com.tordelia.pupolar.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GameDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Lazily builds the one helper. synchronized stops two threads arriving together from each
     * creating one. Only the first call's Context reaches the helper, and later calls ignore
     * theirs. The 11 is the schema version compared with the file's stored version to choose
     * onCreate, onUpgrade or onDowngrade.
     */
    public static final synchronized GameDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GameDatabaseHelper(context, "gamecenter.db",
                    11);
        }
        return instance;
    }

    private GameDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Runs only when the file has no schema yet, inside a transaction that SQLiteOpenHelper opens,
     * so a failure in any step leaves no partial schema. The view is created last, after games and
     * topic, the two tables it reads.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DatabaseHelper", "database onCreate()");
        createGamesTable(db);
        createLoginTable(db);
        createProfileInfoTable(db);
        createMyGamesTable(db);
        createDownloadedGamesTable(db);
        createHomeSnapTable(db);
        createBattleRecordTable(db);
        createTopicTable(db);
        createGameViewTable(db);
        createBannerTable(db);
        createTaskTable(db);
    }

    /**
     * Main games table. AUTOINCREMENT on _id means a deleted row's key is never handed out again.
     * Columns with a DEFAULT take that value when an insert omits them; for example, a row
     * inserted without rct_status_local reads back -1, and without banner_type reads back 1.
     */
    private void createGamesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE games ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT, "
                + "source_id TEXT, "
                + "package_url TEXT, "
                + "game_type INTEGER, "
                + "run_type INTEGER, "
                + "rank_type INTEGER, "
                + "icon_url TEXT, "
                + "theme_color TEXT, "
                + "corner_url TEXT, "
                + "corner_pos INTEGER, "
                + "corner_type INTEGER, "
                + "game_version INTEGER, "
                + "md5 TEXT, "
                + "orientation INTEGER, "
                + "BG_ICON_URL TEXT, "
                + "rct_status_local INTEGER DEFAULT -1, "
                + "rct_status_origin INTEGER DEFAULT 0, "
                + "res_type INTEGER DEFAULT 0, "
                + "banner_type INTEGER DEFAULT 1, "
                + "banner_icon_url TEXT, "
                + "banner_title TEXT, "
                + "last_play_time INTEGER, "
                + "topic_id INTEGER, "
                + "players_count INTEGER, "
                + "position INTEGER, "
                + "banner_ad_id TEXT, "
                + "rewarded_video_ad_id TEXT, "
                + "interstitial_ad_id TEXT "
                + ");");
    }

    /**
     * Holds the same column set as games, but with rank_type and run_type in swapped order. Code
     * reading a cursor from either table should look columns up by name rather than by position.
     */
    private void createBannerTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE banner ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT, "
                + "source_id TEXT, "
                + "package_url TEXT, "
                + "game_type INTEGER, "
                + "rank_type INTEGER, "
                + "run_type INTEGER, "
                + "icon_url TEXT, "
                + "theme_color TEXT, "
                + "corner_url TEXT, "
                + "corner_pos INTEGER, "
                + "corner_type INTEGER, "
                + "game_version INTEGER, "
                + "md5 TEXT, "
                + "orientation INTEGER, "
                + "BG_ICON_URL TEXT, "
                + "rct_status_local INTEGER DEFAULT -1, "
                + "rct_status_origin INTEGER DEFAULT 0, "
                + "res_type INTEGER DEFAULT 0, "
                + "banner_type INTEGER DEFAULT 1, "
                + "banner_icon_url TEXT, "
                + "banner_title TEXT, "
                + "last_play_time INTEGER, "
                + "topic_id INTEGER, "
                + "players_count INTEGER, "
                + "position INTEGER, "
                + "banner_ad_id TEXT, "
                + "rewarded_video_ad_id TEXT, "
                + "interstitial_ad_id TEXT "
                + ");");
    }

    /**
     * No primary key or unique constraint, so each insert adds a new row even for an openId
     * already stored. Nothing in this schema keeps one row per account.
     */
    private void createLoginTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE login ("
                + "openId TEXT, "
                + "platform INTEGER, "
                + "token TEXT, "
                + "accountId INTEGER, "
                + "gToken TEXT, "
                + "isLogin INTEGER, "
                + "data1 TEXT, "
                + "data2 TEXT, "
                + "data TEXT"
                + ");");
    }

    /**
     * Like login, this table has no key, so two inserts for the same accountId leave two rows.
     * Queries by accountId can return more than one.
     */
    private void createProfileInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profile_info ("
                + "accountId INTEGER, "
                + "nickName TEXT, "
                + "age INTEGER, "
                + "sex INTEGER, "
                + "constellation INTEGER, "
                + "region TEXT, "
                + "birthday TEXT, "
                + "introduction TEXT, "
                + "career TEXT, "
                + "data1 TEXT, "
                + "data2 TEXT, "
                + "headerImg TEXT, "
                + "personike INTEGER, "
                + "personSign TEXT, "
                + "personVoice TEXT, "
                + "headerBanner TEXT "
                + ");");
    }

    /**
     * Each row flattens a game's display fields together with two score snapshots, the me_ columns
     * and the talent_ columns, instead of joining them from other tables. There is no key column.
     * me_score is TEXT while talent_score is INTEGER, so the two come back as different cursor
     * types.
     */
    private void createMyGamesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE my_games ("
                + "account_id TEXT, "
                + "third_account_id TEXT, "
                + "source_type INTEGER, "
                + "last_play_time INTEGER, "
                + "game_id TEXT, "
                + "name TEXT, "
                + "icon TEXT, "
                + "bg_icon TEXT, "
                + "url TEXT, "
                + "game_type INTEGER, "
                + "rank_type INTEGER, "
                + "run_type INTEGER, "
                + "color TEXT, "
                + "corner_url TEXT, "
                + "corner_pos INTEGER, "
                + "md5 TEXT, "
                + "orientation INTEGER, "
                + "version_code INTEGER, "
                + "microphone INTEGER, "
                + "me_game_id TEXT, "
                + "me_account_id TEXT, "
                + "me_nick_name TEXT, "
                + "me_header_img TEXT, "
                + "me_score TEXT, "
                + "me_total_count INTEGER, "
                + "me_win_count INTEGER, "
                + "me_rank INTEGER, "
                + "me_update_time INTEGER, "
                + "talent_game_id TEXT, "
                + "talent_account_id TEXT, "
                + "talent_nick_name TEXT, "
                + "talent_header_img TEXT, "
                + "talent_score INTEGER, "
                + "talent_total_count INTEGER, "
                + "talent_win_count INTEGER, "
                + "talent_rank INTEGER, "
                + "talent_update_time INTEGER, "
                + "data1 TEXT, "
                + "data2 TEXT, "
                + "data3 TEXT "
                + ");");
    }

    /**
     * content_length is stored as TEXT, not INTEGER, so sizes read back as strings and sort as
     * text.
     */
    private void createDownloadedGamesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloaded_games ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"source_id TEXT, "
                +"md5 TEXT, "
                +"downloaded_status INTEGER, "
                +"content_length TEXT, "
                +"path TEXT, "
                +"data1 TEXT, "
                +"data2 TEXT, "
                +"version INTEGER"
                +");");
    }

    /**
     * A single-purpose cache table: cache_data and stamp are both TEXT, and the only key is the
     * generated _id.
     */
    private void createHomeSnapTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE home_snap ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"cache_data TEXT, "
                +"stamp TEXT, "
                +"data1 TEXT, "
                +"data2 TEXT "
                +");");
    }

    /**
     * stamp and date are INTEGER columns. rival_id is numeric while source_id is TEXT, so the two
     * identifiers cannot be compared directly without a cast.
     */
    private void createBattleRecordTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE battle_record ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"source_id TEXT, "
                +"rival_id INTEGER, "
                +"result INTEGER, "
                +"stamp INTEGER, "
                +"date INTEGER, "
                +"data1 TEXT, "
                +"data2 TEXT "
                +");");
    }

    /**
     * game_view joins games to this table on topic_id, not on _id, so topic_id is the value a
     * games row must carry to pick up its topic.
     */
    private void createTopicTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topic ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"topic_id TEXT, "
                +"title TEXT, "
                +"more INTEGER, "
                +"data1 TEXT, "
                +"data2 TEXT "
                +");");
    }
    /**
     * Keyed by a column named id rather than _id, unlike the other keyed tables. It is called from
     * both onCreate and onUpgrade, so one definition serves fresh and upgraded files alike.
     */
    private void createTaskTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE task ("
                +"id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"title TEXT, "
                +"intro TEXT, "
                +"type INTEGER, "
                +"subtype INTEGER, "
                +"clickUrl TEXT, "
                +"icon TEXT, "
                +"coin INTEGER, "
                +"limit_number INTEGER, "
                +"cumulation TEXT, "
                +"startTime TEXT, "
                +"endTime TEXT,"
                +"progress INTEGER, "
                +"status INTEGER, "
                +"data1 TEXT, "
                +"data2 TEXT "
                +");");
    }
    /**
     * A view stores no rows: it reflects games and topic at query time, so writes must go to those
     * tables. LEFT OUTER JOIN keeps every games row. A game whose topic_id matches no topic row
     * still appears, with topic_id, title, more, data1 and data2 all null. Since topic rows have
     * no unique topic_id, a game matching two topic rows appears twice.
     */
    private void createGameViewTable(SQLiteDatabase db) {
        db.execSQL("CREATE VIEW game_view " + "AS " +
                "SELECT games._id," +
                "games.name," +
                "games.source_id," +
                "games.players_count," +
                "games.package_url," +
                "games.game_type," +
                "games.rank_type," +
                "games.run_type," +
                "games.icon_url," +
                "games.theme_color," +
                "games.corner_url," +
                "games.corner_pos," +
                "games.corner_type," +
                "games.game_version," +
                "games.md5," +
                "games.orientation," +
                "games.BG_ICON_URL," +
                "games.rct_status_local," +
                "games.rct_status_origin," +
                "games.res_type," +
                "games.banner_type," +
                "games.banner_icon_url," +
                "games.banner_title," +
                "games.last_play_time," +
                "games.position," +
                "games.banner_ad_id," +
                "games.rewarded_video_ad_id," +
                "games.interstitial_ad_id," +
                "topic.topic_id," +
                "topic.title," +
                "topic.more," +
                "topic.data1," +
                "topic.data2 FROM games LEFT OUTER JOIN topic ON (games.topic_id = topic.topic_id)");
    }

    /**
     * Example: a file stored at version 10, opened by this helper at 11, triggers onUpgrade(db,
     * 10, 11), and since 10 <= 10 the task table is created. A fresh file goes through onCreate
     * instead, which already builds task, so onUpgrade never runs for it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("GameCenterDatabaseHelpe",
                "onUpgrade oldVersion = " + oldVersion + " newVersion = "
                        + newVersion);

        // Only the task table is added, for any stored version up to 10.
        if(oldVersion <= 10){
            createTaskTable(db);
        }
    }

    /**
     * Delegates to SQLiteOpenHelper's default, which throws SQLiteException. Opening a file stored
     * above version 11 therefore fails rather than running against an unknown schema.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static GameDatabaseHelper instance;
}

/*
 * Stores battle results per rival in a content provider table and derives today's tallies from
 * them. Each insert stamps the row with the current time and a yyyyMMdd day string, then trims the
 * table to the newest 2000 rows by stamp. getRecordCounts filters on that same day string, so both
 * sides must build it with formatDate for today's rows to match. It then adds getWinStreak, which
 * looks at the newest rows across all rivals.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tordelia.pupolar.data.GameContract;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Reads and writes battle records
 */
public class BattleRecordStore {

    private ContentResolver resolver;
    private Context appContext;

    public BattleRecordStore(Context context) {
        appContext = context.getApplicationContext();
        resolver = context.getContentResolver();
    }


    public int[] getRecordCounts(String rivalId) {
        ContentResolver resolver = appContext.getContentResolver();
        int winCount = 0, loseCount = 0;
        Cursor cursor = null;

        // Today's day key, in the same format insertRecord writes, so only rows stored today in
        // the current default time zone match.
        String date = formatDate(System.currentTimeMillis());

        String selections = "rival_id = ? AND date = ?";
        String[] selectionArgs = {rivalId, date};
        String theGame = null;
        try {
            cursor = resolver.query(GameContract.BattleRecordContract.CONTENT_URI, null, selections, selectionArgs, "stamp DESC");
            int resIdx = -1, game_idx = -1;
            // Rows come newest first. The first row fixes which game is counted, and the loop
            // stops at the first row of another game, so only the latest unbroken run of one game
            // is tallied.
            while (cursor.moveToNext()) {

                if (resIdx < 0) {
                    resIdx = cursor.getColumnIndex("result");
                    game_idx = cursor.getColumnIndex("data1");
                }
                int res = cursor.getInt(resIdx);
                String game = cursor.getString(game_idx);
                if (theGame == null) theGame = game;
                if (!Objects.equals(game, theGame)) break;

                // Result 2 counts as a win, 4 as a loss and 3 as both; other values are ignored.
                // Example: newest-first rows (A,2), (A,3), (A,4), (B,2) give 2 wins and 2 losses.
                if (res == 2) {
                    winCount++;
                } else if (res == 4) {
                    loseCount++;
                } else if (res == 3) {
                    winCount++;
                    loseCount++;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // win streak
        int winStreak = getWinStreak();

        // Array order is wins, losses, streak; callers read it by position.
        return new int[]{winCount, loseCount, winStreak};
    }

    /**
     * Counts consecutive results of 2 from the newest row by _id, over all rivals and days, and
     * stops at the first other value; since at most 10 rows are read, the streak never exceeds 10.
     */
    public int getWinStreak() {
        ContentResolver resolver = appContext.getContentResolver();
        Cursor cursor = null;

        String selections = null;
        String[] selectionArgs = null;
        int streak = 0;
        try {
            cursor = resolver.query(GameContract.BattleRecordContract.CONTENT_URI, null, selections, selectionArgs, "_id DESC LIMIT 10");
            int resIdx = -1;
            while (cursor.moveToNext()) {

                if (resIdx < 0) {
                    resIdx = cursor.getColumnIndex("result");
                }
                int res = cursor.getInt(resIdx);

                if (res == 2) {
                    streak++;
                } else {
                    break;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return streak;
    }

    /**
     * The result code is stored as given, and data1 holds the game id that getRecordCounts groups
     * by.
     */
    public void insertRecord(String rivalId, String sourceId, String gameId, int result) {
        ContentResolver resolver = appContext.getContentResolver();
        long now = System.currentTimeMillis();
        String date = formatDate(now);

        ContentValues values = new ContentValues();
        values.put("source_id", sourceId);
        values.put("rival_id", rivalId);
        values.put("result", result);
        values.put("stamp", now);
        values.put("date", date);
        values.put("data1", gameId);

        // The insert runs before the trim, so the new row counts toward the 2000 kept. LIMIT -1
        // OFFSET 2000 selects every row past the newest 2000 by stamp; for example, with 2001 rows
        // only the oldest is deleted.
        resolver.insert(GameContract.BattleRecordContract.CONTENT_URI, values);

        // delete all other rows than latest 2000
        resolver.delete(GameContract.BattleRecordContract.CONTENT_URI,
                "_id IN (SELECT _id FROM battle_record ORDER BY stamp DESC LIMIT -1 OFFSET 2000)", null);
    }

    /**
     * Creates a new formatter on each call and returns an 8-digit year-month-day string in the
     * default time zone.
     */
    private String formatDate(long millis) {
        Date date = new Date(millis);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return dateFormat.format(date);
    }
}

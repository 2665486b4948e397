/*
 * Reads and writes download records for games through the downloaded-games content provider table.
 * Rows map to DownloadInfo by column name, and the queries here treat a downloaded_status of 2 as
 * downloaded. getDownloadedRecords and filterNotDownloaded both select on that status,
 * getDownloadRecord looks up one game by source id, and saveDownloadRecord inserts the bean's own
 * content values. Query failures are caught and printed rather than thrown.
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tordelia.pupolar.app.model.bean.DownloadInfo;
import com.tordelia.pupolar.app.util.RandomStringUtil;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DownloadRecordStore {

    /**
     * Maps each remaining row into a new DownloadInfo, starting from the cursor's current
     * position. A null cursor yields an empty list, and the cursor is left open for the caller to
     * close.
     */
    static List<DownloadInfo> readDownloadRecords(Cursor cursor) {
        List<DownloadInfo> infos = new LinkedList<DownloadInfo>();
        if (cursor == null) return infos;

        // Column indexes are looked up once, before the loop, because they are the same for every
        // row.
        int idIdx = cursor.getColumnIndex("_id"),
                gameIdIdx = cursor.getColumnIndex("source_id"),
                md5Idx = cursor.getColumnIndex("md5"),
                versionIdx = cursor.getColumnIndex("version"),
                lengthIdx = cursor.getColumnIndex("content_length"),
                statusIdx = cursor.getColumnIndex("downloaded_status"),
                pathIdx = cursor.getColumnIndex("path");
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.setId(cursor.getLong(idIdx));
            info.setSourceId(cursor.getString(gameIdIdx));
            info.setMd5(cursor.getString(md5Idx));
            info.setVersion(cursor.getInt(versionIdx));
            info.setContentLength(cursor.getString(lengthIdx));
            info.setDownloadedStatus(cursor.getInt(statusIdx));
            info.setPath(cursor.getString(pathIdx));

            infos.add(info);
        }

        return infos;
    }

    public static List<DownloadInfo> getDownloadedRecords(Context context) {
        String selection = "downloaded_status = ?";
        // Status 2 marks finished downloads. The result is null if the query throws and empty when
        // no row matches.
        String[] selectionArgs = {String.valueOf(2)};
        Cursor cursor = null;
        List<DownloadInfo> records = null;
        try {
            cursor = context.getContentResolver().query(GameContract.DownloadedGamesContract.CONTENT_URI, null, selection, selectionArgs, null);
            records = readDownloadRecords(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        return records;
    }

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Returns null when the
     * query fails or finds no row for the id; otherwise the fields come from the last matching
     * row, and the source id comes from the argument.
     */
    public synchronized static DownloadInfo getDownloadRecord(Context context, String gameId) {
        DownloadInfo info = null;
        Cursor cursor = null;
        try {
            String selection = "source_id = ?";
            String[] selectionArgs = {String.valueOf(gameId)};
            cursor = context.getContentResolver().query(GameContract.DownloadedGamesContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                info = new DownloadInfo();
                info.setSourceId(gameId);

                int idIdx = cursor.getColumnIndex("_id"),
                        md5Idx = cursor.getColumnIndex("md5"),
                        versionIdx = cursor.getColumnIndex("version"),
                        lengthIdx = cursor.getColumnIndex("content_length"),
                        statusIdx = cursor.getColumnIndex("downloaded_status"),
                        pathIdx = cursor.getColumnIndex("path");
                // the last row read wins
                while (cursor.moveToNext()) {
                    info.setId(cursor.getInt(idIdx));
                    info.setMd5(cursor.getString(md5Idx));
                    info.setVersion(cursor.getInt(versionIdx));
                    info.setContentLength(cursor.getString(lengthIdx));
                    info.setDownloadedStatus(cursor.getInt(statusIdx));
                    info.setPath(cursor.getString(pathIdx));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * Returns null for a null or empty array; otherwise it returns a copy of the ids minus those
     * with a finished download, leaving the input array unchanged.
     */
    public static List<String> filterNotDownloaded(Context context, String[] gameIds) {
        if (gameIds == null || gameIds.length == 0) return null;
        List<String> cpyGames = new ArrayList<>(Arrays.asList(gameIds));

        Cursor cursor = null;
        try {
            // escape quotes so the ids stay inside their SQL string literals
            String[] escapedIds = new String[gameIds.length];
            for (int i = 0; i < gameIds.length; i++) {
                escapedIds[i] = gameIds[i] == null ? null : gameIds[i].replace("'", "''");
            }
            // The ids are written into an IN list; for example, the ids a and b'c become source_id
            // in ('a','b''c').
            String selection = "downloaded_status == " + String.valueOf(2) +
                    " AND source_id in ('" + RandomStringUtil.join("','", Arrays.asList(escapedIds)) + "')";
            cursor = context.getContentResolver().query(GameContract.DownloadedGamesContract.CONTENT_URI, null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int gameIdIdx = cursor.getColumnIndex("source_id");
                while (cursor.moveToNext()) {
                    String id = cursor.getString(gameIdIdx);
                    // List.remove drops only the first equal entry, so an id passed twice loses
                    // one copy for each matching row returned.
                    cpyGames.remove(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // If the query throws, the copy is returned as filtered so far, which may be the full
        // list.
        return cpyGames;
    }

    /**
     * A null info is ignored; otherwise a new row is inserted from whatever the bean's
     * toContentValues produces.
     */
    public static void saveDownloadRecord(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;
        ContentValues cv = downloadInfo.toContentValues();

        context.getContentResolver().insert(GameContract.DownloadedGamesContract.CONTENT_URI, cv);
    }
}

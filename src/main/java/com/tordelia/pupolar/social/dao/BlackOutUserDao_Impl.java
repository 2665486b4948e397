/*
 * Implements BlackOutUserDao on top of a RoomDatabase. Writes go through a prebuilt insertion
 * adapter and a shared update statement, each run inside its own transaction. Each lookup takes a
 * pooled RoomSQLiteQuery, binds its arguments, reads at most the first matching row into a
 * UserBlacklist, and returns null when nothing matches. Cursors and pooled statements are given
 * back in finally blocks, so they return to their pools even when a query throws.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.UserBlacklist;

@SuppressWarnings("unchecked")
public final class BlackOutUserDao_Impl implements BlackOutUserDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT OR IGNORE statement and the binding that copies a UserBlacklist's fields into
   * it.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Compiles the update once and reuses it across calls, so every use must pair acquire with
   * release.
   */
  private final SharedSQLiteStatement updateStatement;

  public BlackOutUserDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UserBlacklist>(database) {
      @Override
      public String createQuery() {
        // nullif turns a rowId of 0 into NULL, so an object without an id does not claim key 0;
        // any other value, for example 7, is written as given and is then skipped by IGNORE if
        // that key already exists.
        return "INSERT OR IGNORE INTO `BlackOutUser`(`relatedUserId`,`createTime`,`_id`,`userId`,`isInBlacklist`) VALUES (?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBlacklist value) {
        // Bind indexes follow the column list above: 1 relatedUserId, 2 createTime, 3 _id from
        // rowId, 4 userId from threadId, 5 isInBlacklist; changing one side without the other
        // silently stores values in the wrong columns.
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.isInBlacklist);
      }
    };
    this.updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "update BlackOutUser set isInBlacklist = ? where userId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(UserBlacklist friendRequest) {
    // setTransactionSuccessful runs only if insertAndReturnId returns, so a throwing insert is
    // rolled back when endTransaction runs in finally.
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(friendRequest);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateFriendState(long userId, int isInBlackList, long releatedUserId) {
    // The statement is acquired before the transaction starts and released after it ends, so the
    // shared statement is returned even if binding or execution fails.
    final SupportSQLiteStatement _stmt = updateStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding follows the placeholder order in the SQL (flag, then userId, then relatedUserId),
      // not the Java parameter order; a pair with no row updates nothing and raises no error.
      _stmt.bindLong(_argIndex, isInBlackList);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, releatedUserId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStatement.release(_stmt);
    }
  }

  @Override
  public UserBlacklist queryFriendState(long userId, long releatedUserId) {
    final String _sql = "select * from BlackOutUser where userId = ? and relatedUserId = ?";
    // acquire reserves a pooled query with two bind slots; release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, releatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if the result lacks a column, so a table change that drops
      // one fails here rather than reading the wrong data.
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsInBlacklist = _cursor.getColumnIndexOrThrow("isInBlacklist");
      final UserBlacklist _result;
      // Only the first row is read; extra matches are ignored and an empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new UserBlacklist();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // rowId is read with getInt, while the other id columns use getLong.
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _result.isInBlacklist = _cursor.getInt(_cursorIndexOfIsInBlacklist);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserBlacklist queryBlacklist(long userId, long releatedUserId,
      int isInBlacklist) {
    // Returns a row only when its flag equals the given value; for example, passing 1 for a pair
    // whose stored flag is 0 gives null.
    final String _sql = "select * from BlackOutUser where relatedUserId = ? and userId = ? and isInBlacklist = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // relatedUserId goes to slot 1 and userId to slot 2, matching the placeholder order of this
    // query.
    _statement.bindLong(_argIndex, releatedUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, isInBlacklist);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsInBlacklist = _cursor.getColumnIndexOrThrow("isInBlacklist");
      final UserBlacklist _result;
      if(_cursor.moveToFirst()) {
        _result = new UserBlacklist();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _result.isInBlacklist = _cursor.getInt(_cursorIndexOfIsInBlacklist);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

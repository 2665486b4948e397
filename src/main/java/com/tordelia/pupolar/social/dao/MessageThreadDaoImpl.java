/*
 * Implements MessageThreadDao over a RoomDatabase. An insertion adapter built once in the
 * constructor writes ChatThread rows inside a transaction. queryThread binds its three keys into a
 * pooled query and maps the first matching row back to a ChatThread. Both paths release what they
 * acquire in finally blocks, so a thrown SQLite error leaves no open transaction or cursor.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.ChatThread;

/**
 * Room access to the `MessageThread` table. rowId is stored in `id` and isVisible in
 * `threadType`.
 */
@SuppressWarnings("unchecked")
public final class MessageThreadDaoImpl implements MessageThreadDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public MessageThreadDaoImpl(RoomDatabase database) {
    this.database = database;
    // Built once and reused for every insert; bind must fill the values in the same column order
    // as the list in createQuery.
    this.insertionAdapter = new EntityInsertionAdapter<ChatThread>(database) {
      @Override
      public String createQuery() {
        // nullif maps a rowId of 0 to NULL so SQLite picks the id.
        return "INSERT OR ABORT INTO `MessageThread`(`relatedUserId`,`createTime`,`id`,`threadId`,`threadType`) VALUES (?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatThread value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.isVisible);
      }
    };
  }

  /**
   * Returns the new row id.
   */
  @Override
  public long insertThread(ChatThread thread) {
    // INSERT OR ABORT makes a constraint conflict throw from insertAndReturnId;
    // setTransactionSuccessful is then skipped and endTransaction rolls the insert back.
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(thread);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ChatThread queryThread(long threadId, int isVisible, long relatedUserId) {
    final String _sql = "select * from MessageThread where threadId = ? and threadType = ? and relatedUserId = ?";
    // The 3 sizes the pooled query's bindings, and indexes 1 to 3 follow the order of the ? marks:
    // queryThread(5, 1, 42) matches threadId 5, threadType 1 and relatedUserId 42.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, threadId);
    _statement.bindLong(2, isVisible);
    _statement.bindLong(3, relatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("threadId");
      // Every index is resolved before any row is read; a column missing from the result makes
      // getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("threadType");
      final ChatThread _result;
      // Only the first matching row is mapped; an empty cursor gives null.
      if (_cursor.moveToFirst()) {
        _result = new ChatThread();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _result.isVisible = _cursor.getInt(_cursorIndexOfIsVisible);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to Room's pool, and the query must not be
      // used after release.
      _cursor.close();
      _statement.release();
    }
  }
}

/*
 * Implements ThreadBindUserDao over a RoomDatabase. An insertion adapter and a shared delete
 * statement are compiled once in the constructor, while each read binds its arguments into a
 * pooled RoomSQLiteQuery. Both writes wrap their statement in a transaction that commits only when
 * the statement completes without throwing. queryMember and queryMembers share readRow, which maps
 * the userId column into joinTime.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.ThreadMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to the `MsgThreadBindUser` table. rowId is stored in `id` and joinTime in `userId`.
 * The userId must name a stored User while foreign keys are on.
 */
@SuppressWarnings("unchecked")
public final class ThreadBindUserDaoImpl implements ThreadBindUserDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  /**
   * A shared delete statement; each deleteByThreadId call pairs acquire with release so that the
   * statement can be reused.
   */
  private final SharedSQLiteStatement deleteByThreadStatement;

  public ThreadBindUserDaoImpl(RoomDatabase database) {
    this.database = database;
    // bind follows the column list of createQuery, so joinTime is written as the fifth value, into
    // userId.
    this.insertionAdapter = new EntityInsertionAdapter<ThreadMember>(database) {
      @Override
      public String createQuery() {
        // nullif maps a rowId of 0 to NULL so SQLite picks the id.
        return "INSERT OR ABORT INTO `MsgThreadBindUser`(`relatedUserId`,`createTime`,`id`,`threadId`,`userId`) VALUES (?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThreadMember value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.joinTime);
      }
    };
    this.deleteByThreadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from MsgThreadBindUser where threadId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id.
   */
  @Override
  public long insertMember(ThreadMember member) {
    // A conflict raised by INSERT OR ABORT throws from insertAndReturnId, and endTransaction then
    // rolls back the unfinished transaction.
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(member);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed.
   */
  @Override
  public int deleteByThreadId(long threadId, long relatedUserId) {
    final SupportSQLiteStatement _stmt = deleteByThreadStatement.acquire();
    database.beginTransaction();
    try {
      // deleteByThreadId(9, 42) removes every member of thread 9 stored for account 42; if 3 rows
      // match, it returns 3.
      _stmt.bindLong(1, threadId);
      _stmt.bindLong(2, relatedUserId);
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // Returned to the shared statement after the transaction ends, even if executeUpdateDelete
      // threw.
      deleteByThreadStatement.release(_stmt);
    }
  }

  @Override
  public ThreadMember queryMember(long threadId, long userId, long relatedUserId) {
    final String _sql = "select * from MsgThreadBindUser where threadId = ? and userId = ? and relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, threadId);
    _statement.bindLong(2, userId);
    _statement.bindLong(3, relatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final ThreadMember _result;
      // Only the first row is mapped; if no row matches the keys, the result is null.
      if (_cursor.moveToFirst()) {
        _result = readRow(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The returned list is a fresh ArrayList the caller may add to.
   */
  @Override
  public List<ThreadMember> queryMembers(long relatedUserId) {
    final String _sql = "select * from MsgThreadBindUser where relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, relatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      // Presized from getCount; an account with no members gives an empty list.
      final List<ThreadMember> _result = new ArrayList<ThreadMember>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readRow(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Indexes are resolved by name on every row; a cursor that lacks one of these columns throws
   * IllegalArgumentException.
   */
  private static ThreadMember readRow(Cursor cursor) {
    final ThreadMember _item = new ThreadMember();
    _item.relatedUserId = cursor.getLong(cursor.getColumnIndexOrThrow("relatedUserId"));
    _item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
    _item.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    _item.threadId = cursor.getLong(cursor.getColumnIndexOrThrow("threadId"));
    _item.joinTime = cursor.getLong(cursor.getColumnIndexOrThrow("userId"));
    return _item;
  }
}

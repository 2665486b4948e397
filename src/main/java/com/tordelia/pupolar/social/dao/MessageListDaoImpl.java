/*
 * Implements MessageListDao on a RoomDatabase. The constructor prepares a reusable insert adapter
 * and a shared delete statement, the write methods bind values into them inside a transaction, and
 * both reads map rows through readRow. The single-row query returns the first match or null. The
 * list query returns LiveData that reruns its query on the database's query executor whenever the
 * invalidation tracker reports a change to the MessageList table.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.MessageList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room access to the `MessageList` table. The entity's rowId is stored in the `id` column. Each
 * write runs in its own transaction, and each read closes its cursor and returns its pooled query
 * in a finally block.
 */
@SuppressWarnings("unchecked")
public final class MessageListDaoImpl implements MessageListDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Compiled once and reused; acquire and release must pair, which deleteByThreadId does in its
   * finally.
   */
  private final SharedSQLiteStatement deleteByThreadStatement;

  public MessageListDaoImpl(RoomDatabase database) {
    this.database = database;
    // The column order in the query must match the bind indexes below: 1 relatedUserId, 2
    // createTime, 3 id, 4 msgThreadId.
    this.insertionAdapter = new EntityInsertionAdapter<MessageList>(database) {
      @Override
      public String createQuery() {
        // nullif maps a rowId of 0 to NULL so SQLite picks the id.
        return "INSERT OR ABORT INTO `MessageList`(`relatedUserId`,`createTime`,`id`,`msgThreadId`) VALUES (?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageList value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        // A rowId of 0 becomes NULL through nullif, so a new entity gets its id from SQLite; a
        // nonzero rowId is stored as given.
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.msgThreadId);
      }
    };
    this.deleteByThreadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from MessageList where msgThreadId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id.
   */
  @Override
  public long insertMessageList(MessageList messageList) {
    database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is never reached and endTransaction rolls
      // the insert back.
      long _result = insertionAdapter.insertAndReturnId(messageList);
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
    // Acquired outside the try so the release in finally always has a statement to return.
    final SupportSQLiteStatement _stmt = deleteByThreadStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.bindLong(1, threadId);
      _stmt.bindLong(2, relatedUserId);
      // Removes only rows matching both the thread and the account; other accounts' rows for the
      // same thread stay.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByThreadStatement.release(_stmt);
    }
  }

  @Override
  public MessageList queryMessageList(long msgThreadId, long relatedUserId) {
    final String _sql = "select * from MessageList where msgThreadId = ? and relatedUserId = ?";
    // Taken from a shared pool with two bind slots; the release in finally returns it, so it must
    // not be used after this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, msgThreadId);
    _statement.bindLong(2, relatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final MessageList _result;
      // Only the first row is read; further rows for the same thread and account are ignored, and
      // no row gives null.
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
   * compute() runs on the database query executor. The bound query is kept for every recompute and
   * released when the LiveData is collected.
   */
  @Override
  public LiveData<List<MessageList>> queryMessageList(long relatedUserId) {
    final String _sql = "select * from MessageList where relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, relatedUserId);
    return new ComputableLiveData<List<MessageList>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MessageList> compute() {
        // Created on the first compute only, so recomputes register no further observers;
        // addWeakObserver holds it weakly, and this field keeps it alive as long as the LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("MessageList") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // This is the ComputableLiveData's invalidate, which schedules compute again so the
              // list is re-read.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // getCount sizes the list up front; an account with no rows yields an empty list, not
          // null.
          final List<MessageList> _result = new ArrayList<MessageList>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the bound query stays for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Looks up columns by name, so it serves both select * queries whatever the column order; a
   * missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
   */
  private static MessageList readRow(Cursor cursor) {
    final MessageList _item = new MessageList();
    _item.relatedUserId = cursor.getLong(cursor.getColumnIndexOrThrow("relatedUserId"));
    _item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
    _item.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    _item.msgThreadId = cursor.getLong(cursor.getColumnIndexOrThrow("msgThreadId"));
    return _item;
  }
}

/*
 * Implements StrangerDao over a RoomDatabase with two statements built once in the constructor: an
 * insertion adapter for new StrangerRecord rows and a shared update for the isStranger flag. Each
 * write runs inside a transaction that commits only if its statement finished without throwing.
 * Reads bind their arguments into a pooled RoomSQLiteQuery. The blocking and LiveData reads all
 * turn rows into records through readRow, so a change to the column mapping is made there once.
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

import com.tordelia.pupolar.social.entity.StrangerRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room access to the `Stranger` table. rowId is stored in `id` and threadId in `userId`, which
 * must name a stored User while foreign keys are on.
 */
@SuppressWarnings("unchecked")
public final class StrangerDaoImpl implements StrangerDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  /**
   * One compiled update reused across calls; acquire hands the statement out and release returns
   * it, so every deleteStranger pairs the two.
   */
  private final SharedSQLiteStatement updateStrangerStatement;

  public StrangerDaoImpl(RoomDatabase database) {
    this.database = database;
    // bind fills the ? marks in the column order of createQuery, with threadId going to userId and
    // isStranger last.
    this.insertionAdapter = new EntityInsertionAdapter<StrangerRecord>(database) {
      @Override
      public String createQuery() {
        // nullif maps a rowId of 0 to NULL so SQLite picks the id.
        return "INSERT OR ABORT INTO `Stranger`(`relatedUserId`,`createTime`,`id`,`userId`,`isStranger`) VALUES (?,?,nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StrangerRecord value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.isStranger);
      }
    };
    this.updateStrangerStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "update Stranger set isStranger = ? where userId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id.
   */
  @Override
  public long insert(StrangerRecord record) {
    // A conflict raised by INSERT OR ABORT throws from insertAndReturnId; setTransactionSuccessful
    // is then skipped and endTransaction rolls the insert back.
    database.beginTransaction();
    try {
      long _result = insertionAdapter.insertAndReturnId(record);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteStranger(long userId, long relatedUserId, int isStranger) {
    final SupportSQLiteStatement _stmt = updateStrangerStatement.acquire();
    database.beginTransaction();
    try {
      // Bind order follows the update text, with the new flag first and then the WHERE keys:
      // deleteStranger(7, 42, 1) runs update Stranger set isStranger = 1 where userId = 7 and
      // relatedUserId = 42.
      _stmt.bindLong(1, isStranger);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, relatedUserId);
      // The changed-row count is not returned, so the caller cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after endTransaction, in finally, so the statement returns for reuse even when
      // the update throws.
      updateStrangerStatement.release(_stmt);
    }
  }

  @Override
  public List<StrangerRecord> queryStrangers(long relatedUserId, int isStranger) {
    final String _sql = "select * from Stranger where relatedUserId = ? and isStranger = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, relatedUserId);
    _statement.bindLong(2, isStranger);
    final Cursor _cursor = database.query(_statement);
    try {
      // Presized from getCount; no match yields an empty list.
      final List<StrangerRecord> _result = new ArrayList<StrangerRecord>(_cursor.getCount());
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
   * compute() runs on the database query executor. The bound query is kept for every recompute and
   * released when the LiveData is collected.
   */
  @Override
  public LiveData<List<StrangerRecord>> queryStrangers(int relatedUserId, int isStranger) {
    final String _sql = "select * from Stranger where relatedUserId = ? and isStranger = ?";
    // Bound once for the life of the LiveData; bindLong widens the int relatedUserId, and the
    // query stays acquired until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, relatedUserId);
    _statement.bindLong(2, isStranger);
    return new ComputableLiveData<List<StrangerRecord>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<StrangerRecord> compute() {
        // Registered lazily on the first compute and held in this field, since the tracker keeps
        // only a weak reference to it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Stranger") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to Stranger triggers a recompute on the query executor, which then emits
              // the fresh list.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final List<StrangerRecord> _result = new ArrayList<StrangerRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement stays acquired for later recomputes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public StrangerRecord queryFriendRequest(long userId, long relatedUserId, int isStranger) {
    final String _sql = "select * from Stranger where userId = ? and relatedUserId = ? and isStranger = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, relatedUserId);
    _statement.bindLong(3, isStranger);
    final Cursor _cursor = database.query(_statement);
    try {
      final StrangerRecord _result;
      // If several rows share the three keys, only the first is returned; none gives null.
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
   * Resolves each column index by name on every call, so it reads the current row of any cursor
   * that carries these columns; a missing column throws IllegalArgumentException.
   */
  private static StrangerRecord readRow(Cursor cursor) {
    final StrangerRecord _item = new StrangerRecord();
    _item.relatedUserId = cursor.getLong(cursor.getColumnIndexOrThrow("relatedUserId"));
    _item.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createTime"));
    _item.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    _item.threadId = cursor.getLong(cursor.getColumnIndexOrThrow("userId"));
    _item.isStranger = cursor.getInt(cursor.getColumnIndexOrThrow("isStranger"));
    return _item;
  }
}

/*
 * Implements FriendDao on top of a RoomDatabase. Writes use an insertion adapter, an entity update
 * adapter and two shared statements, each run in its own transaction so that a failed write rolls
 * back. One-shot queries take a pooled RoomSQLiteQuery, map each cursor row into a FriendRequest
 * with the same column-to-field mapping, and give the query back afterwards. queryFriendList keeps
 * its query for the life of the LiveData and re-runs it when Room's invalidation tracker reports a
 * change to the friends table. All bind indexes follow the placeholder order in each SQL string,
 * not the Java parameter order.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.FriendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class FriendDao_Impl implements FriendDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT OR ABORT statement that insertRelations runs once per list element.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Holds the UPDATE that rewrites a whole row matched by its id column.
   */
  private final EntityDeletionOrUpdateAdapter deletionOrUpdateAdapter;

  /**
   * Compiled once and shared; each call must acquire it and release it when done.
   */
  private final SharedSQLiteStatement deleteStatement;

  private final SharedSQLiteStatement updateStatement;

  public FriendDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FriendRequest>(database) {
      @Override
      public String createQuery() {
        // nullif maps a rowId of 0 to NULL so new objects do not claim key 0; a non-zero rowId is
        // written as given, and with ABORT a duplicate key throws.
        return "INSERT OR ABORT INTO `Friends`(`relatedUserId`,`createTime`,`id`,`userId`,`isAgreed`,`isReadedFriendApply`) VALUES (?,?,nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendRequest value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        // The userId column is filled from threadId; the read paths below use the same mapping, so
        // the two must change together.
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.isAgreed);
        stmt.bindLong(6, value.isRead);
      }
    };
    this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<FriendRequest>(database) {
      @Override
      public String createQuery() {
        // The row is found by id and id is also set to the same value, so an update never moves a
        // row to another key.
        return "UPDATE OR ABORT `Friends` SET `relatedUserId` = ?,`createTime` = ?,`id` = ?,`userId` = ?,`isAgreed` = ?,`isReadedFriendApply` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendRequest value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        stmt.bindLong(3, value.rowId);
        stmt.bindLong(4, value.threadId);
        stmt.bindLong(5, value.isAgreed);
        stmt.bindLong(6, value.isRead);
        // rowId is bound twice, once for SET id and once for the WHERE clause; both must carry the
        // same value.
        stmt.bindLong(7, value.rowId);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "delete from friends where userId = ? and relatedUserId = ?";
        return _query;
      }
    };
    this.updateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String _query = "update Friends set isAgreed = ? ,isReadedFriendApply =? where  userId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  @Override
  public long[] insertRelations(List<FriendRequest> friendRequests) {
    database.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so if any element aborts, the exception
      // skips setTransactionSuccessful and endTransaction rolls back the elements already
      // inserted.
      long[] _result = insertionAdapter.insertAndReturnIdsArray(friendRequests);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateFriendRequest(FriendRequest friendRequest) {
    database.beginTransaction();
    try {
      // handle runs the UPDATE for this entity; if no row has its rowId, nothing changes and no
      // error is raised.
      deletionOrUpdateAdapter.handle(friendRequest);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByUserIdAndRelatedUserId(long userId, long relatedUserId) {
    // Acquired before the transaction and released after it ends, so the shared statement is
    // returned even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, relatedUserId);
      // Deleting a pair that has no row affects zero rows and is not treated as an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void updateFriendRequest(long userId, long relatedUserId, int isAgreed,
      int isReadedFriendApply) {
    final SupportSQLiteStatement _stmt = updateStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // Slots follow the SQL: isAgreed, then isReadedFriendApply, then userId, then relatedUserId,
      // whereas the Java parameters put the ids first.
      _stmt.bindLong(_argIndex, isAgreed);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, isReadedFriendApply);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, userId);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, relatedUserId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateStatement.release(_stmt);
    }
  }

  @Override
  public List<FriendRequest> queryFriendRequests(long releatedUserId) {
    final String _sql = "select * from friends where relatedUserId = ? and isAgreed = 0";
    // One bind slot is reserved for relatedUserId; the query is released in finally once the list
    // is built.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, releatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
      // The list is sized to the row count up front; with no matches the method returns an empty
      // list, never null.
      final List<FriendRequest> _result = new ArrayList<FriendRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendRequest _item;
        _item = new FriendRequest();
        _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // rowId is read with getInt, while relatedUserId, createTime and userId use getLong.
        _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _item.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FriendRequest> queryPendingRequests(long releatedUserId) {
    // Same mapping as queryFriendRequests, but it filters on the isReadedFriendApply flag instead
    // of isAgreed.
    final String _sql = "select * from friends where relatedUserId = ? and isReadedFriendApply = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, releatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
      final List<FriendRequest> _result = new ArrayList<FriendRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendRequest _item;
        _item = new FriendRequest();
        _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _item.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FriendRequest> queryRequests(long releatedUserId) {
    // Returns every row for relatedUserId regardless of either flag; it runs the same SQL as
    // queryFriendList but once, without observation.
    final String _sql = "select * from friends where relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, releatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
      final List<FriendRequest> _result = new ArrayList<FriendRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendRequest _item;
        _item = new FriendRequest();
        _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _item.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
        _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<FriendRequest>> queryFriendList(long releatedUserId) {
    final String _sql = "select * from friends where relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, releatedUserId);
    // compute runs on the database's query executor, not on the caller's thread, and its result is
    // posted to the returned LiveData.
    return new ComputableLiveData<List<FriendRequest>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<FriendRequest> compute() {
        // The observer is created and registered on the first compute only, so repeated recomputes
        // do not stack up observers.
        if(_observer == null) {
          _observer = new InvalidationTracker.Observer("friends") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules another compute; for example, an insertRelations call that
              // adds rows to friends makes observers receive a fresh list.
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker does not keep this LiveData reachable on
          // its own.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is reused on every recompute, so only the cursor is closed
        // here; the statement stays held.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
          final List<FriendRequest> _result = new ArrayList<FriendRequest>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FriendRequest _item;
            _item = new FriendRequest();
            _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.rowId = _cursor.getInt(_cursorIndexOfRowId);
            _item.threadId = _cursor.getLong(_cursorIndexOfThreadId);
            _item.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
            _item.isRead = _cursor.getInt(_cursorIndexOfIsRead);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this object is finalized, because each recompute
        // still needs it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public FriendRequest queryFriendRequest(long userId, long relatedUserId) {
    // relatedUserId is bound to slot 1 and userId to slot 2, following the placeholder order of
    // this SQL.
    final String _sql = "select * from friends where relatedUserId= ? and userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, relatedUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
      final FriendRequest _result;
      // Only the first matching row is mapped; further matches are ignored and no match returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new FriendRequest();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _result.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
        _result.isRead = _cursor.getInt(_cursorIndexOfIsRead);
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
  public FriendRequest findByUserIdAndRelatedUserId(long userId, long relatedUserId) {
    // The same lookup as queryFriendRequest, but with userId bound first to match this SQL's
    // placeholder order.
    final String _sql = "select * from Friends where  Friends.userId =  ? and Friends.relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, relatedUserId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfIsAgreed = _cursor.getColumnIndexOrThrow("isAgreed");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isReadedFriendApply");
      final FriendRequest _result;
      // As in queryFriendRequest, the first row wins and an empty result returns null.
      if(_cursor.moveToFirst()) {
        _result = new FriendRequest();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.rowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.threadId = _cursor.getLong(_cursorIndexOfThreadId);
        _result.isAgreed = _cursor.getInt(_cursorIndexOfIsAgreed);
        _result.isRead = _cursor.getInt(_cursorIndexOfIsRead);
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

/*
 * Stores and reads SocialMessage rows in the SQLite table SocialMessage through the RoomDatabase
 * passed to the constructor. Writes use an INSERT OR REPLACE adapter, an UPDATE adapter keyed by
 * msgId, and three reusable prepared statements, and each write runs inside a database transaction
 * that is ended in a finally block. Reads build a RoomSQLiteQuery, bind arguments in the order
 * their placeholders appear, copy the twelve named columns of each row onto a new SocialMessage,
 * and then close the cursor and release the query. Two reads return LiveData that re-runs its
 * bound query whenever the SocialMessage table is invalidated. One read returns a paging
 * DataSource.Factory that serves the same bound query in pages.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.SocialMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter and statement fields are raw types, so calling their generic methods would otherwise
 * produce unchecked warnings across the whole class.
 */
@SuppressWarnings("unchecked")
public final class SocialMessageDaoImpl implements SocialMessageDao {
  /**
   * Every adapter, shared statement, transaction and query in this class goes through this one
   * database, so all writes and reads here are serialized by its transactions.
   */
  private final RoomDatabase database;

  /**
   * Raw-typed adapter whose bind step fills the twelve placeholders of the INSERT OR REPLACE
   * statement from a SocialMessage. insert is its only caller.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Raw-typed adapter for a full-row UPDATE that locates the row by msgId. updateMessage is its
   * only caller.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Reusable statement that changes only msgSendStatus for one msgId and leaves every other column
   * as it is.
   */
  private final SharedSQLiteStatement updateSendStatusStatement;

  /**
   * Reusable statement that deletes every message of one thread, limited to rows whose
   * relatedUserId matches.
   */
  private final SharedSQLiteStatement deleteByThreadStatement;

  /**
   * Reusable statement that deletes one message by msgId, also limited to a matching
   * relatedUserId.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * Runs no SQL. Each adapter and statement only supplies its SQL text and binding logic, which
   * are used later when a DAO method acquires or calls it.
   */
  public SocialMessageDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<SocialMessage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row conflicting with an existing row on a unique or primary key
        // replaces that row instead of failing. Inserting the same message a second time therefore
        // overwrites the stored copy.
        return "INSERT OR REPLACE INTO `SocialMessage`(`relatedUserId`,`createTime`,`msgId`,`msgType`,`msgTxtContent`,`msgFilePath`,`msgImgThumbPath`,`msgFromUserId`,`msgToUserId`,`msgThreadId`,`msgIsReaded`,`msgSendStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SocialMessage value) {
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        // Android's bindString rejects a null argument, so every nullable String field is bound
        // with bindNull instead. The same pattern appears wherever a String is bound in this
        // class.
        if (value.msgId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.msgId);
        }
        stmt.bindLong(4, value.msgType);
        if (value.msgTxtContent == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.msgTxtContent);
        }
        if (value.msgFilePath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.msgFilePath);
        }
        if (value.msgImgThumbPath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.msgImgThumbPath);
        }
        stmt.bindLong(8, value.msgFromUserId);
        stmt.bindLong(9, value.msgToUserId);
        stmt.bindLong(10, value.msgThreadId);
        // The int flags msgIsReaded and msgSendStatus widen to long through bindLong, because
        // SQLite keeps them as INTEGER.
        stmt.bindLong(11, value.msgIsReaded);
        stmt.bindLong(12, value.msgSendStatus);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SocialMessage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and undo its changes. The
        // thirteenth placeholder is the msgId used to find the row, and the first twelve set the
        // new values.
        return "UPDATE OR ABORT `SocialMessage` SET `relatedUserId` = ?,`createTime` = ?,`msgId` = ?,`msgType` = ?,`msgTxtContent` = ?,`msgFilePath` = ?,`msgImgThumbPath` = ?,`msgFromUserId` = ?,`msgToUserId` = ?,`msgThreadId` = ?,`msgIsReaded` = ?,`msgSendStatus` = ? WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SocialMessage value) {
        // Binds the same twelve columns, in the same order, as the insertion adapter, then adds
        // the WHERE key as parameter 13.
        stmt.bindLong(1, value.relatedUserId);
        stmt.bindLong(2, value.createTime);
        if (value.msgId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.msgId);
        }
        stmt.bindLong(4, value.msgType);
        if (value.msgTxtContent == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.msgTxtContent);
        }
        if (value.msgFilePath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.msgFilePath);
        }
        if (value.msgImgThumbPath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.msgImgThumbPath);
        }
        stmt.bindLong(8, value.msgFromUserId);
        stmt.bindLong(9, value.msgToUserId);
        stmt.bindLong(10, value.msgThreadId);
        stmt.bindLong(11, value.msgIsReaded);
        stmt.bindLong(12, value.msgSendStatus);
        // When msgId is null, the WHERE clause becomes msgId = NULL, which is never true in SQL.
        // The update then changes no row and handle returns 0.
        if (value.msgId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.msgId);
        }
      }
    };
    this.updateSendStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parameter order is status first and msgId second, matching the binding order in
        // updateSendState.
        final String _query = "update SocialMessage set msgSendStatus = ? where msgId = ?";
        return _query;
      }
    };
    this.deleteByThreadStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both parameters are longs: the thread id at index 1 and the related user id at index 2,
        // as bound by deleteByThreadId.
        final String _query = "delete from SocialMessage where msgThreadId =? and relatedUserId = ?";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The msgId text goes to index 1 and the related user id to index 2, as bound by
        // deleteMessageById.
        final String _query = "delete from SocialMessage where msgId = ? and relatedUserId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid that SQLite assigns to the inserted or replacing row. If the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the insert back.
   */
  @Override
  public long insert(SocialMessage message) {
    database.beginTransaction();
    try {
      // With OR REPLACE, a message whose key already exists removes the old row and inserts the
      // new one, so the returned rowid can differ from the old row's rowid.
      long _result = insertionAdapter.insertAndReturnId(message);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no stored row has the item's msgId. The
   * total starts at 0 so that the adapter's affected-row count is the only contribution.
   */
  @Override
  public int updateMessage(SocialMessage item) {
    database.beginTransaction();
    try {
      int _total = 0;
      _total += updateAdapter.handle(item);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before the transaction starts. It releases the statement only
   * after endTransaction, so a later call can reuse the same compiled statement. The number of
   * rows changed is discarded because the method returns void.
   */
  @Override
  public void updateSendState(String msgId, int status) {
    final SupportSQLiteStatement _stmt = updateSendStatusStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      // A null msgId binds NULL, which matches no row, so the call commits without changing
      // anything.
      if (msgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, msgId);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSendStatusStatement.release(_stmt);
    }
  }

  /**
   * Returns how many rows were deleted. For example, threadId 12 and userId 5 remove only rows
   * with msgThreadId 12 and relatedUserId 5, so messages in the same thread stored under another
   * user are kept.
   */
  @Override
  public int deleteByThreadId(long threadId, long userId) {
    final SupportSQLiteStatement _stmt = deleteByThreadStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, threadId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userId);
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // The release step runs in the finally block so that the shared statement is handed back
      // even when binding or execution throws.
      deleteByThreadStatement.release(_stmt);
    }
  }

  /**
   * Returns the number of deleted rows. The result is 0 when msgId is null, because NULL never
   * equals a stored msgId, or when the message belongs to a different relatedUserId.
   */
  @Override
  public int deleteMessageById(String msgId, long userId) {
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (msgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, msgId);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userId);
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Returns at most one row for each thread id in the list, because the outer query groups the
   * filtered subquery by msgThreadId. The groups are then ordered by createTime ascending. For
   * example, threadIds [7, 9] with relatedUserId 3 produce "in (?,?)" with 7 at index 1, 9 at
   * index 2 and 3 at index 3.
   */
  @Override
  public List<SocialMessage> queryMessages(List<Long> threadIds, long relatedUserId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * ");
    _stringBuilder.append(" FROM (select * from SocialMessage where msgThreadId in (");
    // The number of IN placeholders follows the list size, so the SQL text changes with each list
    // length. A null list throws NullPointerException here, before any query runs.
    final int _inputSize = threadIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and relatedUserId = ");
    _stringBuilder.append("?");
    _stringBuilder.append("  order by createTime asc) group by msgThreadId order by createTime asc ");
    final String _sql = _stringBuilder.toString();
    // The total argument count is one placeholder per thread id plus one for relatedUserId. This
    // count must match the placeholders appended above, or binding goes to the wrong positions.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : threadIds) {
      // A null element binds NULL. That element matches no thread, because NULL never compares
      // equal in an IN list.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // relatedUserId always follows the last list placeholder. With three thread ids, it lands at
    // index 4.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, relatedUserId);
    // Runs synchronously on the calling thread and returns a cursor over the whole result.
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once, before the row loop. getColumnIndexOrThrow
      // throws IllegalArgumentException if the result lacks a column, for example after a schema
      // change that renamed a column.
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
      final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
      final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
      final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
      final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
      final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
      final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
      // The list is presized to the cursor's row count, so adding the rows never grows the backing
      // array.
      final List<SocialMessage> _result = new ArrayList<SocialMessage>(_cursor.getCount());
      // moveToNext starts before the first row. An empty result skips the loop and returns an
      // empty list, never null.
      while (_cursor.moveToNext()) {
        final SocialMessage _item_1;
        _item_1 = new SocialMessage();
        _item_1.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // getString returns null for a NULL column, so the nullable String fields come back as
        // they were stored.
        _item_1.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item_1.msgType = _cursor.getInt(_cursorIndexOfMsgType);
        _item_1.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
        _item_1.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
        _item_1.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
        _item_1.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
        _item_1.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
        _item_1.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
        _item_1.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
        _item_1.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query both happen in the finally block, so the pooled
      // RoomSQLiteQuery is returned even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on msgIsReaded, not on msgType, and applies no ORDER BY, so the row order is whatever
   * SQLite produces. For example, threadId [4, 5, 6], userId 2 and isReaded 0 need five arguments:
   * the ids at indices 1 to 3, the user at 4 and the read flag at 5.
   */
  @Override
  public List<SocialMessage> queryMessagesByType(List<Long> threadId, long userId,
      int isReaded) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM SocialMessage where msgThreadId in(");
    final int _inputSize = threadId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and relatedUserId = ");
    _stringBuilder.append("?");
    _stringBuilder.append("  and msgIsReaded = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    final String _sql = _stringBuilder.toString();
    // The argument count is the list size plus one for userId plus one for isReaded. With an empty
    // list it is 2.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : threadId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Both scalar arguments are placed after all list placeholders, and their indices are
    // recomputed from the list size rather than taken from the loop counter.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 1 + _inputSize + 1;
    _statement.bindLong(_argIndex, isReaded);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
      final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
      final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
      final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
      final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
      final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
      final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
      final List<SocialMessage> _result = new ArrayList<SocialMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SocialMessage _item_1;
        _item_1 = new SocialMessage();
        _item_1.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item_1.msgType = _cursor.getInt(_cursorIndexOfMsgType);
        _item_1.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
        _item_1.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
        _item_1.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
        _item_1.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
        _item_1.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
        _item_1.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
        _item_1.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
        _item_1.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the single newest message of a thread for one user, or null when the thread has no
   * rows. The lowercase table name refers to the same table, because SQLite identifiers are
   * case-insensitive.
   */
  @Override
  public SocialMessage queryMessage(long threadId, long userId) {
    // Ordering by createTime descending with limit(1) keeps only the row with the largest
    // createTime.
    final String _sql = "select * from socialmessage where msgThreadId =? and relatedUserId = ? order by createTime desc  limit(1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threadId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
      final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
      final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
      final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
      final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
      final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
      final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
      final SocialMessage _result;
      // moveToFirst is false on an empty result, which produces the null return instead of an
      // empty object.
      if(_cursor.moveToFirst()) {
        _result = new SocialMessage();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _result.msgType = _cursor.getInt(_cursorIndexOfMsgType);
        _result.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
        _result.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
        _result.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
        _result.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
        _result.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
        _result.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
        _result.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
        _result.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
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
   * The IN clause here has exactly one placeholder, so it works as an equality test on a single
   * thread. The rows are filtered by msgType and returned oldest first. A null threadId binds NULL
   * and returns an empty list.
   */
  @Override
  public List<SocialMessage> queryMessages(Long threadId, long userId, int msgType) {
    final String _sql = "SELECT * FROM SocialMessage where msgThreadId in(?) and relatedUserId = ?  and msgType = ? order by createTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (threadId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, threadId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, msgType);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
      final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
      final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
      final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
      final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
      final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
      final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
      final List<SocialMessage> _result = new ArrayList<SocialMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SocialMessage _item;
        _item = new SocialMessage();
        _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
        _item.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
        _item.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
        _item.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
        _item.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
        _item.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
        _item.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
        _item.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
        _item.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds userId and the isReaded value once, when this method is called. Every later recompute
   * reuses that same bound query, so the filter never changes for the lifetime of the returned
   * LiveData. The value of isReaded is whatever the caller passes; it is not fixed to the unread
   * state.
   */
  @Override
  public LiveData<List<SocialMessage>> queryUnreadMessages(long userId, int isReaded) {
    final String _sql = "SELECT * FROM SocialMessage where relatedUserId = ? and msgIsReaded = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isReaded);
    // Delivery goes through ComputableLiveData, which runs compute on the database query executor
    // instead of the caller's thread and publishes each result to the returned LiveData.
    return new ComputableLiveData<List<SocialMessage>>(database.getQueryExecutor()) {
      // This field holds the only strong reference to the observer. The invalidation tracker keeps
      // just a weak one, so without this field the observer could be garbage collected and updates
      // would stop.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<SocialMessage> compute() {
        // Registers the observer only on the first compute. Later recomputes reuse it, so repeated
        // invalidations do not stack up duplicate observers.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("SocialMessage") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the SocialMessage table marks this LiveData invalid and schedules a
              // new compute. This includes every insert, update and delete in this class, even for
              // other users.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on the executor thread, reusing the statement bound when queryUnreadMessages was
        // called.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
          final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
          final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
          final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
          final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
          final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
          final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
          final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
          final List<SocialMessage> _result = new ArrayList<SocialMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SocialMessage _item;
            _item = new SocialMessage();
            _item.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _item.msgType = _cursor.getInt(_cursorIndexOfMsgType);
            _item.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
            _item.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
            _item.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
            _item.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
            _item.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
            _item.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
            _item.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
            _item.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay bound for the next recompute,
          // so its release is left to finalize.
          _cursor.close();
        }
      }

      // Returns the pooled query only when this computable object is garbage collected, because
      // compute may need the query again until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * All data sources made by this factory share one statement, bound here with threadId and
   * relatedUserId. The page size and position therefore come from the paging library, not from
   * this SQL, and rows are served oldest first.
   */
  @Override
  public DataSource.Factory<Integer, SocialMessage> queryMessageDataSource(long threadId,
      long relatedUserId) {
    final String _sql = "select * from SocialMessage where msgThreadId = ? and relatedUserId = ? order by createTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threadId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, relatedUserId);
    return new DataSource.Factory<Integer, SocialMessage>() {
      @Override
      public LimitOffsetDataSource<SocialMessage> create() {
        // LimitOffsetDataSource loads each page by applying a limit and an offset to the bound
        // query, and it invalidates itself when the SocialMessage table changes. The false
        // argument means page loads are not wrapped in a transaction.
        return new LimitOffsetDataSource<SocialMessage>(database, _statement, false, "SocialMessage") {
          @Override
          protected List<SocialMessage> convertRows(Cursor cursor) {
            final int _cursorIndexOfRelatedUserId = cursor.getColumnIndexOrThrow("relatedUserId");
            final int _cursorIndexOfCreateTime = cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfMsgId = cursor.getColumnIndexOrThrow("msgId");
            final int _cursorIndexOfMsgType = cursor.getColumnIndexOrThrow("msgType");
            final int _cursorIndexOfMsgTxtContent = cursor.getColumnIndexOrThrow("msgTxtContent");
            final int _cursorIndexOfMsgFilePath = cursor.getColumnIndexOrThrow("msgFilePath");
            final int _cursorIndexOfMsgImgThumbPath = cursor.getColumnIndexOrThrow("msgImgThumbPath");
            final int _cursorIndexOfMsgFromUserId = cursor.getColumnIndexOrThrow("msgFromUserId");
            final int _cursorIndexOfMsgToUserId = cursor.getColumnIndexOrThrow("msgToUserId");
            final int _cursorIndexOfMsgThreadId = cursor.getColumnIndexOrThrow("msgThreadId");
            final int _cursorIndexOfMsgIsReaded = cursor.getColumnIndexOrThrow("msgIsReaded");
            final int _cursorIndexOfMsgSendStatus = cursor.getColumnIndexOrThrow("msgSendStatus");
            final List<SocialMessage> _result = new ArrayList<SocialMessage>(cursor.getCount());
            // Each call sees only the rows of one page, so the presized list and the loop cover
            // that page alone.
            while (cursor.moveToNext()) {
              final SocialMessage _item;
              _item = new SocialMessage();
              _item.relatedUserId = cursor.getLong(_cursorIndexOfRelatedUserId);
              _item.createTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.msgId = cursor.getString(_cursorIndexOfMsgId);
              _item.msgType = cursor.getInt(_cursorIndexOfMsgType);
              _item.msgTxtContent = cursor.getString(_cursorIndexOfMsgTxtContent);
              _item.msgFilePath = cursor.getString(_cursorIndexOfMsgFilePath);
              _item.msgImgThumbPath = cursor.getString(_cursorIndexOfMsgImgThumbPath);
              _item.msgFromUserId = cursor.getLong(_cursorIndexOfMsgFromUserId);
              _item.msgToUserId = cursor.getLong(_cursorIndexOfMsgToUserId);
              _item.msgThreadId = cursor.getLong(_cursorIndexOfMsgThreadId);
              _item.msgIsReaded = cursor.getInt(_cursorIndexOfMsgIsReaded);
              _item.msgSendStatus = cursor.getInt(_cursorIndexOfMsgSendStatus);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Synchronous lookup that returns the first row with the given msgId, or null. A null msgId
   * binds NULL, matches nothing and returns null.
   */
  @Override
  public SocialMessage getMessageById(String msgId) {
    final String _sql = "select * from SocialMessage where msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
      final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
      final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
      final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
      final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
      final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
      final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
      final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
      final SocialMessage _result;
      // Only the first row is read. If several rows shared a msgId, the others would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new SocialMessage();
        _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
        _result.msgType = _cursor.getInt(_cursorIndexOfMsgType);
        _result.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
        _result.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
        _result.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
        _result.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
        _result.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
        _result.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
        _result.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
        _result.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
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
   * LiveData version of getMessageById. It emits null while no row has the given msgId and emits
   * the row once one is inserted.
   */
  @Override
  public LiveData<SocialMessage> queryMessageById(String msgId) {
    final String _sql = "select * from SocialMessage where msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    // The query and its observer work as in queryUnreadMessages: the msgId is bound once, and
    // compute runs on the query executor.
    return new ComputableLiveData<SocialMessage>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected SocialMessage compute() {
        // Any write to the SocialMessage table, even one touching a different message, triggers a
        // re-query. The same message may therefore be emitted again with unchanged contents.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("SocialMessage") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfRelatedUserId = _cursor.getColumnIndexOrThrow("relatedUserId");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
          final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msgType");
          final int _cursorIndexOfMsgTxtContent = _cursor.getColumnIndexOrThrow("msgTxtContent");
          final int _cursorIndexOfMsgFilePath = _cursor.getColumnIndexOrThrow("msgFilePath");
          final int _cursorIndexOfMsgImgThumbPath = _cursor.getColumnIndexOrThrow("msgImgThumbPath");
          final int _cursorIndexOfMsgFromUserId = _cursor.getColumnIndexOrThrow("msgFromUserId");
          final int _cursorIndexOfMsgToUserId = _cursor.getColumnIndexOrThrow("msgToUserId");
          final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msgThreadId");
          final int _cursorIndexOfMsgIsReaded = _cursor.getColumnIndexOrThrow("msgIsReaded");
          final int _cursorIndexOfMsgSendStatus = _cursor.getColumnIndexOrThrow("msgSendStatus");
          final SocialMessage _result;
          // An empty result yields null on each recompute, so observers can see the value change
          // from null to a message and back.
          if(_cursor.moveToFirst()) {
            _result = new SocialMessage();
            _result.relatedUserId = _cursor.getLong(_cursorIndexOfRelatedUserId);
            _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.msgId = _cursor.getString(_cursorIndexOfMsgId);
            _result.msgType = _cursor.getInt(_cursorIndexOfMsgType);
            _result.msgTxtContent = _cursor.getString(_cursorIndexOfMsgTxtContent);
            _result.msgFilePath = _cursor.getString(_cursorIndexOfMsgFilePath);
            _result.msgImgThumbPath = _cursor.getString(_cursorIndexOfMsgImgThumbPath);
            _result.msgFromUserId = _cursor.getLong(_cursorIndexOfMsgFromUserId);
            _result.msgToUserId = _cursor.getLong(_cursorIndexOfMsgToUserId);
            _result.msgThreadId = _cursor.getLong(_cursorIndexOfMsgThreadId);
            _result.msgIsReaded = _cursor.getInt(_cursorIndexOfMsgIsReaded);
            _result.msgSendStatus = _cursor.getInt(_cursorIndexOfMsgSendStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query only at garbage collection, because every recompute re-runs the
      // statement bound when queryMessageById was called.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}

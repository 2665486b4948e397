/*
 * Implements LikeDao on a RoomDatabase for the UserLike table, whose rows are carried as
 * ProfileVisit objects. Both writes open a transaction, mark it successful only after the
 * statement runs and end it in finally, so an exception rolls the change back. findLike binds the
 * login and user ids into a pooled query and copies the first matching row into a new
 * ProfileVisit, or returns null.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.ProfileVisit;

@SuppressWarnings("unchecked")
public final class LikeDaoImpl implements LikeDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertAdapter;

  private final SharedSQLiteStatement markLikedStatement;

  public LikeDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertAdapter = new EntityInsertionAdapter<ProfileVisit>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL rather than 0 in _id when the entity's id is 0; any other id is
        // written as given, and OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `UserLike`(`_id`,`loginId`,`userId`,`isLike`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileVisit value) {
        bindLike(stmt, value);
      }

      public void bindLike(SupportSQLiteStatement stmt, ProfileVisit value) {
        // Bind positions follow the column list: id to _id, accountId to loginId, relatedAccountId
        // to userId, status to isLike.
        stmt.bindLong(1, value.id);

        stmt.bindLong(2, value.accountId);

        stmt.bindLong(3, value.relatedAccountId);

        stmt.bindLong(4, value.status);
      }
    };
    this.markLikedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "update UserLike set isLike = 1 where  loginId = ? and userId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertLike(ProfileVisit like) {
    db.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(like);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void markLiked(long loginId, long userId) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned even when the update throws.
    SupportSQLiteStatement _stmt = markLikedStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.bindLong(1, loginId);
      _stmt.bindLong(2, userId);
      // A pair with no row changes nothing and raises no error; the affected-row count is dropped.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      markLikedStatement.release(_stmt);
    }
  }

  @Override
  public ProfileVisit findLike(long loginId, long userId) {
    final String _sql = "select * from UserLike where loginId = ? and userId = ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loginId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("loginId");
      final int _cursorIndexOfRelatedAccountId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("isLike");
      final ProfileVisit _result;
      // Only the first matching row is read; with no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new ProfileVisit();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.accountId = _cursor.getLong(_cursorIndexOfAccountId);
        _result.relatedAccountId = _cursor.getLong(_cursorIndexOfRelatedAccountId);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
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

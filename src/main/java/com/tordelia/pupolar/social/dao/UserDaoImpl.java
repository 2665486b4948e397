/*
 * Implements UserDao over the User table, keyed by accountId and mapped to UserProfile objects.
 * Writes run through insertion or update adapters or shared compiled statements, each inside a
 * transaction that is marked successful only after the statement runs and ended in finally, so an
 * exception rolls it back. Reads bind their arguments into a pooled RoomSQLiteQuery, look up
 * column indices by name once, then copy each row into a new UserProfile field by field.
 * queryUserById instead wraps the same query in LiveData that re-runs whenever the User table is
 * invalidated.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class UserDaoImpl implements UserDao {
  /**
   * Supplies transactions, queries and the invalidation tracker to every method here.
   */
  private final RoomDatabase db;

  /**
   * Inserts with OR IGNORE: a row that would break a constraint is skipped, the stored row stays
   * as it was, and insertAndReturnId reports -1.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Rewrites all thirteen columns of the row whose accountId equals the entity's own.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Deletes by accountId through a reusable compiled statement that deleteByUserId acquires and
   * releases.
   */
  private final SharedSQLiteStatement deleteStatement;

  /**
   * Bumps personLike by one inside SQLite, so no value is read back into Java first.
   */
  private final SharedSQLiteStatement incrementLikeStatement;

  public UserDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertAdapter = new EntityInsertionAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 13 follow this column order, which bindUser must match exactly.
        return "INSERT OR IGNORE INTO `User`(`accountId`,`nickName`,`headImgUrl`,`age`,`sex`,`region`,`birthday`,`constellation`,`personLike`,`personSign`,`personVoice`,`headerBanner`,`createTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        bindUser(stmt, value);
      }

      public void bindUser(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.accountId);

        // Each nullable String field goes through bindNull when null instead of bindString,
        // storing SQL NULL; int and long fields are bound directly with bindLong.
        if (value.nickName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nickName);
        }

        if (value.headImgUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.headImgUrl);
        }

        stmt.bindLong(4, value.age);

        stmt.bindLong(5, value.sex);

        if (value.region == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.region);
        }

        if (value.birthday == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.birthday);
        }

        stmt.bindLong(8, value.constellation);

        stmt.bindLong(9, value.personLike);

        if (value.personSign == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.personSign);
        }

        if (value.personVoice == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.personVoice);
        }

        if (value.headerBanner == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.headerBanner);
        }

        stmt.bindLong(13, value.createTime);
      }
    };
    // Deletes by accountId only; the other fields of the passed UserProfile play no part.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `accountId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        bindUserId(stmt, value);
      }

      public void bindUserId(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.accountId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserProfile>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, and the enclosing transaction in updateUser
        // is then rolled back.
        return "UPDATE OR ABORT `User` SET `accountId` = ?,`nickName` = ?,`headImgUrl` = ?,`age` = ?,`sex` = ?,`region` = ?,`birthday` = ?,`constellation` = ?,`personLike` = ?,`personSign` = ?,`personVoice` = ?,`headerBanner` = ?,`createTime` = ? WHERE `accountId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfile value) {
        bindUserUpdate(stmt, value);
      }

      public void bindUserUpdate(SupportSQLiteStatement stmt, UserProfile value) {
        stmt.bindLong(1, value.accountId);

        if (value.nickName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.nickName);
        }

        if (value.headImgUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.headImgUrl);
        }

        stmt.bindLong(4, value.age);

        stmt.bindLong(5, value.sex);

        if (value.region == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.region);
        }

        if (value.birthday == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.birthday);
        }

        stmt.bindLong(8, value.constellation);

        stmt.bindLong(9, value.personLike);

        if (value.personSign == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.personSign);
        }

        if (value.personVoice == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.personVoice);
        }

        if (value.headerBanner == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.headerBanner);
        }

        stmt.bindLong(13, value.createTime);

        // Placeholder 14 is the WHERE key; it and placeholder 1 both take value.accountId, so the
        // key column is rewritten with its own value and never changes.
        stmt.bindLong(14, value.accountId);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase user names the same table as User, since SQLite table names are
        // case-insensitive; an accountId with no row deletes nothing.
        String _query = "delete from user where accountId = ?";
        return _query;
      }
    };
    this.incrementLikeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows with other accountIds are untouched; for example personLike 4 becomes 5 on the
        // matched row.
        String _query = "update User set personLike = personLike + 1 where  accountId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertUser(UserProfile user) {
    db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      long _result = insertAdapter.insertAndReturnId(user);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int updateUser(UserProfile user) {
    int _total = 0;
    db.beginTransaction();
    try {
      // handle returns how many rows the UPDATE changed, so 0 means no row had this accountId.
      _total += updateAdapter.handle(user);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteByUserId(long accountId) {
    // The statement comes from a shared pool: acquired before the transaction and released in
    // finally after it ends, so it is returned even if the delete throws.
    SupportSQLiteStatement _stmt = deleteStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.bindLong(1, accountId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void incrementPersonLike(long accountId) {
    // Follows the same acquire, transaction and release order as deleteByUserId.
    SupportSQLiteStatement _stmt = incrementLikeStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.bindLong(1, accountId);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      incrementLikeStatement.release(_stmt);
    }
  }

  @Override
  public List<UserProfile> queryUsers(List<Long> accountIds) {
    // Builds one placeholder per id: for ids [7, 9, 12] the SQL becomes select * from User where
    // accountId in(?,?,?) and the ids bind to positions 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from User where accountId in(");
    // A null list throws NullPointerException here; an empty list yields in(), which SQLite
    // accepts and which matches no rows.
    final int _inputSize = accountIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : accountIds) {
      // A null element is bound as SQL NULL, and accountId in(NULL) never matches, so null ids
      // contribute no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Indices are looked up once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfHeadImgUrl = _cursor.getColumnIndexOrThrow("headImgUrl");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
      final int _cursorIndexOfPersonLike = _cursor.getColumnIndexOrThrow("personLike");
      final int _cursorIndexOfPersonSign = _cursor.getColumnIndexOrThrow("personSign");
      final int _cursorIndexOfPersonVoice = _cursor.getColumnIndexOrThrow("personVoice");
      final int _cursorIndexOfHeaderBanner = _cursor.getColumnIndexOrThrow("headerBanner");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      // Capacity is taken from the cursor's row count, which is the exact final size of the list.
      final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
      // Rows come back in whatever order SQLite returns, with no ORDER BY, so they need not follow
      // the input order; a repeated id such as [5, 5] does not duplicate rows in the result.
      while(_cursor.moveToNext()) {
        final UserProfile _item_1;
        _item_1 = new UserProfile();
        _item_1.accountId = _cursor.getLong(_cursorIndexOfAccountId);
        // getString returns null for a NULL column, so nullable text fields come back as null.
        _item_1.nickName = _cursor.getString(_cursorIndexOfNickName);
        _item_1.headImgUrl = _cursor.getString(_cursorIndexOfHeadImgUrl);
        _item_1.age = _cursor.getInt(_cursorIndexOfAge);
        _item_1.sex = _cursor.getInt(_cursorIndexOfSex);
        _item_1.region = _cursor.getString(_cursorIndexOfRegion);
        _item_1.birthday = _cursor.getString(_cursorIndexOfBirthday);
        _item_1.constellation = _cursor.getInt(_cursorIndexOfConstellation);
        _item_1.personLike = _cursor.getInt(_cursorIndexOfPersonLike);
        _item_1.personSign = _cursor.getString(_cursorIndexOfPersonSign);
        _item_1.personVoice = _cursor.getString(_cursorIndexOfPersonVoice);
        _item_1.headerBanner = _cursor.getString(_cursorIndexOfHeaderBanner);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the pooled query is released, and both happen even if mapping
      // throws.
      _statement.release();
    }
  }

  @Override
  public UserProfile queryUser(Long accountId) {
    final String _sql = "select * from User where accountId =?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, accountId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfHeadImgUrl = _cursor.getColumnIndexOrThrow("headImgUrl");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
      final int _cursorIndexOfPersonLike = _cursor.getColumnIndexOrThrow("personLike");
      final int _cursorIndexOfPersonSign = _cursor.getColumnIndexOrThrow("personSign");
      final int _cursorIndexOfPersonVoice = _cursor.getColumnIndexOrThrow("personVoice");
      final int _cursorIndexOfHeaderBanner = _cursor.getColumnIndexOrThrow("headerBanner");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final UserProfile _result;
      // Only the first row is mapped; an empty result gives null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new UserProfile();
        _result.accountId = _cursor.getLong(_cursorIndexOfAccountId);
        _result.nickName = _cursor.getString(_cursorIndexOfNickName);
        _result.headImgUrl = _cursor.getString(_cursorIndexOfHeadImgUrl);
        _result.age = _cursor.getInt(_cursorIndexOfAge);
        _result.sex = _cursor.getInt(_cursorIndexOfSex);
        _result.region = _cursor.getString(_cursorIndexOfRegion);
        _result.birthday = _cursor.getString(_cursorIndexOfBirthday);
        _result.constellation = _cursor.getInt(_cursorIndexOfConstellation);
        _result.personLike = _cursor.getInt(_cursorIndexOfPersonLike);
        _result.personSign = _cursor.getString(_cursorIndexOfPersonSign);
        _result.personVoice = _cursor.getString(_cursorIndexOfPersonVoice);
        _result.headerBanner = _cursor.getString(_cursorIndexOfHeaderBanner);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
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
   * The query is acquired and bound once, here on the calling thread, and every later recompute
   * reuses that same bound statement.
   */
  @Override
  public LiveData<UserProfile> queryUserById(Long accountId) {
    final String _sql = "select * from User where accountId =?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, accountId);
    }
    // compute runs on the database's query executor, not the caller's thread; getLiveData exposes
    // the computed value.
    return new ComputableLiveData<UserProfile>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected UserProfile compute() {
        // The observer is created and registered only on the first compute; the tracker holds it
        // weakly, while _observer keeps it reachable as long as this object lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any invalidation of the User table, including writes to other accounts, calls
              // invalidate, which re-runs compute and pushes a fresh value.
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Only the cursor is closed after each run; the statement stays acquired for the next
        // recompute.
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
          final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
          final int _cursorIndexOfHeadImgUrl = _cursor.getColumnIndexOrThrow("headImgUrl");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
          final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
          final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
          final int _cursorIndexOfPersonLike = _cursor.getColumnIndexOrThrow("personLike");
          final int _cursorIndexOfPersonSign = _cursor.getColumnIndexOrThrow("personSign");
          final int _cursorIndexOfPersonVoice = _cursor.getColumnIndexOrThrow("personVoice");
          final int _cursorIndexOfHeaderBanner = _cursor.getColumnIndexOrThrow("headerBanner");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final UserProfile _result;
          if(_cursor.moveToFirst()) {
            _result = new UserProfile();
            _result.accountId = _cursor.getLong(_cursorIndexOfAccountId);
            _result.nickName = _cursor.getString(_cursorIndexOfNickName);
            _result.headImgUrl = _cursor.getString(_cursorIndexOfHeadImgUrl);
            _result.age = _cursor.getInt(_cursorIndexOfAge);
            _result.sex = _cursor.getInt(_cursorIndexOfSex);
            _result.region = _cursor.getString(_cursorIndexOfRegion);
            _result.birthday = _cursor.getString(_cursorIndexOfBirthday);
            _result.constellation = _cursor.getInt(_cursorIndexOfConstellation);
            _result.personLike = _cursor.getInt(_cursorIndexOfPersonLike);
            _result.personSign = _cursor.getString(_cursorIndexOfPersonSign);
            _result.personVoice = _cursor.getString(_cursorIndexOfPersonVoice);
            _result.headerBanner = _cursor.getString(_cursorIndexOfHeaderBanner);
            _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
          } else {
            // With no matching row, null is the computed value handed to observers.
            _result = null;
          }
          return _result;
        } finally {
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
  public List<UserProfile> findUsersWithoutProfile() {
    // Selects every row where headImgUrl or nickName is NULL or equals the quoted empty value; one
    // such field is enough for a match. The query takes no arguments, so nothing is bound.
    final String _sql = "select * from user where headImgUrl isnull or headImgUrl = \"\" or nickName isnull or nickName = \"\"";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
      final int _cursorIndexOfNickName = _cursor.getColumnIndexOrThrow("nickName");
      final int _cursorIndexOfHeadImgUrl = _cursor.getColumnIndexOrThrow("headImgUrl");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
      final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
      final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
      final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
      final int _cursorIndexOfPersonLike = _cursor.getColumnIndexOrThrow("personLike");
      final int _cursorIndexOfPersonSign = _cursor.getColumnIndexOrThrow("personSign");
      final int _cursorIndexOfPersonVoice = _cursor.getColumnIndexOrThrow("personVoice");
      final int _cursorIndexOfHeaderBanner = _cursor.getColumnIndexOrThrow("headerBanner");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      // Sized to the row count; when no row matches, an empty list is returned, never null.
      final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserProfile _item;
        _item = new UserProfile();
        _item.accountId = _cursor.getLong(_cursorIndexOfAccountId);
        _item.nickName = _cursor.getString(_cursorIndexOfNickName);
        _item.headImgUrl = _cursor.getString(_cursorIndexOfHeadImgUrl);
        _item.age = _cursor.getInt(_cursorIndexOfAge);
        _item.sex = _cursor.getInt(_cursorIndexOfSex);
        _item.region = _cursor.getString(_cursorIndexOfRegion);
        _item.birthday = _cursor.getString(_cursorIndexOfBirthday);
        _item.constellation = _cursor.getInt(_cursorIndexOfConstellation);
        _item.personLike = _cursor.getInt(_cursorIndexOfPersonLike);
        _item.personSign = _cursor.getString(_cursorIndexOfPersonSign);
        _item.personVoice = _cursor.getString(_cursorIndexOfPersonVoice);
        _item.headerBanner = _cursor.getString(_cursorIndexOfHeaderBanner);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

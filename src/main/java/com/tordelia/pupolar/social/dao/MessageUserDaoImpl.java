/*
 * Runs two read queries that span tables, both through one RoomDatabase. The first is a live count
 * of unread SocialMessage rows for an account. It is wrapped in a ComputableLiveData that reruns
 * the same bound query on the query executor each time the invalidation tracker reports that
 * SocialMessage changed. The second runs once on the calling thread and maps every User row joined
 * to one thread through MsgThreadBindUser into a UserProfile.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads that join messages, thread members and users. It owns no table of its own. Each read
 * closes its cursor and returns its pooled query in a finally block.
 */
public final class MessageUserDaoImpl implements UnreadCountDao {
  private final RoomDatabase database;

  public MessageUserDaoImpl(RoomDatabase database) {
    this.database = database;
  }

  /**
   * compute() runs on the database query executor. The bound query is kept for every recompute and
   * released when the LiveData is collected.
   */
  @Override
  public LiveData<Integer> queryDotCount(long accountId) {
    final String _sql = "select count(*) from SocialMessage where relatedUserId = ? and msgIsReaded = 0";
    // Acquired and bound once here, outside compute, so every recompute reuses the same account
    // id; it is released only in finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, accountId);
    return new ComputableLiveData<Integer>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        // The observer is registered on the first compute, not earlier, and kept in this field
        // because addWeakObserver holds it only weakly; without the field it could be collected
        // and updates would stop.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("SocialMessage") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() marks the value stale and makes ComputableLiveData run compute again
              // on the executor.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final Integer _result;
          // count(*) yields one row even when nothing matches, so no unread rows for account 42
          // gives 0, not null; the null branch covers an empty cursor or a null value.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays acquired for the next recompute.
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
  public List<UserProfile> findUsers(long threadId, long relatedUserId) {
    // The inner join leaves out members whose userId has no User row, and with no ORDER BY the
    // rows come in whatever order SQLite returns.
    final String _sql = "select User.* from User inner join MsgThreadBindUser on User.accountId = MsgThreadBindUser.userId where MsgThreadBindUser.threadId = ? and MsgThreadBindUser.relatedUserId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, threadId);
    _statement.bindLong(2, relatedUserId);
    final Cursor _cursor = database.query(_statement);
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
      // Presized from getCount; with no matching members the loop never runs and an empty list is
      // returned.
      final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserProfile _item = new UserProfile();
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

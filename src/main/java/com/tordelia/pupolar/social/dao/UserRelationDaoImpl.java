/*
 * Implements UserRelationDao over a RoomDatabase. The constructor prepares an INSERT OR IGNORE
 * adapter and an UPDATE adapter keyed on id. insertRelation wraps the insert in a transaction and
 * returns the new row id. queryRelation binds both account ids into a pooled query, maps at most
 * the first result row into a UserRelationUserLoginedTb, and frees the cursor and the statement in
 * finally.
 */
package com.tordelia.pupolar.social.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.UserRelationUserLoginedTb;

public final class UserRelationDaoImpl implements UserRelationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter __insertionAdapterOfUserRelation;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserRelation;

    public UserRelationDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfUserRelation = new EntityInsertionAdapter<UserRelationUserLoginedTb>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `UserRelationUserLoginedTb`(`id`,`userTbAccountId`,`userLoginedTbAccountId`,`createTime`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserRelationUserLoginedTb value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.userTbAccountId);
                stmt.bindLong(3, value.userLoginedTbAccountId);
                stmt.bindLong(4, value.createTime);
            }
        };
        this.__updateAdapterOfUserRelation = new EntityDeletionOrUpdateAdapter<UserRelationUserLoginedTb>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `UserRelationUserLoginedTb` SET `id` = ?,`userTbAccountId` = ?,`userLoginedTbAccountId` = ?,`createTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserRelationUserLoginedTb value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.userTbAccountId);
                stmt.bindLong(3, value.userLoginedTbAccountId);
                stmt.bindLong(4, value.createTime);
                // The fifth placeholder repeats id for the WHERE clause, so the row keeps being
                // matched by its own id.
                stmt.bindLong(5, value.id);
            }
        };
    }

    @Override
    public long insertRelation(UserRelationUserLoginedTb entity) {
        database.beginTransaction();
        try {
            // Returns the new row id, or -1 when the row was ignored, for example because it had a
            // duplicate nonzero id.
            long id = __insertionAdapterOfUserRelation.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public UserRelationUserLoginedTb queryRelation(long userTbAccountId, long userLoginedTbAccountId) {
        final String sql = "select * from userrelationuserloginedtb where ? = userrelationuserloginedtb.userTbAccountId and userrelationuserloginedtb.userLoginedTbAccountId = ?";
        // acquire takes a statement from Room's shared pool sized for two arguments. The release
        // in finally returns it to the pool, so the statement must not be kept past this method.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        // Arguments bind in the order of the ? marks: userTbAccountId first, then
        // userLoginedTbAccountId.
        int _argIndex = 1;
        statement.bindLong(_argIndex, userTbAccountId);
        _argIndex = 2;
        statement.bindLong(_argIndex, userLoginedTbAccountId);
        final Cursor _cursor = database.query(statement);
        try {
            // getColumnIndexOrThrow fails with IllegalArgumentException when a mapped column is
            // absent, rather than reading from a wrong index.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserTbAccountId = _cursor.getColumnIndexOrThrow("userTbAccountId");
            final int _cursorIndexOfUserLoginedTbAccountId = _cursor.getColumnIndexOrThrow("userLoginedTbAccountId");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final UserRelationUserLoginedTb _result;
            // Only the first row is mapped. With no match the method returns null, not an empty
            // object.
            if(_cursor.moveToFirst()) {
                _result = new UserRelationUserLoginedTb();
                // id is read with getInt to match the entity's int field.
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userTbAccountId = _cursor.getLong(_cursorIndexOfUserTbAccountId);
                _result.userLoginedTbAccountId = _cursor.getLong(_cursorIndexOfUserLoginedTbAccountId);
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool.
            _cursor.close();
            statement.release();
        }
    }
}

/*
 * Persists login records for account ids through Room. The constructor prepares two adapters: an
 * INSERT OR IGNORE adapter for accountId and createTime, and an UPDATE adapter keyed on accountId.
 * insertLoginRecord runs the insert inside its own transaction and commits only after the adapter
 * returns, so an exception rolls the insert back in the finally block.
 */
package com.tordelia.pupolar.social.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordelia.pupolar.social.entity.UserLoginedTb;

public final class UserLoginedDaoImpl implements UserLoginedDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter __insertionAdapterOfUserLoginedTb;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserLoginedTb;
    public UserLoginedDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfUserLoginedTb = new EntityInsertionAdapter<UserLoginedTb>(database) {
            @Override
            public String createQuery() {
                // OR IGNORE drops a record whose accountId primary key already exists instead of
                // raising an error, and the insert then reports -1 as the row id.
                return "INSERT OR IGNORE INTO `UserLoginedTb`(`accountId`,`createTime`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserLoginedTb value) {
                // Placeholders are 1-based and follow the order of the column list in the query.
                stmt.bindLong(1, value.accountId);
                stmt.bindLong(2, value.createTime);
            }
        };
        this.__updateAdapterOfUserLoginedTb = new EntityDeletionOrUpdateAdapter<UserLoginedTb>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `UserLoginedTb` SET `accountId` = ?,`createTime` = ? WHERE `accountId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserLoginedTb value) {
                stmt.bindLong(1, value.accountId);
                stmt.bindLong(2, value.createTime);
                // The third placeholder is the WHERE key, so the row is matched by the same
                // accountId that is written back.
                stmt.bindLong(3, value.accountId);
            }
        };
    }

    @Override
    public long insertLoginRecord(UserLoginedTb entity) {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached; otherwise the insert is rolled back.
        database.beginTransaction();
        try {
            // insertAndReturnId returns the new row id, or -1 when OR IGNORE skipped the row.
            long id = __insertionAdapterOfUserLoginedTb.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }
}

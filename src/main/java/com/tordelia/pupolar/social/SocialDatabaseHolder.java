/*
 * Builds and caches one SocialDatabase per process, opening social.db with Room. It registers five
 * migrations that carry a file stored at any version from 1 through 5 up to version 6, one step at
 * a time. Room picks the chain from the stored version; for example, a file at 3 runs
 * MIGRATION_3_4, then MIGRATION_4_5, then MIGRATION_5_6.
 */
package com.tordelia.pupolar.social;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SocialDatabaseHolder
{

    private static SocialDatabase instance;

    /**
     * The column is NOT NULL with DEFAULT 0 because SQLite refuses to add a NOT NULL column
     * without a default. Existing rows read back 0.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            Log.i("SocialDBUtils", "MIGRATION_1_2 doing");
            database.execSQL("alter table Friends add column isReadedFriendApply INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            Log.i("SocialDBUtils", "MIGRATION_2_3 doing");

            database.execSQL("alter table User add column personSign TEXT");
            database.execSQL("alter table User add column personLike INTEGER NOT NULL DEFAULT 0");
            database.execSQL("alter table User add column personVoice TEXT");
            database.execSQL("alter table User add column headerBanner TEXT");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            Log.i("SocialDBUtils", "MIGRATION_3_4 doing");

            // Room checks each table against its entity after migrating and throws on any
            // mismatch. These statements must therefore match exactly what the entity declares,
            // including the two indexes.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Stranger` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `isStranger` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_Stranger_userId` ON `Stranger` (`userId`)");
            database.execSQL("CREATE  INDEX `index_Stranger_userId_relatedUserId_isStranger` ON `Stranger` (`userId`, `relatedUserId`, `isStranger`)");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            Log.i("SocialDBUtils", "MIGRATION_4_5 doing");

            database.execSQL("CREATE TABLE IF NOT EXISTS `UserLike` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loginId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `isLike` INTEGER NOT NULL DEFAULT 0)");
        }
    };

    static final  Migration MIGRATION_5_6 = new Migration(5, 6)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            Log.i("SocialDBUtils", "MIGRATION_5_6 doing");
            // SQLite's ALTER TABLE cannot change an existing table's columns or key, so User is
            // rebuilt. A new table is created, the listed columns are copied, the old table is
            // dropped and the copy is renamed. Any User column not in the copy list is lost. The
            // index is created after the rename because dropping User also dropped its indexes.
            database.execSQL("CREATE TABLE IF NOT EXISTS `User_BackUp` (`accountId` INTEGER NOT NULL, `nickName` TEXT, `headImgUrl` TEXT, `age` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `region` TEXT, `birthday` TEXT, `constellation` INTEGER NOT NULL, `personLike` INTEGER NOT NULL, `personSign` TEXT, `personVoice` TEXT, `headerBanner` TEXT,  `createTime` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
            database.execSQL("INSERT INTO User_BackUp (accountId, nickName,headImgUrl,age,sex,region,birthday,constellation,personLike,personSign,personVoice,headerBanner,createTime) SELECT accountId, nickName,headImgUrl,age,sex,region,birthday,constellation,personLike,personSign,personVoice,headerBanner,createTime FROM User");
            database.execSQL("DROP TABLE User");
            database.execSQL("ALTER TABLE User_BackUp RENAME TO User");
            database.execSQL("CREATE  INDEX `index_User_accountId` ON `User` (`accountId`)");

            // Where SQLite foreign keys are enforced, deleting a User row also removes the
            // BlackOutUser rows whose userId equals that accountId.
            database.execSQL("CREATE TABLE IF NOT EXISTS `BlackOutUser` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `isInBlacklist` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_BlackOutUser_userId` ON `BlackOutUser` (`userId`)");
            database.execSQL("CREATE  INDEX `index_BlackOutUser_userId_relatedUserId_isInBlacklist` ON `BlackOutUser` (`userId`, `relatedUserId`, `isInBlacklist`)");
        }
    };

    /**
     * synchronized ensures the database is built only once. Passing the application context keeps
     * the cached database from holding a shorter-lived context. enableMultiInstanceInvalidation
     * tells instances of this same database in other processes when tables change, so their
     * observed queries refresh.
     */
    public static synchronized SocialDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = Room.databaseBuilder(context.getApplicationContext(), SocialDatabase.class, "social.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .enableMultiInstanceInvalidation()
                    .build();
        }
        return instance;
    }
}

/*
 * Builds and opens the SQLite schema behind the social DAOs, and hands out one lazily created
 * instance of each DAO. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and
 * validates eleven tables. User is the parent table: six of the other tables reference its
 * accountId with ON DELETE CASCADE. Once the helper is open, the invalidation tracker,
 * clearAllTables and every DAO share this database object, because each DAO is constructed with
 * this instance. The same eleven table names appear in createAllTables, dropAllTables,
 * validateMigration, createInvalidationTracker and clearAllTables, so adding, renaming or removing
 * a table means editing all five together.
 */
package com.tordelia.pupolar.social;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tordelia.pupolar.social.dao.BlackOutUserDao;
import com.tordelia.pupolar.social.dao.BlackOutUserDao_Impl;
import com.tordelia.pupolar.social.dao.FriendDao;
import com.tordelia.pupolar.social.dao.FriendDao_Impl;
import com.tordelia.pupolar.social.dao.LikeDao;
import com.tordelia.pupolar.social.dao.LikeDaoImpl;
import com.tordelia.pupolar.social.dao.MessageListDao;
import com.tordelia.pupolar.social.dao.MessageListDaoImpl;
import com.tordelia.pupolar.social.dao.MessageThreadDao;
import com.tordelia.pupolar.social.dao.MessageThreadDaoImpl;
import com.tordelia.pupolar.social.dao.MessageUserDaoImpl;
import com.tordelia.pupolar.social.dao.ReplaceDao;
import com.tordelia.pupolar.social.dao.SocialMessageDao;
import com.tordelia.pupolar.social.dao.SocialMessageDaoImpl;
import com.tordelia.pupolar.social.dao.StrangerDao;
import com.tordelia.pupolar.social.dao.StrangerDaoImpl;
import com.tordelia.pupolar.social.dao.ThreadBindUserDao;
import com.tordelia.pupolar.social.dao.ThreadBindUserDaoImpl;
import com.tordelia.pupolar.social.dao.UnreadCountDao;
import com.tordelia.pupolar.social.dao.UserDao;
import com.tordelia.pupolar.social.dao.UserDaoImpl;
import com.tordelia.pupolar.social.dao.UserLoginedDaoImpl;
import com.tordelia.pupolar.social.dao.UserRelationDao;
import com.tordelia.pupolar.social.dao.UserRelationDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database that RoomDatabase drives. During initialisation the framework calls
 * createOpenHelper and createInvalidationTracker, and callers then reach the tables through the
 * twelve DAO getters below. All twelve getters lock on this same instance.
 */
public final class SocialDatabase_Impl extends SocialDatabase {
  /**
   * Holds the UserDao that getFriendDao builds as UserDaoImpl. Each DAO field starts null and is
   * set at most once by its getter. Being volatile lets the unlocked first read in that getter see
   * an object fully constructed by another thread.
   */
  private volatile UserDao userDao;

  /**
   * Holds the FriendDao that getUserDao builds as FriendDao_Impl.
   */
  private volatile FriendDao friendsDao;

  /**
   * Holds the SocialMessageDao that getStrangerDao builds as SocialMessageDaoImpl.
   */
  private volatile SocialMessageDao socialMessageDao;

  /**
   * Holds the MessageListDao that getBlackOutUserDao builds as MessageListDaoImpl.
   */
  private volatile MessageListDao messageListDao;

  /**
   * Holds the MessageThreadDao that getUserLikeDao builds as MessageThreadDaoImpl.
   */
  private volatile MessageThreadDao messageThreadDao;

  /**
   * Holds the ThreadBindUserDao that getFriendApplyDao builds as ThreadBindUserDaoImpl.
   */
  private volatile ThreadBindUserDao msgThreadBindUserDao;

  /**
   * Holds the UnreadCountDao that getGroupDao builds as MessageUserDaoImpl.
   */
  private volatile UnreadCountDao userLoginedTbDao;

  /**
   * Holds the ReplaceDao that getConversationDao builds as UserLoginedDaoImpl.
   */
  private volatile ReplaceDao userRelationUserLoginedTbDao;

  /**
   * Holds the UserRelationDao that getNotificationDao builds as UserRelationDaoImpl.
   */
  private volatile UserRelationDao strangerDao;

  /**
   * Holds the StrangerDao that getMessageDao builds as StrangerDaoImpl.
   */
  private volatile StrangerDao userLikeDao;

  /**
   * Holds the LikeDao that getProfileDao builds as LikeDaoImpl.
   */
  private volatile LikeDao blackOutUserDao;

  /**
   * Holds the BlackOutUserDao that getSettingsDao builds as BlackOutUserDao_Impl.
   */
  private volatile BlackOutUserDao socialDao;

  /**
   * Combines the schema delegate below with the configuration's context and name, then asks the
   * configured factory for the helper. No table work happens here: the delegate callbacks run
   * later, when the helper first opens a connection.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(6) declares schema version 6. RoomOpenHelper compares it with the version stored in
    // the file and decides whether to create, migrate, or (when the configuration allows) drop and
    // recreate the tables. Any schema edit below needs a new version and a matching migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      // Runs for a brand-new file and after a destructive reset. It creates every table and index,
      // then records the identity hash that RoomOpenHelper checks on each later open. The plain
      // CREATE INDEX statements work because the tables were just created or just dropped, and
      // dropping a table also removes its indexes.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // accountId is the primary key that six other tables point at. SQLite resolves foreign-key
        // parents only when rows are written, so table creation order does not matter to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`accountId` INTEGER NOT NULL, `nickName` TEXT, `headImgUrl` TEXT, `age` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `region` TEXT, `birthday` TEXT, `constellation` INTEGER NOT NULL, `personLike` INTEGER NOT NULL, `personSign` TEXT, `personVoice` TEXT, `headerBanner` TEXT, `createTime` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
        _db.execSQL("CREATE  INDEX `index_User_accountId` ON `User` (`accountId`)");
        // Deleting a User row also deletes that user's Friends rows through the cascade on userId,
        // but only on connections where onOpen has switched foreign keys on. relatedUserId has no
        // foreign key, so deleting the related user leaves these rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Friends` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `isAgreed` INTEGER NOT NULL, `isReadedFriendApply` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_Friends_userId` ON `Friends` (`userId`)");
        // A multi-column index serves lookups that filter on its columns from the left. This one
        // helps a query on userId plus relatedUserId, with or without isAgreed, but not a query on
        // relatedUserId alone.
        _db.execSQL("CREATE  INDEX `index_Friends_userId_relatedUserId_isAgreed` ON `Friends` (`userId`, `relatedUserId`, `isAgreed`)");
        // msgId is a NOT NULL TEXT primary key, so each message's identity comes from the inserted
        // value rather than from autoincrement. Only msgFromUserId cascades from User, so deleting
        // the user stored in msgToUserId keeps the message.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SocialMessage` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `msgId` TEXT NOT NULL, `msgType` INTEGER NOT NULL, `msgTxtContent` TEXT, `msgFilePath` TEXT, `msgImgThumbPath` TEXT, `msgFromUserId` INTEGER NOT NULL, `msgToUserId` INTEGER NOT NULL, `msgThreadId` INTEGER NOT NULL, `msgIsReaded` INTEGER NOT NULL, `msgSendStatus` INTEGER NOT NULL, PRIMARY KEY(`msgId`), FOREIGN KEY(`msgFromUserId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_SocialMessage_msgFromUserId_msgToUserId_relatedUserId` ON `SocialMessage` (`msgFromUserId`, `msgToUserId`, `relatedUserId`)");
        _db.execSQL("CREATE  INDEX `index_SocialMessage_msgId` ON `SocialMessage` (`msgId`)");
        _db.execSQL("CREATE  INDEX `index_SocialMessage_msgThreadId` ON `SocialMessage` (`msgThreadId`)");
        // MessageList has no foreign keys, so deleting a User never removes rows here; they must
        // be deleted explicitly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageList` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgThreadId` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_MessageList_msgThreadId` ON `MessageList` (`msgThreadId`)");
        // threadId sits beside the autoincrement id, and its index is non-unique. Nothing in the
        // schema stops two rows from sharing the same threadId and relatedUserId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageThread` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `threadId` INTEGER NOT NULL, `threadType` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_MessageThread_threadId_relatedUserId` ON `MessageThread` (`threadId`, `relatedUserId`)");
        // Binds a user to a thread. Deleting that User cascades to these rows, while threadId is
        // not checked against MessageThread.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MsgThreadBindUser` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `threadId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_MsgThreadBindUser_threadId` ON `MsgThreadBindUser` (`threadId`)");
        _db.execSQL("CREATE  INDEX `index_MsgThreadBindUser_userId_threadId` ON `MsgThreadBindUser` (`userId`, `threadId`)");
        _db.execSQL("CREATE  INDEX `index_MsgThreadBindUser_userId_relatedUserId` ON `MsgThreadBindUser` (`userId`, `relatedUserId`)");
        // UserLoginedTb is keyed by accountId and has no link to User of its own.
        // UserRelationUserLoginedTb below joins the two.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserLoginedTb` (`accountId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
        _db.execSQL("CREATE  INDEX `index_UserLoginedTb_accountId` ON `UserLoginedTb` (`accountId`)");
        // Each row links one User and one UserLoginedTb row through two separate foreign keys.
        // Deleting either parent deletes the link row through that key's cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserRelationUserLoginedTb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userTbAccountId` INTEGER NOT NULL, `userLoginedTbAccountId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, FOREIGN KEY(`userTbAccountId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`userLoginedTbAccountId`) REFERENCES `UserLoginedTb`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_UserRelationUserLoginedTb_userTbAccountId` ON `UserRelationUserLoginedTb` (`userTbAccountId`)");
        _db.execSQL("CREATE  INDEX `index_UserRelationUserLoginedTb_userLoginedTbAccountId` ON `UserRelationUserLoginedTb` (`userLoginedTbAccountId`)");
        // Same layout as Friends, with isStranger in place of the agreement flags. Rows cascade
        // away with the User named in userId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Stranger` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `isStranger` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_Stranger_userId` ON `Stranger` (`userId`)");
        _db.execSQL("CREATE  INDEX `index_Stranger_userId_relatedUserId_isStranger` ON `Stranger` (`userId`, `relatedUserId`, `isStranger`)");
        // UserLike has no foreign keys or indexes, so loginId and userId are not checked against
        // any table. Deleting a User leaves its rows behind. Its key column is _id rather than id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserLike` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loginId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `isLike` INTEGER NOT NULL)");
        // BlackOutUser also uses _id as its key column. Rows cascade with the User in userId,
        // while relatedUserId is unchecked.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlackOutUser` (`relatedUserId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `isInBlacklist` INTEGER NOT NULL, FOREIGN KEY(`userId`) REFERENCES `User`(`accountId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_BlackOutUser_userId` ON `BlackOutUser` (`userId`)");
        _db.execSQL("CREATE  INDEX `index_BlackOutUser_userId_relatedUserId_isInBlacklist` ON `BlackOutUser` (`userId`, `relatedUserId`, `isInBlacklist`)");
        // room_master_table keeps a single row under a fixed id. INSERT OR REPLACE overwrites that
        // row, so re-running creation after a reset still leaves exactly one stored identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8834236f434730eed3aed4b25eb4b1c3\")");
      }

      // RoomOpenHelper calls this when it falls back to recreating the schema and then calls
      // createAllTables. room_master_table is not dropped here; its row is simply overwritten
      // afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Friends`");
        _db.execSQL("DROP TABLE IF EXISTS `SocialMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageList`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageThread`");
        _db.execSQL("DROP TABLE IF EXISTS `MsgThreadBindUser`");
        _db.execSQL("DROP TABLE IF EXISTS `UserLoginedTb`");
        _db.execSQL("DROP TABLE IF EXISTS `UserRelationUserLoginedTb`");
        _db.execSQL("DROP TABLE IF EXISTS `Stranger`");
        _db.execSQL("DROP TABLE IF EXISTS `UserLike`");
        _db.execSQL("DROP TABLE IF EXISTS `BlackOutUser`");
      }

      // RoomOpenHelper calls this after createAllTables on a fresh file. It forwards to each
      // registered callback in list order; a null list means none were registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished, and before any DAO query
      // uses the connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so that RoomDatabase has it before the tracker and
        // callbacks below run.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection. The tracker watches the tables
        // named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after RoomOpenHelper applies migrations. For each table it builds the expected
      // columns, foreign keys and indexes, reads the actual ones with TableInfo.read, and throws
      // IllegalStateException at the first mismatch, printing both descriptions. Tables are
      // checked in the same order as createAllTables, so the message names the earliest broken
      // table in that order.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, NOT NULL flag and primary-key position. accountId gets
        // position 1 as the only key column; every other column gets 0, meaning it is not part of
        // the key. The map capacity of 13 equals the User column count.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
        _columnsUser.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 1));
        _columnsUser.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsUser.put("headImgUrl", new TableInfo.Column("headImgUrl", "TEXT", false, 0));
        _columnsUser.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUser.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
        _columnsUser.put("constellation", new TableInfo.Column("constellation", "INTEGER", true, 0));
        _columnsUser.put("personLike", new TableInfo.Column("personLike", "INTEGER", true, 0));
        _columnsUser.put("personSign", new TableInfo.Column("personSign", "TEXT", false, 0));
        _columnsUser.put("personVoice", new TableInfo.Column("personVoice", "TEXT", false, 0));
        _columnsUser.put("headerBanner", new TableInfo.Column("headerBanner", "TEXT", false, 0));
        _columnsUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        // User references no other table, so the expected foreign-key set is empty. A migration
        // that added a foreign key to User would make the sets differ and fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and ordered column list. The false here matches
        // the plain, non-unique CREATE INDEX used in createAllTables.
        _indicesUser.add(new TableInfo.Index("index_User_accountId", false, Arrays.asList("accountId")));
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        // The comparison covers the table's columns, foreign keys and indexes. For example, if a
        // migration left nickName declared NOT NULL, the expected column has the flag false and
        // the read column has it true, so the tables differ and this throws.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.tordelia.pupolar.social.entity.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Friends expects six columns, with id as its single primary-key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsFriends = new HashMap<String, TableInfo.Column>(6);
        _columnsFriends.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsFriends.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsFriends.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFriends.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsFriends.put("isAgreed", new TableInfo.Column("isAgreed", "INTEGER", true, 0));
        _columnsFriends.put("isReadedFriendApply", new TableInfo.Column("isReadedFriendApply", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFriends = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns. This mirrors FOREIGN KEY(userId) REFERENCES
        // User(accountId) with CASCADE on delete and NO ACTION on update.
        _foreignKeysFriends.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesFriends = new HashSet<TableInfo.Index>(2);
        _indicesFriends.add(new TableInfo.Index("index_Friends_userId", false, Arrays.asList("userId")));
        // Column order inside an index matters. The list userId, relatedUserId, isAgreed must
        // match the CREATE INDEX order, or this index counts as different.
        _indicesFriends.add(new TableInfo.Index("index_Friends_userId_relatedUserId_isAgreed", false, Arrays.asList("userId","relatedUserId","isAgreed")));
        final TableInfo _infoFriends = new TableInfo("Friends", _columnsFriends, _foreignKeysFriends, _indicesFriends);
        final TableInfo _existingFriends = TableInfo.read(_db, "Friends");
        if (! _infoFriends.equals(_existingFriends)) {
          throw new IllegalStateException("Migration didn't properly handle Friends(com.tordelia.pupolar.social.entity.Friends).\n"
                  + " Expected:\n" + _infoFriends + "\n"
                  + " Found:\n" + _existingFriends);
        }
        final HashMap<String, TableInfo.Column> _columnsSocialMessage = new HashMap<String, TableInfo.Column>(12);
        _columnsSocialMessage.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsSocialMessage.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        // msgId must read back as TEXT, NOT NULL and key position 1. A migration that left it
        // INTEGER or nullable fails here.
        _columnsSocialMessage.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
        _columnsSocialMessage.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0));
        _columnsSocialMessage.put("msgTxtContent", new TableInfo.Column("msgTxtContent", "TEXT", false, 0));
        _columnsSocialMessage.put("msgFilePath", new TableInfo.Column("msgFilePath", "TEXT", false, 0));
        _columnsSocialMessage.put("msgImgThumbPath", new TableInfo.Column("msgImgThumbPath", "TEXT", false, 0));
        _columnsSocialMessage.put("msgFromUserId", new TableInfo.Column("msgFromUserId", "INTEGER", true, 0));
        _columnsSocialMessage.put("msgToUserId", new TableInfo.Column("msgToUserId", "INTEGER", true, 0));
        _columnsSocialMessage.put("msgThreadId", new TableInfo.Column("msgThreadId", "INTEGER", true, 0));
        _columnsSocialMessage.put("msgIsReaded", new TableInfo.Column("msgIsReaded", "INTEGER", true, 0));
        _columnsSocialMessage.put("msgSendStatus", new TableInfo.Column("msgSendStatus", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSocialMessage = new HashSet<TableInfo.ForeignKey>(1);
        // Only msgFromUserId is expected as a foreign key. An added constraint on msgToUserId
        // would make the sets differ.
        _foreignKeysSocialMessage.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("msgFromUserId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesSocialMessage = new HashSet<TableInfo.Index>(3);
        _indicesSocialMessage.add(new TableInfo.Index("index_SocialMessage_msgFromUserId_msgToUserId_relatedUserId", false, Arrays.asList("msgFromUserId","msgToUserId","relatedUserId")));
        _indicesSocialMessage.add(new TableInfo.Index("index_SocialMessage_msgId", false, Arrays.asList("msgId")));
        _indicesSocialMessage.add(new TableInfo.Index("index_SocialMessage_msgThreadId", false, Arrays.asList("msgThreadId")));
        final TableInfo _infoSocialMessage = new TableInfo("SocialMessage", _columnsSocialMessage, _foreignKeysSocialMessage, _indicesSocialMessage);
        final TableInfo _existingSocialMessage = TableInfo.read(_db, "SocialMessage");
        if (! _infoSocialMessage.equals(_existingSocialMessage)) {
          throw new IllegalStateException("Migration didn't properly handle SocialMessage(com.tordelia.pupolar.social.entity.SocialMessage).\n"
                  + " Expected:\n" + _infoSocialMessage + "\n"
                  + " Found:\n" + _existingSocialMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageList = new HashMap<String, TableInfo.Column>(4);
        _columnsMessageList.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsMessageList.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsMessageList.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessageList.put("msgThreadId", new TableInfo.Column("msgThreadId", "INTEGER", true, 0));
        // MessageList expects no foreign keys, matching its CREATE TABLE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageList = new HashSet<TableInfo.Index>(1);
        _indicesMessageList.add(new TableInfo.Index("index_MessageList_msgThreadId", false, Arrays.asList("msgThreadId")));
        final TableInfo _infoMessageList = new TableInfo("MessageList", _columnsMessageList, _foreignKeysMessageList, _indicesMessageList);
        final TableInfo _existingMessageList = TableInfo.read(_db, "MessageList");
        if (! _infoMessageList.equals(_existingMessageList)) {
          throw new IllegalStateException("Migration didn't properly handle MessageList(com.tordelia.pupolar.social.entity.MessageList).\n"
                  + " Expected:\n" + _infoMessageList + "\n"
                  + " Found:\n" + _existingMessageList);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageThread = new HashMap<String, TableInfo.Column>(5);
        _columnsMessageThread.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsMessageThread.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsMessageThread.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessageThread.put("threadId", new TableInfo.Column("threadId", "INTEGER", true, 0));
        _columnsMessageThread.put("threadType", new TableInfo.Column("threadType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageThread = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageThread = new HashSet<TableInfo.Index>(1);
        // The expected index lists threadId before relatedUserId, the same order as in
        // createAllTables.
        _indicesMessageThread.add(new TableInfo.Index("index_MessageThread_threadId_relatedUserId", false, Arrays.asList("threadId","relatedUserId")));
        final TableInfo _infoMessageThread = new TableInfo("MessageThread", _columnsMessageThread, _foreignKeysMessageThread, _indicesMessageThread);
        final TableInfo _existingMessageThread = TableInfo.read(_db, "MessageThread");
        if (! _infoMessageThread.equals(_existingMessageThread)) {
          throw new IllegalStateException("Migration didn't properly handle MessageThread(com.tordelia.pupolar.social.entity.MessageThread).\n"
                  + " Expected:\n" + _infoMessageThread + "\n"
                  + " Found:\n" + _existingMessageThread);
        }
        final HashMap<String, TableInfo.Column> _columnsMsgThreadBindUser = new HashMap<String, TableInfo.Column>(5);
        _columnsMsgThreadBindUser.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsMsgThreadBindUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsMsgThreadBindUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMsgThreadBindUser.put("threadId", new TableInfo.Column("threadId", "INTEGER", true, 0));
        _columnsMsgThreadBindUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMsgThreadBindUser = new HashSet<TableInfo.ForeignKey>(1);
        // MsgThreadBindUser expects one foreign key, userId to User.accountId. threadId is
        // deliberately not expected to reference MessageThread.
        _foreignKeysMsgThreadBindUser.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesMsgThreadBindUser = new HashSet<TableInfo.Index>(3);
        _indicesMsgThreadBindUser.add(new TableInfo.Index("index_MsgThreadBindUser_threadId", false, Arrays.asList("threadId")));
        _indicesMsgThreadBindUser.add(new TableInfo.Index("index_MsgThreadBindUser_userId_threadId", false, Arrays.asList("userId","threadId")));
        _indicesMsgThreadBindUser.add(new TableInfo.Index("index_MsgThreadBindUser_userId_relatedUserId", false, Arrays.asList("userId","relatedUserId")));
        final TableInfo _infoMsgThreadBindUser = new TableInfo("MsgThreadBindUser", _columnsMsgThreadBindUser, _foreignKeysMsgThreadBindUser, _indicesMsgThreadBindUser);
        final TableInfo _existingMsgThreadBindUser = TableInfo.read(_db, "MsgThreadBindUser");
        if (! _infoMsgThreadBindUser.equals(_existingMsgThreadBindUser)) {
          throw new IllegalStateException("Migration didn't properly handle MsgThreadBindUser(com.tordelia.pupolar.social.entity.MsgThreadBindUser).\n"
                  + " Expected:\n" + _infoMsgThreadBindUser + "\n"
                  + " Found:\n" + _existingMsgThreadBindUser);
        }
        // UserLoginedTb expects two columns, with accountId as the key at position 1.
        final HashMap<String, TableInfo.Column> _columnsUserLoginedTb = new HashMap<String, TableInfo.Column>(2);
        _columnsUserLoginedTb.put("accountId", new TableInfo.Column("accountId", "INTEGER", true, 1));
        _columnsUserLoginedTb.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserLoginedTb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserLoginedTb = new HashSet<TableInfo.Index>(1);
        _indicesUserLoginedTb.add(new TableInfo.Index("index_UserLoginedTb_accountId", false, Arrays.asList("accountId")));
        final TableInfo _infoUserLoginedTb = new TableInfo("UserLoginedTb", _columnsUserLoginedTb, _foreignKeysUserLoginedTb, _indicesUserLoginedTb);
        final TableInfo _existingUserLoginedTb = TableInfo.read(_db, "UserLoginedTb");
        if (! _infoUserLoginedTb.equals(_existingUserLoginedTb)) {
          throw new IllegalStateException("Migration didn't properly handle UserLoginedTb(com.tordelia.pupolar.social.entity.UserLoginedTb).\n"
                  + " Expected:\n" + _infoUserLoginedTb + "\n"
                  + " Found:\n" + _existingUserLoginedTb);
        }
        final HashMap<String, TableInfo.Column> _columnsUserRelationUserLoginedTb = new HashMap<String, TableInfo.Column>(4);
        _columnsUserRelationUserLoginedTb.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserRelationUserLoginedTb.put("userTbAccountId", new TableInfo.Column("userTbAccountId", "INTEGER", true, 0));
        _columnsUserRelationUserLoginedTb.put("userLoginedTbAccountId", new TableInfo.Column("userLoginedTbAccountId", "INTEGER", true, 0));
        _columnsUserRelationUserLoginedTb.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        // Both foreign keys go into a HashSet, so the order they are added in does not matter to
        // the comparison; only their contents do.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRelationUserLoginedTb = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysUserRelationUserLoginedTb.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userTbAccountId"),Arrays.asList("accountId")));
        _foreignKeysUserRelationUserLoginedTb.add(new TableInfo.ForeignKey("UserLoginedTb", "CASCADE", "NO ACTION",Arrays.asList("userLoginedTbAccountId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesUserRelationUserLoginedTb = new HashSet<TableInfo.Index>(2);
        _indicesUserRelationUserLoginedTb.add(new TableInfo.Index("index_UserRelationUserLoginedTb_userTbAccountId", false, Arrays.asList("userTbAccountId")));
        _indicesUserRelationUserLoginedTb.add(new TableInfo.Index("index_UserRelationUserLoginedTb_userLoginedTbAccountId", false, Arrays.asList("userLoginedTbAccountId")));
        final TableInfo _infoUserRelationUserLoginedTb = new TableInfo("UserRelationUserLoginedTb", _columnsUserRelationUserLoginedTb, _foreignKeysUserRelationUserLoginedTb, _indicesUserRelationUserLoginedTb);
        final TableInfo _existingUserRelationUserLoginedTb = TableInfo.read(_db, "UserRelationUserLoginedTb");
        if (! _infoUserRelationUserLoginedTb.equals(_existingUserRelationUserLoginedTb)) {
          throw new IllegalStateException("Migration didn't properly handle UserRelationUserLoginedTb(com.tordelia.pupolar.social.entity.UserRelationUserLoginedTb).\n"
                  + " Expected:\n" + _infoUserRelationUserLoginedTb + "\n"
                  + " Found:\n" + _existingUserRelationUserLoginedTb);
        }
        // Stranger expects the same column layout as MsgThreadBindUser, with isStranger in place
        // of threadId.
        final HashMap<String, TableInfo.Column> _columnsStranger = new HashMap<String, TableInfo.Column>(5);
        _columnsStranger.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsStranger.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsStranger.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStranger.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsStranger.put("isStranger", new TableInfo.Column("isStranger", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStranger = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysStranger.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesStranger = new HashSet<TableInfo.Index>(2);
        _indicesStranger.add(new TableInfo.Index("index_Stranger_userId", false, Arrays.asList("userId")));
        _indicesStranger.add(new TableInfo.Index("index_Stranger_userId_relatedUserId_isStranger", false, Arrays.asList("userId","relatedUserId","isStranger")));
        final TableInfo _infoStranger = new TableInfo("Stranger", _columnsStranger, _foreignKeysStranger, _indicesStranger);
        final TableInfo _existingStranger = TableInfo.read(_db, "Stranger");
        if (! _infoStranger.equals(_existingStranger)) {
          throw new IllegalStateException("Migration didn't properly handle Stranger(com.tordelia.pupolar.social.entity.Stranger).\n"
                  + " Expected:\n" + _infoStranger + "\n"
                  + " Found:\n" + _existingStranger);
        }
        // UserLike expects _id as key position 1 and three NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsUserLike = new HashMap<String, TableInfo.Column>(4);
        _columnsUserLike.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsUserLike.put("loginId", new TableInfo.Column("loginId", "INTEGER", true, 0));
        _columnsUserLike.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsUserLike.put("isLike", new TableInfo.Column("isLike", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserLike = new HashSet<TableInfo.ForeignKey>(0);
        // UserLike expects no indexes. An index added to the table by a migration but not listed
        // here can therefore fail this check.
        final HashSet<TableInfo.Index> _indicesUserLike = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserLike = new TableInfo("UserLike", _columnsUserLike, _foreignKeysUserLike, _indicesUserLike);
        final TableInfo _existingUserLike = TableInfo.read(_db, "UserLike");
        if (! _infoUserLike.equals(_existingUserLike)) {
          throw new IllegalStateException("Migration didn't properly handle UserLike(com.tordelia.pupolar.social.entity.UserLike).\n"
                  + " Expected:\n" + _infoUserLike + "\n"
                  + " Found:\n" + _existingUserLike);
        }
        // BlackOutUser expects _id as key position 1, plus one foreign key and two indexes, all
        // matching its CREATE statements.
        final HashMap<String, TableInfo.Column> _columnsBlackOutUser = new HashMap<String, TableInfo.Column>(5);
        _columnsBlackOutUser.put("relatedUserId", new TableInfo.Column("relatedUserId", "INTEGER", true, 0));
        _columnsBlackOutUser.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsBlackOutUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBlackOutUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsBlackOutUser.put("isInBlacklist", new TableInfo.Column("isInBlacklist", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackOutUser = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysBlackOutUser.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userId"),Arrays.asList("accountId")));
        final HashSet<TableInfo.Index> _indicesBlackOutUser = new HashSet<TableInfo.Index>(2);
        _indicesBlackOutUser.add(new TableInfo.Index("index_BlackOutUser_userId", false, Arrays.asList("userId")));
        _indicesBlackOutUser.add(new TableInfo.Index("index_BlackOutUser_userId_relatedUserId_isInBlacklist", false, Arrays.asList("userId","relatedUserId","isInBlacklist")));
        final TableInfo _infoBlackOutUser = new TableInfo("BlackOutUser", _columnsBlackOutUser, _foreignKeysBlackOutUser, _indicesBlackOutUser);
        final TableInfo _existingBlackOutUser = TableInfo.read(_db, "BlackOutUser");
        if (! _infoBlackOutUser.equals(_existingBlackOutUser)) {
          throw new IllegalStateException("Migration didn't properly handle BlackOutUser(com.tordelia.pupolar.social.entity.BlackOutUser).\n"
                  + " Expected:\n" + _infoBlackOutUser + "\n"
                  + " Found:\n" + _existingBlackOutUser);
        }
      }
    }, "8834236f434730eed3aed4b25eb4b1c3", "539c48ca15333500cc910591e26d8584");
    // The configuration name becomes the database file name. Room passes a null name for an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
      .name(configuration.name)
      .callback(_openCallback)
      .build();
    // The factory decides the concrete helper implementation. The callback built above is invoked
    // through it when a connection opens.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the eleven tables whose writes are tracked so that observers of those tables are
   * notified. A new table left off this list would never trigger those notifications.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "User","Friends","SocialMessage","MessageList","MessageThread","MsgThreadBindUser","UserLoginedTb","UserRelationUserLoginedTb","Stranger","UserLike","BlackOutUser");
  }

  /**
   * Empties all eleven tables in one transaction, then checkpoints and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Deleting every row and vacuuming can be slow, so calling this on the main thread is refused.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From API 21 (LOLLIPOP) the method defers foreign-key checks; on older versions it switches
    // enforcement off instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // Deferring the checks to commit lets parent rows go before their children without an
      // immediate constraint failure. Cascading deletes still run straight away.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // User is deleted first. With enforcement on, its cascades already empty Friends,
      // SocialMessage, MsgThreadBindUser, UserRelationUserLoginedTb, Stranger and BlackOutUser.
      // The later DELETEs clear whatever remains, including MessageList, MessageThread,
      // UserLoginedTb and UserLike, which no cascade from User reaches.
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Friends`");
      _db.execSQL("DELETE FROM `SocialMessage`");
      _db.execSQL("DELETE FROM `MessageList`");
      _db.execSQL("DELETE FROM `MessageThread`");
      _db.execSQL("DELETE FROM `MsgThreadBindUser`");
      _db.execSQL("DELETE FROM `UserLoginedTb`");
      _db.execSQL("DELETE FROM `UserRelationUserLoginedTb`");
      _db.execSQL("DELETE FROM `Stranger`");
      _db.execSQL("DELETE FROM `UserLike`");
      _db.execSQL("DELETE FROM `BlackOutUser`");
      // Reached only if every DELETE succeeds. If any throws, endTransaction rolls all of them
      // back together.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so the transaction opened above is always ended.
      super.endTransaction();
      // Turns enforcement back on for the older path, including after a failed delete, so later
      // writes are checked again.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full WAL checkpoint so the deletions reach the main database file before VACUUM.
      // The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller wrapped this method in an outer
      // transaction, the data is still cleared but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. The unlocked read returns the cached DAO on most calls, and the
   * recheck under the lock ensures that two threads racing on first use build only one
   * UserDaoImpl. The method is named getFriendDao but returns the UserDao held in userDao.
   */
  @Override
  public UserDao getFriendDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one FriendDao_Impl in friendsDao, sharing the lock on this
   * with every other getter.
   */
  @Override
  public FriendDao getUserDao() {
    if (friendsDao != null) {
      return friendsDao;
    } else {
      synchronized(this) {
        if(friendsDao == null) {
          friendsDao = new FriendDao_Impl(this);
        }
        return friendsDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one SocialMessageDaoImpl in socialMessageDao.
   */
  @Override
  public SocialMessageDao getStrangerDao() {
    if (socialMessageDao != null) {
      return socialMessageDao;
    } else {
      synchronized(this) {
        if(socialMessageDao == null) {
          socialMessageDao = new SocialMessageDaoImpl(this);
        }
        return socialMessageDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one MessageListDaoImpl in messageListDao.
   */
  @Override
  public MessageListDao getBlackOutUserDao() {
    if (messageListDao != null) {
      return messageListDao;
    } else {
      synchronized(this) {
        if(messageListDao == null) {
          messageListDao = new MessageListDaoImpl(this);
        }
        return messageListDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one MessageThreadDaoImpl in messageThreadDao.
   */
  @Override
  public MessageThreadDao getUserLikeDao() {
    if (messageThreadDao != null) {
      return messageThreadDao;
    } else {
      synchronized(this) {
        if(messageThreadDao == null) {
          messageThreadDao = new MessageThreadDaoImpl(this);
        }
        return messageThreadDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one ThreadBindUserDaoImpl in msgThreadBindUserDao.
   */
  @Override
  public ThreadBindUserDao getFriendApplyDao() {
    if (msgThreadBindUserDao != null) {
      return msgThreadBindUserDao;
    } else {
      synchronized(this) {
        if(msgThreadBindUserDao == null) {
          msgThreadBindUserDao = new ThreadBindUserDaoImpl(this);
        }
        return msgThreadBindUserDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one MessageUserDaoImpl, typed as UnreadCountDao, in
   * userLoginedTbDao.
   */
  @Override
  public UnreadCountDao getGroupDao() {
    if (userLoginedTbDao != null) {
      return userLoginedTbDao;
    } else {
      synchronized(this) {
        if(userLoginedTbDao == null) {
          userLoginedTbDao = new MessageUserDaoImpl(this);
        }
        return userLoginedTbDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one UserLoginedDaoImpl, typed as ReplaceDao, in
   * userRelationUserLoginedTbDao.
   */
  @Override
  public ReplaceDao getConversationDao() {
    if (userRelationUserLoginedTbDao != null) {
      return userRelationUserLoginedTbDao;
    } else {
      synchronized(this) {
        if(userRelationUserLoginedTbDao == null) {
          userRelationUserLoginedTbDao = new UserLoginedDaoImpl(this);
        }
        return userRelationUserLoginedTbDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one UserRelationDaoImpl in strangerDao.
   */
  @Override
  public UserRelationDao getNotificationDao() {
    if (strangerDao != null) {
      return strangerDao;
    } else {
      synchronized(this) {
        if(strangerDao == null) {
          strangerDao = new UserRelationDaoImpl(this);
        }
        return strangerDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one StrangerDaoImpl in userLikeDao.
   */
  @Override
  public StrangerDao getMessageDao() {
    if (userLikeDao != null) {
      return userLikeDao;
    } else {
      synchronized(this) {
        if(userLikeDao == null) {
          userLikeDao = new StrangerDaoImpl(this);
        }
        return userLikeDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one LikeDaoImpl in blackOutUserDao.
   */
  @Override
  public LikeDao getProfileDao() {
    if (blackOutUserDao != null) {
      return blackOutUserDao;
    } else {
      synchronized(this) {
        if(blackOutUserDao == null) {
          blackOutUserDao = new LikeDaoImpl(this);
        }
        return blackOutUserDao;
      }
    }
  }

  /**
   * Same pattern: builds and caches one BlackOutUserDao_Impl in socialDao.
   */
  @Override
  public BlackOutUserDao getSettingsDao() {
    if (socialDao != null) {
      return socialDao;
    } else {
      synchronized(this) {
        if(socialDao == null) {
          socialDao = new BlackOutUserDao_Impl(this);
        }
        return socialDao;
      }
    }
  }
}

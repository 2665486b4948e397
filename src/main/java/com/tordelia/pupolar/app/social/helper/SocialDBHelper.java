/*
 * Writes a user profile and the rows that link it to the logged-in account. saveUserInfoToDB
 * inserts the profile and a login record. It then checks four link rows in turn (user-to-login
 * relation, chat thread, message list, thread member) and inserts each one only when its query
 * finds nothing, so repeat calls add no duplicates of these. loginUserId is taken from the current
 * profile when the object is built and replaced whenever saveUserLoginedTb runs. Every link row
 * and deleteFriend use that field. The remaining methods are single-profile reads and writes on
 * the friend DAO.
 */
package com.tordelia.pupolar.app.social.helper;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.ChatThread;
import com.tordelia.pupolar.social.entity.MessageList;
import com.tordelia.pupolar.social.entity.ThreadMember;
import com.tordelia.pupolar.social.entity.UserLoginedTb;
import com.tordelia.pupolar.social.entity.UserProfile;
import com.tordelia.pupolar.social.entity.UserRelationUserLoginedTb;

public class SocialDBHelper {

    private static SocialDBHelper instance;
    private ProfileUtil userManager;
    private SocialDatabase database;
    /**
     * Set in the constructor and overwritten by saveUserLoginedTb; because the helper is a
     * singleton, it holds whichever id was saved last.
     */
    private long loginUserId;

    /**
     * The first getInstance call reads the current profile here, so a profile must be set by then.
     */
    private SocialDBHelper() {
        userManager = ProfileUtil.getInstance(AppContext.application);
        database = SocialDatabaseHolder.getInstance(AppContext.application);
        loginUserId = userManager.getCurrentProfile().getAccountId();
    }

    public static synchronized SocialDBHelper getInstance() {
        if (instance == null) {
            instance = new SocialDBHelper();
        }
        return instance;
    }

    public void saveUserInfoToDB(UserProfile entity, boolean isNeedUpdateUserInfo){
        long insertUserResult = database.getFriendDao().insertUser(entity);
        Logger2.info("SocialDBHelper","saveUserInfoToDB insert user userInsertResult = " + insertUserResult + " isNeedUpdateUserInfo = " + isNeedUpdateUserInfo);

        // A negative insert result is taken as the row not being written. Only then, and only when
        // the flag is true, is the stored profile updated.
        if (insertUserResult < 0 && isNeedUpdateUserInfo) {
            updateUserInfo(entity);
        }

        // Passes the field's own value, so this re-inserts the login record for the same account
        // without changing loginUserId.
        saveUserLoginedTb(loginUserId);

        UserRelationUserLoginedTb userRelationUserLoginedTb = new UserRelationUserLoginedTb();
        userRelationUserLoginedTb.userTbAccountId = entity.accountId;
        userRelationUserLoginedTb.userLoginedTbAccountId = loginUserId;
        Logger2.info("SocialDBHelper","saveUserInfoToDB userRelationUserLoginedTb test userTbAccountId = " + userRelationUserLoginedTb.userTbAccountId + " userLoginedTbAccountId = " + userRelationUserLoginedTb.userLoginedTbAccountId);
        // Each link row is queried first so it is inserted only once per pair of accounts.
        UserRelationUserLoginedTb userRelationUserLoginedTbEntity = database.getNotificationDao().queryRelation(
                userRelationUserLoginedTb.userTbAccountId,
                userRelationUserLoginedTb.userLoginedTbAccountId
        );
        if (userRelationUserLoginedTbEntity != null) {
            Logger2.info("SocialDBHelper","saveUserInfoToDB userRelationUserLoginedTbEntity != null");
        } else {
            long insertUserLoginedTable = database.getNotificationDao().insertRelation(userRelationUserLoginedTb) ;
            Logger2.info("SocialDBHelper","saveUserInfoToDB insert user insertUserRelationUserLoginedTb = " + insertUserLoginedTable);
        }

        // The thread id is the other user's account id. isVisible is part of the query key, so a
        // stored thread with another visibility does not count as existing, and a new row is
        // inserted.
        ChatThread messageThreadEntity = new ChatThread();
        messageThreadEntity.threadId = entity.accountId;
        messageThreadEntity.isVisible = 1;
        messageThreadEntity.relatedUserId = loginUserId;

        ChatThread messageThreadEntityQuery = database.getUserLikeDao().queryThread(
                messageThreadEntity.threadId,
                messageThreadEntity.isVisible,
                messageThreadEntity.relatedUserId
        );
        if (messageThreadEntityQuery != null){
            Logger2.info("SocialDBHelper","saveUserInfoToDB messageThreadEntity != null");
        } else {
            long insertMSGThreadResult = database.getUserLikeDao().insertThread(messageThreadEntity);
            Logger2.info("SocialDBHelper","saveUserInfoToDB insert user insertMSGThreadResult = " + insertMSGThreadResult);
        }

        // The message-list row reuses the thread id, which is the other user's account id.
        MessageList messageListEntity = new MessageList();
        messageListEntity.msgThreadId = messageThreadEntity.threadId;
        messageListEntity.relatedUserId = loginUserId;
        MessageList messageListEntityQuery = database.getBlackOutUserDao().queryMessageList(
                messageListEntity.msgThreadId,
                messageListEntity.relatedUserId
        );
        if (messageListEntityQuery != null){
            Logger2.info("SocialDBHelper","saveUserInfoToDB messageListEntity != null");
        } else {
            long insertMSGThreadResult = database.getBlackOutUserDao().insertMessageList(messageListEntity);
            Logger2.info("SocialDBHelper","saveUserInfoToDB insert user insertMSGThreadResult = " + insertMSGThreadResult);
        }

        ThreadMember msgThreadBindUserEntity = new ThreadMember();
        msgThreadBindUserEntity.threadId = entity.accountId;
        // joinTime receives the account id, the same value as threadId; getMessageList later reads
        // joinTime back as the user id.
        msgThreadBindUserEntity.joinTime = entity.accountId;
        msgThreadBindUserEntity.relatedUserId = loginUserId;
        Logger2.info("SocialDBHelper", "startPersonProfileActivity MsgThreadBindUser threadId = " + entity.accountId + " userId = " + entity.accountId + " relatedUserId = " + msgThreadBindUserEntity.relatedUserId);
        ThreadMember msgThreadBindUserEntityQuery = database.getFriendApplyDao().queryMember(
                msgThreadBindUserEntity.threadId,
                msgThreadBindUserEntity.joinTime,
                msgThreadBindUserEntity.relatedUserId
        );
        if (msgThreadBindUserEntityQuery != null){
            Logger2.info("SocialDBHelper","saveUserInfoToDB msgThreadBindUserEntity != null");
        } else {
            long insertMsgThreadBindUSerResult =  database.getFriendApplyDao().insertMember(msgThreadBindUserEntity);
            Logger2.info("SocialDBHelper","saveUserInfoToDB insert user insertMsgThreadBindUSerResult = " + insertMsgThreadBindUSerResult);
        }
    }

    /**
     * Any exception from the insert is caught and printed, so callers never see a failure.
     * loginUserId is assigned before the insert, so it changes even when the insert fails.
     */
    public void saveUserLoginedTb(long userId) {
        try {
            loginUserId = userId;
            UserLoginedTb record = new UserLoginedTb();
            record.accountId = loginUserId;
            long insertResult = database.getConversationDao().insertLoginRecord(record);
            Logger2.info("SocialDBHelper","saveUserLoginedTb insertResult = " + insertResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFriend(final long friendId) {
        // The relation delete and the friend-state update with 1 are run inside one
        // runInTransaction call on this database.
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().deleteByUserIdAndRelatedUserId(friendId, loginUserId);
                SocialFriendManager.getInstance().updateFriendState(friendId, 1);
            }
        });
    }

    /**
     * Looks the profile up first: it inserts when none is stored, otherwise it updates and logs
     * the update result.
     */
    public void updateUserInfo(UserProfile entity) {
        UserProfile currentUser = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUser(Long.valueOf(entity.accountId));
        if (currentUser == null) {
            Logger2.debug("SocialDBHelper", "updateUserInfo currentUser == null");
            SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().insertUser(entity);
        } else {
            int result = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().updateUser(entity);
            Logger2.debug("SocialDBHelper", "updateUserInfo update result " + result);
        }

    }

    public UserProfile getUserInfo(Long userId) {
        return SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUser(userId);
    }
}

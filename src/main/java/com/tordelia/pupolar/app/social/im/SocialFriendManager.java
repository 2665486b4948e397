/*
 * Answers friendship and request questions about other users against the local social database,
 * mostly keyed by the account from the profile utility's current profile. Most checks are blocking
 * DAO reads meant for a worker thread. checkFriend and updateFriendState instead move onto the
 * disk I/O executor, and checkFriend posts its answer back through the main-thread executor to a
 * BooleanCallback. addFriend ties into SocialMessageManager and the stranger helper.
 * ensureStrangerInfo falls back from the local friend table to a server fetch and then to a
 * locally built profile. One lazily created instance holds the database and profile helpers.
 */
package com.tordelia.pupolar.app.social.im;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.util.ReceiptFactory;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.helper.StrangerSocialDBHelper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.StrangerRecord;
import com.tordelia.pupolar.social.entity.UserBlacklist;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SocialFriendManager {

    private SocialDatabase database;
    private ProfileUtil userManager;

    private static SocialFriendManager instance;
    /**
     * Both helpers come from AppContext.application, so it must be set before the first
     * getInstance call.
     */
    private SocialFriendManager(){
        database = SocialDatabaseHolder.getInstance(AppContext.application);
        userManager = ProfileUtil.getInstance(AppContext.application);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SocialFriendManager getInstance(){
        if (instance == null){
            instance = new SocialFriendManager();
        }
        return instance;
    }

    /**
     * 双方是否已互为好友
     * @return 结果
     */
    @WorkerThread
    public boolean isFriend(long threadId){
        // A friend-request row for this thread and the current account counts as friendship only
        // when its isAgreed flag is 1; no row, or any other flag value, gives false.
        long currentUserId = userManager.getCurrentProfile().getAccountId();
        FriendRequest applyRecord = database.getUserDao().queryFriendRequest(threadId, currentUserId);
        return applyRecord != null && applyRecord.isAgreed == 1;
    }

    /**
     * 当前是否有发来的申请好友消息
     * @return 结果
     */
    @WorkerThread
    public boolean hasFriendApply(long fromId){
        long currentUserId = userManager.getCurrentProfile().getAccountId();
        // The answer comes from the settings DAO's blacklist query with the flag 1, not from the
        // friend-request tables; any matching row gives true.
        UserBlacklist userBlacklist = database.getSettingsDao().queryBlacklist(fromId, currentUserId, 1);
        return userBlacklist != null;
    }


    /**
     * 在后台查询记录，并在主线程回调结果
     * @param userId 用户id
     */
    @MainThread
    public void checkFriend(long userId,final BooleanCallback callback) {
        // Runs the same blacklist query as hasFriendApply on the disk I/O executor, then hands the
        // row-exists answer to the callback via the main-thread executor, so the callback is never
        // invoked on the caller's stack.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long currentUserId = userManager.getCurrentProfile().getAccountId();
                UserBlacklist userBlacklist = database.getSettingsDao().queryBlacklist(userId, currentUserId, 1);
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (userBlacklist == null) {
                            callback.onResult(false);
                        } else {
                            callback.onResult(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * 已经发送的请求
     * @param userId 用户id
     * @return 结果
     */
    @WorkerThread
    public boolean hasSentRequest(long userId){
        // The message DAO query is filtered by type 0, with the given user passed as the sender
        // side and the current account as the second party; any row found gives true.
        int friendRequestType = 0;
        long userIdFrom = userId;
        StrangerRecord applyRecord = database.getMessageDao().queryFriendRequest(userIdFrom,
                userManager.getCurrentProfile().getAccountId(), friendRequestType);
        return applyRecord != null;
    }

    /**
     * 同意添加好友
     * @param userId 用户id
     */
    @WorkerThread
    public void addFriend(long userId){
        // Sets both trailing flags of the stored request between this user and the current account
        // to 1, then adds the "now friends" text as a message from that user and drops the user
        // from the stranger list. insertUserMessage only queues its write on the disk I/O
        // executor, so that message may be stored after removeStranger has returned.
        SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().updateFriendRequest(userId, userManager.getCurrentProfile().getAccountId(), 1 , 1);
        //发送  现在你们为好友
        SocialMessageManager.getInstance().insertUserMessage(AppContext.application.getString(R.string.be_friend_now) ,userId);
        StrangerSocialDBHelper.getInstance().removeStranger(userId);
    }


    /**
     * 更节用户选项
     * @param threadId 会话id
     * @param blackState 黑名单状态
     */
    public void updateFriendState(long threadId, int blackState){
        // A read-then-write upsert on the disk I/O executor: a new receipt row is inserted when no
        // state row exists for this thread and the current account, otherwise the existing row
        // gets the new state.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                UserBlacklist userBlacklist = database.getSettingsDao().queryFriendState(threadId, userManager.getCurrentProfile().getAccountId());
                if (userBlacklist == null){
                    database.getSettingsDao().insert(ReceiptFactory.createReceipt(threadId, blackState));
                }else {
                    database.getSettingsDao().updateFriendState(threadId, blackState, userManager.getCurrentProfile().getAccountId());
                }
            }
        });
    }


    /**
     * 是否系统助手用户
     * @param internalId userId in IM server
     * @return 结果
     */
    public boolean isSystemUser(String internalId){
        // Compares as strings, so only the exact text of 999999 matches, the id
        // insertOfficialAssistantMsg gives the assistant's chat item; null gives false.
        if (Objects.equals(internalId, String.valueOf(999999))){
            return true;
        }
        return false;
    }


    @WorkerThread
    public void ensureStrangerInfo(long userId, String strangerNickName) {
        // Looks the user up in the local friend table first and asks the server only when no row
        // exists.
        UserProfile friend = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUser(userId);
        if (friend == null) {
            List<Long> list = new ArrayList<>();
            list.add(userId);
            // Only the first profile in the server reply is used; a null or empty reply leaves
            // friend null.
            List<UserProfile> strangers = ServerResultParser.parseSocialUserList(ServerRequest.requestFriendsBatch(list));
            if (strangers != null && strangers.size() > 0) {
                friend = strangers.get(0);
            }
        }
        if (friend == null) {
            // As a last resort a profile is built locally from the id and the given nickname, so a
            // profile is always saved.
            friend = ChatItemFactory.createChatItem(userId, strangerNickName);
        }
        SocialDBHelper.getInstance().saveUserInfoToDB(friend, false);
    }

    /**
     * Splits the ids into batches of at most 200 per DAO query and concatenates the results in
     * batch order. For 450 ids, the batch is flushed on reaching 200 just before the ids at index
     * 200 and 400 are added, and the last 50 go in one final query after the loop. A null or empty
     * list returns an empty list without any query.
     */
    public List<UserProfile> queryUsers(List<Long> userList){
        List<UserProfile> resultList = new ArrayList<>();
        if(userList == null) return resultList;
        List<Long> subTypeList = new ArrayList<>();
        for (int index = 0; index < userList.size(); index++){
            if (subTypeList.size() >= 200){
                resultList.addAll(SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUsers(subTypeList));
                subTypeList.clear();
            }
            subTypeList.add(userList.get(index));
        }
        if (subTypeList.size() > 0){
            resultList.addAll(SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUsers(subTypeList));
        }
        return resultList;
    }

    /**
     * Numeric counterpart of isSystemUser for callers that already hold the id as a long.
     */
    public boolean isSystemUserId(long userId){
        if (userId == 999999L){
            return true;
        }
        return false;
    }
}

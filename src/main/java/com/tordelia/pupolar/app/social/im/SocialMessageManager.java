/*
 * Reads and writes chat messages and conversation rows in the local social database, mainly
 * through the stranger DAO, for the account from the profile utility's current profile. Most
 * public methods return at once and do their work on the disk I/O executor. They use the network
 * executor instead where a user profile may be fetched from the server. Exceptions inside that
 * work are caught and printed, so callers get no failure signal. Inserts that show a message
 * usually save a sender profile through SocialDBHelper first, then insert a row built by
 * SocialMessageFactory. The batch queries split thread ids into groups of 200 per DAO call.
 */
package com.tordelia.pupolar.app.social.im;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.util.AckFactory;
import com.tordelia.pupolar.app.social.util.SocialMessageFactory;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.StrangerRecord;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class SocialMessageManager {

    /**
     * Set once in the constructor from AppContext.application; every later call reuses this
     * database handle.
     */
    private SocialDatabase database;
    private ProfileUtil userManager;

    private static SocialMessageManager instance;
    private SocialMessageManager(){
        database = SocialDatabaseHolder.getInstance(AppContext.application);
        userManager = ProfileUtil.getInstance(AppContext.application);
    }

    public synchronized static SocialMessageManager getInstance(){
        if (instance == null){
            instance = new SocialMessageManager();
        }
        return instance;
    }

    /**
     * 删除单条聊天记录
     * @param msgId 消息id
     */
    public void deleteMessage(final String msgId){
        // Deletion runs on the disk I/O executor and is scoped to the current account. The DAO's
        // row count is only logged, so an unknown id passes silently.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final long currentUserId = userManager.getCurrentProfile().getAccountId();
                    int result = database.getStrangerDao().deleteMessageById(msgId, currentUserId);
                    Logger2.debug("IMUSerManager", "msgId = " + msgId + " mCurrentUserId = " + currentUserId + " result = " + result);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除某个会话下 陌生人、应用消息
     * @param threadId 会话id
     */
    public void deleteConversation(final long threadId){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The three deletes, each keyed by the thread and the current account, run inside
                // one database transaction on the disk I/O executor.
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long currentUserId = userManager.getCurrentProfile().getAccountId();
                            database.getBlackOutUserDao().deleteByThreadId(threadId,currentUserId);
                            database.getStrangerDao().deleteByThreadId(threadId,currentUserId);
                            database.getFriendApplyDao().deleteByThreadId(threadId,currentUserId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除某个会话下 陌生人、应用消息以及好友关系
     * @param threadId 会话id
     */
    public void deleteConversationAndRecord(final long threadId, final long accountId){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long currentUserId = userManager.getCurrentProfile().getAccountId();
                            database.getBlackOutUserDao().deleteByThreadId(threadId,currentUserId);
                            database.getStrangerDao().deleteByThreadId(threadId,currentUserId);
                            database.getFriendApplyDao().deleteByThreadId(threadId,currentUserId);
                            // Beyond what deleteConversation clears, this also removes the stored
                            // profile for accountId. That delete is keyed by the account alone,
                            // not by the current account.
                            database.getFriendDao().deleteByUserId(accountId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 新增陌生人提示消息
     * @param accountId 用户id
     * @param gameId 游戏id
     */
    public void insertStrangerTip(final String accountId, final String gameId){
        // Uses the network executor because a missing profile is fetched from the server. The tip
        // is written only for a user absent from the local friend table; a user already stored
        // just gets an info log.
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the id parsed from accountId, not the current account's id. A
                    // non-numeric string throws and ends in the catch below.
                    long currentUserId = Long.valueOf(accountId);
                    //if DB is not have user info ,request user info.
                    UserProfile chatItem = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().queryUser(currentUserId);
                    if (chatItem == null){
                        List<Long> list = new ArrayList<>();
                        list.add(currentUserId);
                        List<UserProfile> userList = ServerResultParser.parseSocialUserList(ServerRequest.requestFriendsBatch(list));
                        // An empty or null server reply, or an unknown game, ends the task before
                        // anything is written.
                        if (userList == null || userList.size() == 0){
                            Logger2.debug("IMUSerManager", "insertStrangerTipMsg parseIMUSerList empty.");
                            return;
                        }
                        GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
                        if (game == null){
                            Logger2.debug("IMUSerManager", "insertStrangerTipMsg game == null ");
                            return;
                        }
                        // The tip text fills the format string with the fetched nickname and the
                        // game name. The profile is saved before the message is inserted, and then
                        // an ack record for the same user goes into the message DAO.
                        SocialMessage socialMessage = SocialMessageFactory.createTypedMessage(String.format(AppContext.application.getString(R.string.meet_in_some_game), userList.get(0).nickName, game.getName()), currentUserId);
                        SocialDBHelper.getInstance().saveUserInfoToDB(userList.get(0), false);
                        SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().insert(socialMessage);

                        StrangerRecord socialMsgItem2 = AckFactory.createAck(currentUserId);
                        SocialDatabaseHolder.getInstance(AppContext.application).getMessageDao().insert(socialMsgItem2);
                    }else {
                        Logger2.info("IMUSerManager", "insertStrangerTipMsg user is in db account id = " + currentUserId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 系统助手消息
     * @param title 标题
     * @param content 内容
     */
    public void insertOfficialAssistantMsg(@NonNull String title, @NonNull String content, @NonNull String extra){
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The assistant is always stored under id 999999, the value isSystemUser and
                    // isSystemUserId test for, with a name formatted from the app name. Its
                    // profile is saved before the card message is inserted.
                    UserProfile chatItem = ChatItemFactory.createChatItem(999999L,
                            String.format(AppContext.application.getString(R.string.officail_assistant), AppContext.application.getString(R.string.app_name)));
                    SocialMessage stranger = SocialMessageFactory.createCardMessage(title, content, extra, chatItem.accountId);
                    SocialDBHelper.getInstance().saveUserInfoToDB(chatItem, false);
                    SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().insert(stranger);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * notify battle game invitation
     * @param friendId user id
     * @param gameId game id
     */
    public void notifyBattleInvited(String friendId, String gameId){
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> list = new ArrayList<>();
                    list.add(Long.valueOf(friendId));
                    // Fetches the inviter's profile from the server and refreshes the local copy
                    // before the invite text is added. An empty reply means no message and no
                    // event.
                    List<UserProfile> userList = ServerResultParser.parseSocialUserList(ServerRequest.requestFriendsBatch(list));
                    Logger2.debug("IMUSerManager", "refrshUserInfos userList size = " + userList.size());
                    if (userList.size() > 0) {
                        SocialDBHelper.getInstance().updateUserInfo(userList.get(0));
                        // An unknown game id stops the task after the profile update but before
                        // the message and the event report.
                        GameInfo2 game = GameDao.getGame(AppContext.application, gameId);
                        if (game == null){
                            Logger2.debug("IMUSerManager", "onBattleInvited game == null ");
                            return;
                        }
                        // insertUserMessage queues its own write on the disk I/O executor, so the
                        // event may be reported before the message row exists.
                        SocialMessageManager.getInstance().insertUserMessage(String.format(AppContext.application.getString(R.string.change_u_a_game), game.getName()), Long.valueOf(friendId));
                        EventReporter.reportReceiveGameInvite(game.getName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户发来消息
     * @param content 内容
     * @param accountId 发送人id
     */
    public void insertUserMessage(String content, long accountId){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sender's profile is built from the id alone and saved before the message
                    // row is inserted, both on the disk I/O executor.
                    SocialMessage socialMessage = SocialMessageFactory.createRemoteMessage(content, accountId);
                    UserProfile chatItem = ChatItemFactory.createChatItem(accountId);
                    SocialDBHelper.getInstance().saveUserInfoToDB(chatItem, false);
                    database.getStrangerDao().insert(socialMessage);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 阅后即焚消息
     * @param fromUserId from user id
     * @param threadId message group id
     */
    @WorkerThread
    public void insertOneTimeMessage(long fromUserId, long threadId){
        // Runs on the caller's thread. It acts only when the DAO returns a message for this sender
        // and the current account.
        try {
            final long currentUserId = userManager.getCurrentProfile().getAccountId();
            SocialMessage socialMessage = database.getStrangerDao().queryMessage(fromUserId, currentUserId);
            if (socialMessage == null){
                return;
            }
            Logger2.debug("IMUSerManager", "insertOneTimeMsg socialMessage = " + socialMessage.toString());
            // createTime is subtracted from System.currentTimeMillis, so it is read as epoch
            // milliseconds. The limit is 30 * 60 * 1000 = 1,800,000 ms. A message created 40
            // minutes ago gives 2,400,000, and an empty message is inserted for the sender. One
            // exactly 30 minutes old gets none, since the test is strict.
            long divider = System.currentTimeMillis() - socialMessage.createTime;
            Logger2.debug("IMUSerManager", "insertOneTimeMsg divider = " + divider);
            if (divider > 30 * 60 * 1000){
                SocialMessage emptyMessage = SocialMessageFactory.createEmptyMessage(fromUserId);
                database.getStrangerDao().insert(emptyMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 以用户身份发送消息
     * @param content 内容
     * @param toUserId 接收人id
     */
    public void sendMessageAsUser(String content, long toUserId){
        // The try only guards reading the current account; the insert itself can fail only later
        // on the disk I/O executor inside insertMessage.
        try {
            final long currentAccount = userManager.getCurrentProfile().getAccountId();
            // The row records toUserId as sender and the current account as receiver, filed under
            // the thread of toUserId with type 1. This is the reverse of sendMessageToUser's from
            // and to.
            insertMessage(content, toUserId, currentAccount, toUserId, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 以我的身份向用户发送消息
     * @param content 内容
     * @param accountId 用户id
     */
    public void sendMessageToUser(String content, long accountId){
        try {
            // The row is stored with from = current account, to = accountId, thread = accountId.
            final long currentUserId = userManager.getCurrentProfile().getAccountId();
            insertMessage(content,currentUserId,accountId,accountId, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and inserts the row on the disk I/O executor, so callers return before the write and
     * never see an error from it.
     */
    private void insertMessage(String content, long fromUserId, long toUserId, long threadId, int messageType){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SocialMessage socialMessage = SocialMessageFactory.createMessage(content, threadId, fromUserId, toUserId, messageType);
                    database.getStrangerDao().insert(socialMessage);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 根据查询条件分批查询消息
     * @param threadIds 消息会话id集合
     * @return 结果
     */
    public List<SocialMessage> queryMessages(List<Long> threadIds, long currentUserId){
        // Same 200-per-query batching as SocialFriendManager.queryUsers: 201 thread ids give one
        // query of 200 and a final query of 1. If a batch throws, the results of the earlier
        // batches are still returned.
        List<SocialMessage> resultList = new ArrayList<>();
        if(threadIds == null) return resultList;
        try {
            List<Long> subTypeList = new ArrayList<>();
            for (int index = 0; index < threadIds.size(); index++){
                if (subTypeList.size() >= 200){
                    resultList.addAll(database.getStrangerDao().queryMessages(subTypeList, currentUserId));
                    subTypeList.clear();
                }
                subTypeList.add(threadIds.get(index));
            }
            if (subTypeList.size() > 0){
                resultList.addAll(database.getStrangerDao().queryMessages(subTypeList, currentUserId));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 根据查询条件分批查询消息，同时根据消息类型
     * @param threadIds 消息会话id集合
     * @return 结果
     */
    public List<SocialMessage> queryMessagesByType(List<Long> threadIds, long accountId, int msgType){
        // Batches like queryMessages, passing accountId and msgType unchanged to every DAO call. A
        // null list returns an empty list, and an exception returns whatever the earlier batches
        // found.
        List<SocialMessage> resultList = new ArrayList<>();
        if(threadIds == null) return resultList;
        try {
            List<Long> subTypeList = new ArrayList<>();
            for (int index = 0; index < threadIds.size(); index++){
                if (subTypeList.size() >= 200){
                    resultList.addAll(database.getStrangerDao().queryMessagesByType(subTypeList, accountId, msgType));
                    subTypeList.clear();
                }
                subTypeList.add(threadIds.get(index));
            }
            if (subTypeList.size() > 0){
                resultList.addAll(database.getStrangerDao().queryMessagesByType(subTypeList, accountId, msgType));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultList;
    }
}

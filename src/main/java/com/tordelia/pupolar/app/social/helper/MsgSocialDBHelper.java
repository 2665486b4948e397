/*
 * Builds rows of a message list for the current account from several stores. getMessageList keeps
 * only thread members whose thread has a message-list entry and creates one bean per distinct
 * joinTime. It then fills names and icons from SocialFriendManager.queryUsers, preview text and
 * time from SocialMessageManager.queryMessages, and a count from queryMessagesByType. Finally it
 * drops beans with no preview text and sorts the rest. getStrangerMsgBean builds one summary row
 * from the first stranger record, and getAllStrangerMsgBean builds rows from a given stranger
 * list. Both list methods sort with MsgListBean's natural ordering.
 */
package com.tordelia.pupolar.app.social.helper;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.c.DateTimeUtils;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.social.msg.OfficialGraphicWrapper;
import com.tordelia.pupolar.app.social.msg.OfficialTxtWrapper;
import com.tordelia.pupolar.app.social.msg.SideBarMsgWrapper;
import com.tordelia.pupolar.app.social.msg.VictoryMsgWrapper;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.MessageList;
import com.tordelia.pupolar.social.entity.SocialMessage;
import com.tordelia.pupolar.social.entity.StrangerRecord;
import com.tordelia.pupolar.social.entity.ThreadMember;
import com.tordelia.pupolar.social.entity.UserProfile;
import com.gamelib.core.base.common.lang.util.StringUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MsgSocialDBHelper {

    /**
     * Created lazily; getInstance is synchronized so only one helper is built.
     */
    private static MsgSocialDBHelper instance;
    private ProfileUtil userManager;
    private SocialDatabase database;

    private MsgSocialDBHelper() {
        userManager = ProfileUtil.getInstance(AppContext.application);
        database = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    public static synchronized MsgSocialDBHelper getInstance() {
        if (instance == null) {
            instance = new MsgSocialDBHelper();
        }
        return instance;
    }

    /**
     * Every join between lists is a nested linear scan, so cost grows with threads times members
     * and messages times beans.
     */
    public List<MsgListBean> getMessageList(List<MessageList> messageLists){
        long time = System.currentTimeMillis();
        Logger2.info("MsgSocialDBHelper", "getMessageList: start " + time);
        // This account id filters both the member query and the message queries below.
        final long userId = userManager.getCurrentProfile().getAccountId();
        List<MsgListBean> resultList = new ArrayList<>();
        // 找到所有的有消息的人
        List<Long> hasMsgThreadIds = new ArrayList<>();
        // Collects distinct thread ids in first-seen order; for example, entries with threads 5,
        // 7, 5 give [5, 7].
        for (MessageList msgList : messageLists) {
            if (hasMsgThreadIds.contains(msgList.msgThreadId)) {
                continue;
            }
            hasMsgThreadIds.add(msgList.msgThreadId);
        }

        // 找到所有与我相关的会话成员
        List<ThreadMember> allMyFriends = new ArrayList<>();
        // Only members whose thread appears in the message-list entries are kept.
        for (ThreadMember member : database.getFriendApplyDao().queryMembers(userId)) {
            if (hasMsgThreadIds.contains(member.threadId)) {
                allMyFriends.add(member);
            }
        }

        // allMyFriends is always a fresh list here, so this returns an empty list only when no
        // member matched.
        if (allMyFriends == null || allMyFriends.size() <= 0) {
            return resultList;
        }

        // 找到所有的用户
        List<Long> userIds = new ArrayList<>();
        for (ThreadMember bind : allMyFriends) {
            // joinTime serves as the user key; a value already collected, or one for which
            // hasSentRequest is true, gets no bean.
            if (userIds.contains(bind.joinTime) || SocialFriendManager.getInstance().hasSentRequest(bind.joinTime)) {
                continue;
            }
            // The id is recorded before the self-thread check, so it is still passed to queryUsers
            // even when no bean is created for it.
            userIds.add(bind.joinTime);

            // A thread whose id equals the current account id gets no bean.
            if (bind.threadId == userId) {
                continue;
            }
            MsgListBean msgListBean = new MsgListBean(9);

            msgListBean.setUserId(bind.joinTime);
            msgListBean.setThreadId(bind.threadId);

            resultList.add(msgListBean);
        }

        // Profiles match beans by account id; a bean with no matching profile keeps its name and
        // icon unset.
        for (UserProfile entity : SocialFriendManager.getInstance().queryUsers(userIds)) {
            for (MsgListBean msgListBean : resultList) {
                if (entity.accountId == msgListBean.getUserId()) {
                    msgListBean.setName(entity.nickName);
                    msgListBean.setHeaderIcon(entity.headImgUrl);
                }
            }
        }

        // Messages are applied in the order queryMessages returns them. The time comes from the
        // last message of the thread, and the preview from the last message whose type sets one.
        for (SocialMessage msg : SocialMessageManager.getInstance().queryMessages(hasMsgThreadIds, userId)) {
            for (MsgListBean msgListBean : resultList) {
                if (msg.msgThreadId != msgListBean.getThreadId()) {
                    continue;
                }
                int msgType = msg.msgType;
                // Types not listed fall to default and leave the preview as an earlier message set
                // it, or unset.
                switch (msgType) {
                    case 1:
                    case 6:
                    case 7:
                        msgListBean.setMessage(msg.msgTxtContent);
                        break;
                    case 2:
                        msgListBean.setMessage(AppContext.application.getString(R.string.u_get_a_img_message));
                        break;
                    case 8:
                    case 9:
                    case 11:
                        // For these types the preview is a field read from the JSON content. An
                        // empty result falls back to the generic official_msg string.
                        String officialMsg = "";
                        if (msgType == 9) {
                            officialMsg = OfficialGraphicWrapper.getJsonString(msg.msgTxtContent, "title");
                        } else if (msgType == 8) {
                            officialMsg = OfficialTxtWrapper.getJsonString(msg.msgTxtContent, "title");
                        } else if (msgType == 11) {
                            // The continuousVictoryNum field is substituted into the format
                            // string.
                            officialMsg = String.format(AppContext.application.getString(R.string.congratulations_continue_victory_tip), VictoryMsgWrapper.getJsonString(msg.msgTxtContent, "continuousVictoryNum"));
                        }

                        if (StringUtil2.isEmpty(officialMsg)) {
                            msgListBean.setMessage(AppContext.application.getString(R.string.official_msg));
                        } else {
                            msgListBean.setMessage(officialMsg);
                        }
                        break;
                    case 5:
                        msgListBean.setMessage(AppContext.application.getString(R.string.voice_msg));
                        break;
                    case 10:
                        msgListBean.setMessage(AppContext.application.getString(R.string.not_support_msg_type_tip));
                        break;
                    case 12:
                        msgListBean.setMessage(SideBarMsgWrapper.getShortCutWordById(SideBarMsgWrapper.parseTypeId(msg.msgTxtContent)));
                        break;
                    default:
                        break;
                }
                // The displayed time is relative to now, and the raw createTime is kept alongside
                // it.
                msgListBean.setTime(DateTimeUtils.formatTimestamp(AppContext.application, System.currentTimeMillis(),msg.createTime, false));
                msgListBean.setMsgTime(msg.createTime);
            }
        }

        //获取消息列表中的消息数量
        List<SocialMessage> queryCount = SocialMessageManager.getInstance().queryMessagesByType(hasMsgThreadIds, userId, 0);

        // Each bean's count is the number of type-0 messages in its thread, stored as text; for
        // example, three matches give "3" and none gives "0".
        for (MsgListBean msgListBean : resultList) {
            int count = 0;
            for (SocialMessage socialMessage : queryCount) {
                if (msgListBean.getThreadId() == socialMessage.msgThreadId) {
                    count++;
                }
            }
            msgListBean.setCount(String.valueOf(count));
        }

        // Beans that never got a preview are removed: those with no message, or only messages of
        // unlisted types.
        Iterator<MsgListBean> iterator = resultList.iterator();
        while (iterator.hasNext()) {
            if (StringUtil2.isEmpty(iterator.next().getMessage())) {
                iterator.remove();
            }
        }

        Logger2.info("MsgSocialDBHelper", "getMessageList: end " + (System.currentTimeMillis() - time));
        // Ordering comes from MsgListBean's compareTo.
        Collections.sort(resultList);
        return resultList;
    }

    /**
     * Returns null when the account has no stranger records or the first record has no messages;
     * only that first record and its first message are used.
     */
    public MsgListBean getStrangerMsgBean() {
        long s = userManager.getCurrentProfile().getAccountId();
        List<StrangerRecord> strangerRecords = database.getMessageDao().queryStrangers(s, 0);
        if (strangerRecords == null || strangerRecords.size() == 0) {
            Logger2.info("MsgSocialDBHelper", "getStrangerMsgBean strangerList is empty.");
            return null;
        }
        StrangerRecord firstStranger = strangerRecords.get(0);
        List<SocialMessage> socialMessages = database.getStrangerDao().queryMessages(firstStranger.threadId, s, 7);
        if (socialMessages == null || socialMessages.size() == 0) {
            Logger2.info("MsgSocialDBHelper", "getStrangerMsgBean socialMessageList is empty.");
            return null;
        }
        SocialMessage msg = socialMessages.get(0);
        // Only the name and preview are set; user id, thread id and time stay unset.
        MsgListBean msgListBean = new MsgListBean(12);
        msgListBean.setName(AppContext.application.getString(R.string.meet_stranger));
        msgListBean.setMessage(msg.msgTxtContent);
        return msgListBean;
    }

    /**
     * Null or empty input returns null, unlike getMessageList, which returns an empty list.
     */
    public List<MsgListBean> getAllStrangerMsgBean(List<StrangerRecord> strangers) {
        if (strangers == null || strangers.size() == 0) {
            Logger2.info("MsgSocialDBHelper", "getAllStrangerMsgBean strangers is empty.");
            return null;
        }

        List<Long> threadIds = new ArrayList<>();
        for (StrangerRecord strangerRecord : strangers) {
            // Stranger thread ids are passed to queryUsers as user ids, and each bean uses the
            // account id as both thread and user id. A message therefore attaches only when its
            // thread id equals the stranger's account id.
            threadIds.add(strangerRecord.threadId);
        }
        List<MsgListBean> threadList = new ArrayList<>();
        List<MsgListBean> msgListBeans = new ArrayList<>();
        List<UserProfile> strangerList = SocialFriendManager.getInstance().queryUsers(threadIds);
        for (UserProfile entity : strangerList) {
            MsgListBean msgListBean = new MsgListBean(9);
            msgListBean.setName(entity.nickName);
            msgListBean.setHeaderIcon(entity.headImgUrl);
            msgListBean.setThreadId(entity.accountId);
            msgListBean.setUserId(entity.accountId);
            msgListBeans.add(msgListBean);
        }

        long userId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
        List<SocialMessage> socialMessages = SocialMessageManager.getInstance().queryMessages(threadIds, userId);
        // A bean is added to threadList once per matching message, so a stranger with three
        // messages yields three entries and one with none yields none.
        for (SocialMessage msg : socialMessages) {
            for (MsgListBean msgListBean : msgListBeans) {
                if (msg.msgThreadId != msgListBean.getThreadId()) {
                    continue;
                }
                int msgType = msg.msgType;
                // Fewer types are handled than in getMessageList; types 8 to 11 fall to default
                // here and leave the preview unchanged.
                switch (msgType) {
                    case 1:
                    case 6:
                    case 7:
                        msgListBean.setMessage(msg.msgTxtContent);
                        break;
                    case 2:
                        msgListBean.setMessage(AppContext.application.getString(R.string.u_get_a_img_message));
                        break;
                    case 5:
                        msgListBean.setMessage(AppContext.application.getString(R.string.voice_msg));
                        break;
                    case 12:
                        msgListBean.setMessage(SideBarMsgWrapper.getShortCutWordById(SideBarMsgWrapper.parseTypeId(msg.msgTxtContent)));
                        break;
                    default:
                        break;
                }
                msgListBean.setTime(DateTimeUtils.formatTimestamp(AppContext.application, System.currentTimeMillis(),msg.createTime, false));
                msgListBean.setMsgTime(msg.createTime);
                threadList.add(msgListBean);
            }
        }

        // Ordering comes from MsgListBean's compareTo.
        Collections.sort(threadList);
        return threadList;
    }
}

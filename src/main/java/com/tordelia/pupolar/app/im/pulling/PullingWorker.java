/*
 * Keeps IM and social data synced from the server on a five-minute cycle. startWork posts
 * MSG_START_POLL to a main-looper handler, and each poll schedules the next one before doing
 * anything else. When a profile with a nonzero account id exists, the poll runs one task on the
 * network executor. That task pulls offline messages, refreshes profiles lacking data, then
 * fetches friend applications and friends, plus the blacklist on the first run only. A local
 * receiver, registered by startWork, restarts the cycle on account change or login. stopWork
 * cancels pending polls and unregisters the receiver.
 */
package com.tordelia.pupolar.app.im.pulling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.IMMessage;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.IMSender;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.helper.FriendSocialDBHelper;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.msg.BlackListBean;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PullingWorker {

    private static final String TAG = "PullingWorker";

    /**
     * 1000 * 60 * 5 = 300000 ms between polls.
     */
    private static final int DELAY_MILLIS = 1000 * 60 * 5; // 5 min
    private static final int MSG_START_POLL = 10001;

    private static PullingWorker mPullingWorker;

    /**
     * Set on the network thread after the first blacklist pull; nothing in this class clears it,
     * so later runs skip the blacklist, even after an account change.
     */
    private boolean isWorkedOnce = false;

    /**
     * Bound to the main looper, so only scheduling happens on the main thread; pullingRequest
     * moves the network calls to an executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_POLL) {
                pullingRequest();
            }
            super.handleMessage(msg);
        }
    };

    // 拉离线消息
    private Runnable offlineRuannable = new Runnable() {
        @Override
        public void run() {
            List<IMMessage> imMessageList = ServerResultParser.parseImList(ServerRequest.fetchSettings());
            Logger2.debug(TAG, "offlineRuannable imMessageList =  size : " + imMessageList.size() + " content : " + imMessageList.toString());
            for (int i = 0; i < imMessageList.size(); i++) {
                IMMessage imMessage = imMessageList.get(i);
                // Only IMMessageImpl entries are handed to the IMSender with the true flag; other
                // IMMessage types are skipped.
                if (imMessage instanceof IMMessageImpl) {
                    mImMessageDBHelper.sendImage((IMMessageImpl) imMessage, true);
                }
            }
        }
    };

    //批量刷用户信息
    private Runnable refrshUserInfos = new Runnable() {
        @Override
        public void run() {

            // 1. 从数据库中取出全部的用户信息
            List<UserProfile> userProfileList = SocialDatabaseHolder.getInstance(AppContext.application).getFriendDao().findUsersWithoutProfile();
            List<Long> idList = new ArrayList<Long>();
            for (UserProfile socialUser : userProfileList) {
                idList.add(socialUser.accountId);
            }
            // With no profile-less users, no batch request is sent at all.
            if (idList.size() == 0) {
                return;
            }

            // 2. 调用批量刷用户信息接口
            List<UserProfile> userList = ServerResultParser.parseSocialUserList(ServerRequest.requestFriendsBatch(idList));
            Logger2.debug(TAG, "refrshUserInfos userList size = " + userList.size() + " " + userList.toString());
            // An empty server reply leaves the database untouched.
            if (userList.size() == 0) {
                return;
            }

            // 3. 存入数据库
            for (UserProfile socialUser : userList) {
                SocialDBHelper.getInstance().updateUserInfo(socialUser);
            }
        }
    };

    private Runnable friendsApplyListRunnable = new Runnable() {
        @Override
        public void run() {
            List applyUserList = ServerResultParser.parseApplyUserList(ServerRequest.getFriendApplyList());
            Logger2.debug(TAG, "friendsApplyListRunnable friendsApplyList size = " + applyUserList.size() + " content = " + applyUserList.toString());
            // The parsed list is passed through as a raw List.
            FriendSocialDBHelper.getInstance().applyFriends(applyUserList);
        }
    };

    private Runnable friendsListRunnable = new Runnable() {
        @Override
        public void run() {
            List<UserProfile> userProfileList = ServerResultParser.parseApplyList(ServerRequest.getFriendApplyCount());
            Logger2.debug(TAG, "friendsListRunnable friendList = " + userProfileList.size() + " " + userProfileList.toString());
            FriendSocialDBHelper.getInstance().insertFriends(userProfileList);
        }
    };

    private Runnable blackListRequestRunnable = new Runnable() {
        @Override
        public void run() {
            List<BlackListBean> list = ServerResultParser.parseBlackList(ServerRequest.getFriendList());
            Logger2.info(TAG, "blackListBeans size = " + list.size());
            for (BlackListBean bean : list) {
                // Builds a minimal UserProfile from the entry's account id, avatar and nickname,
                // with fixed filler values for the other fields, so blacklisted users have a
                // stored record.
                UserProfile friendChatItem = ChatItemFactory.createChatItem(
                        bean.getAccountId(),
                        0,
                        -1,
                        0,
                        "",
                        bean.getHeaderImg(),
                        bean.getNickName(),
                        ""
                );
                SocialDBHelper.getInstance().saveUserInfoToDB(friendChatItem, false);
                SocialFriendManager.getInstance().updateFriendState(bean.getAccountId(), 1);// 1为黑名单好友
            }
        }
    };

    private ProfileUtil mProfileUtil;
    private IMSender mImMessageDBHelper;

    private LocalBroadcastManager mLocalBroadcastManager;
    private AccountChangedReceive mAccountChangedReceive;

    /**
     * Captures its helpers from AppContext.application, so that must be set before the first
     * getInstance call.
     */
    private PullingWorker() {
        mProfileUtil = ProfileUtil.getInstance(AppContext.application);
        mImMessageDBHelper = IMSender.getInstance();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(AppContext.application);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public synchronized static PullingWorker getInstance() {
        if (mPullingWorker == null) {
            mPullingWorker = new PullingWorker();
        }
        return mPullingWorker;
    }

    public void startWork() {
        Logger2.info(TAG, "startWork .....");
        mHandler.sendEmptyMessage(MSG_START_POLL);  // 首次启动跑一次
        registerAccountChangedReceiver();
    }

    private void pullingRequest() {
        Logger2.info(TAG, "pollingRequest .....");
        // Rescheduled before the login check, so polling keeps running while logged out. Example:
        // logged out at 0 min, next check at 5 min, and data is pulled at the first poll after a
        // profile appears.
        mHandler.sendEmptyMessageDelayed(MSG_START_POLL, DELAY_MILLIS);
        if (mProfileUtil.getCurrentProfile() == null || mProfileUtil.getCurrentProfile().getAccountId() == 0) {
            Logger2.info(TAG, "pollingRequest ..... not logined..... ");
            return;
        }

        // 1.拉离线消息
        // 2.批量刷新用户信息
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.info(TAG, "run start ........");
                offlineRuannable.run();
                refrshUserInfos.run();
                friendsApplyListRunnable.run();
                friendsListRunnable.run();
                if (!isWorkedOnce) {
                    blackListRequestRunnable.run();
                    isWorkedOnce = true;
                }
                Logger2.info(TAG, "run end ........");
            }
        });
    }

    public void stopWork() {
        Logger2.info(TAG, "stopWork onDestroy ...");
        if (mHandler != null) {
            // Dropping every pending message ends the poll loop; a network task already submitted
            // still runs to completion.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mAccountChangedReceive != null) {
            mLocalBroadcastManager.unregisterReceiver(mAccountChangedReceive);
            mAccountChangedReceive = null;
        }
    }

    private void registerAccountChangedReceiver() {
        // Guards against double registration, since startWork is called again from the receiver on
        // every account broadcast.
        if (mAccountChangedReceive != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACCOUNT_CHANGED_ACTION");
        filter.addAction("BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION");
        mAccountChangedReceive = new AccountChangedReceive();
        mLocalBroadcastManager.registerReceiver(mAccountChangedReceive , filter);
    }

    private class AccountChangedReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Objects.equals(action, "BROADCAST_ACCOUNT_CHANGED_ACTION") || Objects.equals(action, "BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION")) {
                Logger2.info(TAG, "AccountChangedReceive currentAccountId = " + AccountManager.getInstance().getAccountId());

                if (mHandler != null) {
                    // Removing the pending poll first keeps the immediate poll from startWork from
                    // starting a second, parallel cycle.
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (context != null) {
                    // This goes out through the context's global broadcast, not the
                    // LocalBroadcastManager.
                    context.sendBroadcast(new Intent("com.refresh.my.game.receiver"));
                }

                // The registration guard returns early here because the receiver is still
                // registered.
                startWork();

                if (Objects.equals(action, "BROADCAST_ACCOUNT_CHANGED_ACTION")) {
                    Logger2.info(TAG, "AccountChangedReceive account changed action ");
                    // Only an account change restarts the socket service; a login success just
                    // restarts polling.
                    SocketServiceHelper.stop(context);
                    SocketServiceHelper.start(context);
                }
            }
        }
    }
}

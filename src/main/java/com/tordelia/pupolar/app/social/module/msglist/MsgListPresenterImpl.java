/*
 * Builds the conversation list for MsgListView from two LiveData sources and an account-change
 * broadcast. start() registers the local receiver, and registerListeners attaches observers to the
 * message-list and unread-list view models. A change from either observer runs the same database
 * query on the disk IO executor, which puts the stranger entry first and posts the result to a
 * main-thread Handler. The Handler calls showMsgList for a non-empty list or showEmptyView
 * otherwise, and ignores everything once onDestroy has set destroyed.
 */
package com.tordelia.pupolar.app.social.module.msglist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.MsgListBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.helper.MsgSocialDBHelper;
import com.tordelia.pupolar.app.social.viewmodel.MessageListViewModel;
import com.tordelia.pupolar.app.social.viewmodel.UnReadedMessagedViewModel;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.MessageList;
import com.tordelia.pupolar.social.entity.SocialMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MsgListPresenterImpl implements MsgListContract.MsgListPresenter {
    private Context context;
    private MsgListContract.MsgListView view;
    // UI List
    private List<BaseCardBean> cardList;
    /**
     * Latest thread list from the message LiveData. messageObserver writes it on the main thread
     * and queryRunnable reads it on the disk IO thread.
     */
    private List<MessageList> messageThreads;
    // 用户信息
    private ProfileUtil accountManager;
    /**
     * Replaced by the list carried in a 10003 message and starts empty after start().
     */
    private List<FriendRequest> strangerList;
    // viewModel
    private MessageListViewModel messageListViewModel;
    private LiveData<List<MessageList>> messageLiveData;
    private UnReadedMessagedViewModel unreadViewModel;
    private LiveData<List<SocialMessage>> unreadLiveData;
    // 监听
    private AccountChangedReceiver accountReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Set in onDestroy and checked first in handleMessage, so a query that finishes after
     * destruction no longer reaches the view.
     */
    private boolean destroyed;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    // Empties the previously delivered list, which the view was also handed,
                    // before switching to the new one.
                    if(cardList != null){
                        cardList.clear();
                    }
                    if(msg.obj instanceof List) {
                        List<BaseCardBean> cardList = (List<BaseCardBean>) msg.obj;
                        MsgListPresenterImpl.this.cardList = cardList;
                        view.showMsgList(cardList);
                    }
                    break;
                case 10002:
                    view.showEmptyView();
                    break;
                // Passes the size of the pending friend request list in msg.obj to the view, so
                // msg.obj must be a non-null List here.
                case 10003: {
                    List<FriendRequest> pendingList = (List<FriendRequest>) msg.obj;
                    strangerList = pendingList;
                    view.showPendingCount(strangerList.size());
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public MsgListPresenterImpl(Context context, MsgListContract.MsgListView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        // start() creates broadcastManager and the receiver that onDestroy unregisters, and it
        // also gives queryRunnable an initial empty messageThreads.
        messageThreads = new ArrayList<>();
        accountManager = ProfileUtil.getInstance(AppContext.application);
        strangerList = new ArrayList<>();

        broadcastManager = LocalBroadcastManager.getInstance(AppContext.application);
        accountReceiver = new AccountChangedReceiver();
        registerAccountReceiver();
    }

    @Override
    public void registerListeners() {
        observeViewModels();
    }

    // 每次数据变化都会重新查询消息列表
    private void observeViewModels() {
        // context must be a FragmentActivity. It is cast to get activity-scoped view models and to
        // act as the lifecycle owner, so the observers follow the activity's lifecycle, not the
        // fragment's.
        messageListViewModel = ViewModelProviders.of((FragmentActivity) context).get(MessageListViewModel.class);
        messageLiveData = messageListViewModel.getMessageList();
        messageLiveData.observe((FragmentActivity) context, messageObserver);

        unreadViewModel = ViewModelProviders.of((FragmentActivity) context).get(UnReadedMessagedViewModel.class);
        unreadLiveData = unreadViewModel.getUnreadList();
        unreadLiveData.observe((FragmentActivity) context, unreadObserver);
    }

    private Observer<List<MessageList>> messageObserver = new Observer<List<MessageList>>() {
        @Override
        public void onChanged(@Nullable List<MessageList> messageLists) {
            Logger2.info("MsgListPresenter", "onChanged messageLists size = " + messageLists.size() + " content =  " + messageLists.toString());
            messageThreads = messageLists;
            // Stores the new threads before querying because queryRunnable reads messageThreads
            // rather than taking an argument.
            queryMsgListData();
        }
    };

    private Observer<List<SocialMessage>> unreadObserver = new Observer<List<SocialMessage>>() {
        @Override
        public void onChanged(@Nullable List<SocialMessage> socialMessages) {
            Logger2.info("MsgListPresenter", "onChanged: socialMessages size = " + socialMessages.size());
            // Unread changes carry no thread data. They only trigger a new query over the last
            // stored messageThreads.
            queryMsgListData();
        }
    };

    private void queryMsgListData() {
        Logger2.info("MsgListPresenter", "queryMsgListData start...");
        // Each change submits the same Runnable again, so several quick changes can queue several
        // full queries, and each one posts its own result.
        AppExecutors2.getDiskIoExecutor().execute(queryRunnable);
    }

    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            Logger2.info("MsgListPresenter", "runnableQuery start = " + System.currentTimeMillis());
            // Runs on the disk IO thread so the database reads stay off the main thread. Results
            // reach the view only through handler messages.
            List<MsgListBean> msgList = MsgSocialDBHelper.getInstance().getMessageList(messageThreads);
            MsgListBean strangerMsgBean = MsgSocialDBHelper.getInstance().getStrangerMsgBean();
            if(strangerMsgBean != null){
                // The stranger entry always goes first. Example: 3 threads plus a stranger entry
                // give 4 cards with the stranger at index 0. No threads and no stranger entry give
                // size 0 and a 10002 message.
                msgList.add(0, strangerMsgBean);
            } else {
                Logger2.info("MsgListPresenter", "stranger msg is empty ");
            }

            if(msgList.size() == 0){
                Message message = handler.obtainMessage(10002);
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage(10001, msgList);
                handler.sendMessage(message);
            }
            Logger2.info("MsgListPresenter", "runnableQuery end = " + (System.currentTimeMillis() - start));
        }
    };

    private void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACCOUNT_CHANGED_ACTION");
        intentFilter.addAction("BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION");
        broadcastManager.registerReceiver(accountReceiver, intentFilter);
    }

    private class AccountChangedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            if(Objects.equals(action, "BROADCAST_ACCOUNT_CHANGED_ACTION") || Objects.equals(action, "BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION")){
                Logger2.info("MsgListPresenter", "AccountChangedReceive currentAccountId = " + AccountManager.getInstance().getAccountId());
                // Asks both view models to reload for the new account, and through a global
                // broadcast tells other receivers to refresh too.
                messageListViewModel.refreshMessageList();
                if(context != null)
                    context.sendBroadcast(new Intent("com.refresh.my.game.receiver"));
                unreadViewModel.refreshUnreadList();
                // 延迟进行监听
                AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        observeViewModels();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (handler != null) {
            // Drops queued results. A query still running may post later, and the destroyed check
            // discards it.
            handler.removeCallbacksAndMessages(null);
        }
        if(accountReceiver != null){
            // accountReceiver is non-null only if start() ran, and start() also set
            // broadcastManager.
            broadcastManager.unregisterReceiver(accountReceiver);
        }
    }

    /**
     * Nothing refreshes on resume. The list changes only through the LiveData observers and the
     * account receiver.
     */
    @Override
    public void onResume() {
    }
}

/*
 * Builds the friend-list screen's card list and keeps it current. registerListeners observes the
 * view model's friend LiveData. Each non-null update only triggers loadFriendCards, which
 * re-queries the database on the disk executor, builds an add-friend card followed by
 * alphabetically grouped friend cards, and broadcasts the pending-request count. It then posts the
 * result through PresenterHandler to the main thread, where view.showFriends receives it. start
 * registers a local receiver that refreshes and re-observes on account change or login; onDestroy
 * unregisters it and drops any queued result.
 */
package com.tordelia.pupolar.app.social.module.friendlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gamelist.bean.AddFriendBean;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.game.gamelist.bean.LetterBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.TextHelper;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.viewmodel.AllFriendListViewModel;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FriendListPresenter implements FriendListContract.Presenter {
    private static final String TAG = "FriendListPresenter";
    /**
     * The one what code PresenterHandler handles; the finished card list travels in msg.obj.
     */
    private static final int MSG_REFRESH_FRIEND_LIST = 10001;
    private Context context;
    private FriendListContract.View2 view;
    private AllFriendListViewModel viewModel;

    public FriendListPresenter(Context context, FriendListContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    private LocalBroadcastManager broadcastManager;
    private AccountChangedReceiver accountReceiver;
    /**
     * Created together with the presenter, so it exists before any load can post to it, and it
     * holds the presenter only weakly.
     */
    private PresenterHandler handler = new PresenterHandler(this);
    /**
     * Last list handed to the view; it is cleared and then replaced on each refresh.
     */
    private List<BaseCardBean> cards;
    private LiveData<List<FriendRequest>> friendListLiveData;

    @Override
    public void start() {
        // Stored because onDestroy needs the same manager to unregister accountReceiver.
        broadcastManager = LocalBroadcastManager.getInstance(AppContext.application);
        accountReceiver = new AccountChangedReceiver();

        registerAccountReceiver();
    }

    @Override
    public void registerListeners() {
        observeFriendList();
    }

    private void observeFriendList() {
        // The cast means the presenter must be built with a FragmentActivity; the view model is
        // scoped to that activity, so fragments of the same activity get the same instance.
        viewModel = ViewModelProviders.of((FragmentActivity) context).get(AllFriendListViewModel.class);
        friendListLiveData = viewModel.getFriendList();
        // With the activity as lifecycle owner, updates stop once that activity is destroyed.
        friendListLiveData.observe((FragmentActivity) context, friendListObserver);
    }

    Observer<List<FriendRequest>> friendListObserver = new Observer<List<FriendRequest>>() {
        @Override
        public void onChanged(@Nullable List<FriendRequest> friendRequestList) {
            onFriendListChanged(friendRequestList);

        }

        // The list contents are not used: any non-null value only triggers a full reload from the
        // database, and null is logged and ignored.
        public void onFriendListChanged(@Nullable List<FriendRequest> friendRequestList) {
            if (friendRequestList == null) {
                Logger2.info(TAG, "getAllFriendList onChanged == null");
                return;
            }
            loadFriendCards();
        }

    };

    /**
     * All querying and card building run on the disk IO executor; only the finished list goes back
     * to the main thread through handler.
     */
    private void loadFriendCards() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A request whose isAgreed is 1 counts as a friend; any other value puts its
                // threadId into the add-friend set.
                List<FriendRequest> friendRequestList = SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().queryRequests(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
                Logger2.info(TAG, "friendsList size = " + friendRequestList.size());
                List<Long> accountIdForFriends = new ArrayList<>();
                List<Long> accountIdForAddFriendList = new ArrayList<>();

                for (FriendRequest friendRequest : friendRequestList) {
                    if (friendRequest.isAgreed == 1) {
                        accountIdForFriends.add(friendRequest.threadId);
                    } else {
                        accountIdForAddFriendList.add(friendRequest.threadId);
                    }
                }

                List<UserProfile> userProfileList = SocialFriendManager.getInstance().queryUsers(accountIdForFriends);
                List<UserProfile> addFriendRequestUserProfileList = SocialFriendManager.getInstance().queryUsers(accountIdForAddFriendList);
                // The badge count comes from this separate pending query, not from the size of the
                // add-friend profile list.
                List<FriendRequest> friendAddRequestList = SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().queryPendingRequests(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());


                List<BaseCardBean> cards = new ArrayList<>();
                List<FriendListBean> listStar = new ArrayList<>();
                // Sent on every reload, a count of "0" included, so HomeMsgPageFragment's receiver
                // always gets the latest value.
                Intent intent = new Intent("BROADCAST_NEW_FRIEND_APPLY_COUNT_CHANGE_ACTION");
                intent.putExtra("EXTRA_NEW_FRIEND_APPLY_COUNT_CHANGE_NUM", String.valueOf(friendAddRequestList.size()));
                LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(intent);

                // With pending profiles, the first one supplies the card's name, avatar, time and
                // ids; otherwise a placeholder card with count "0" is used. Either way the
                // add-friend card is first in the list.
                if (addFriendRequestUserProfileList != null && addFriendRequestUserProfileList.size() > 0) {
                    AddFriendBean addMsg = new AddFriendBean(6);
                    UserProfile addFriendUser = addFriendRequestUserProfileList.get(0);
                    addMsg.setName(context.getString(R.string.friends_added_notify));
                    addMsg.setMessage(String.format(context.getString(R.string.some_one_apply_friend), addFriendUser.nickName));
                    addMsg.setTime(AccountMaskUtil.formatTime(addFriendUser.createTime));
                    // Caps the shown count: 42 pending shows "42", 150 pending shows "99+".
                    if (friendAddRequestList.size() <= 99) {
                        addMsg.setCount(String.valueOf(friendAddRequestList.size()));
                    } else {
                        addMsg.setCount("99+");
                    }
                    addMsg.setUserId(addFriendUser.accountId);
                    addMsg.setThreadId(addFriendUser.accountId);
                    addMsg.setHeaderIcon(addFriendUser.headImgUrl);
                    cards.add(addMsg);
                } else {
                    AddFriendBean addMsg = new AddFriendBean(6);
                    addMsg.setName(context.getString(R.string.friends_added_notify));
                    addMsg.setMessage(context.getString(R.string.empty_friend_apply));
                    addMsg.setCount("0");
                    cards.add(addMsg);
                }

                if (userProfileList != null && userProfileList.size() > 0) {
                    for (UserProfile userProfile : userProfileList) {
                        FriendListBean friend = new FriendListBean(7);
                        friend.setName(userProfile.nickName);
                        friend.setUserId(userProfile.accountId);
                        friend.setThreadId(userProfile.accountId);
                        friend.setHeaderIcon(userProfile.headImgUrl);
                        listStar.add(friend);
                    }
                }

                // Grouping below relies on names with the same first letter being adjacent after
                // this sort.
                Collections.sort(listStar, new FriendNameComparator());

                // A single friend needs no comparison with a neighbour: its header and the friend
                // itself are added directly.
                if (listStar.size() == 1) {
                    FriendListBean cardStar = listStar.get(0);
                    LetterBean card;
                    card = new LetterBean(13);
                    char firstChar = ' ';
                    if (!StringUtil2.isEmpty(cardStar.getName())) {
                        firstChar = cardStar.getName().charAt(0);
                    }
                    // Only a-z and A-Z get their own uppercase header; an empty name or any other
                    // first character goes under "#".
                    if (isAsciiLetter(firstChar)) {
                        card.setmLetter(String.valueOf(firstChar).toUpperCase());
                    } else {
                        card.setmLetter(String.valueOf('#'));
                    }
                    cards.add(card);
                    cards.add(cardStar);
                } else {
                    //没有好友或存在两个及以上好友，需要分类处理
                    boolean hasNever = false;
                    // Each pass adds friend i and, when the next friend's first letter differs
                    // ignoring case, the header for that next friend, so headers precede their
                    // groups. With no friends the bound is -1 and nothing is added. Example: Amy,
                    // ann, Bob gives A, Amy, ann, B, Bob.
                    for (int i = 0; i < listStar.size() - 1; i++) {
                        LetterBean card;
                        FriendListBean cardStar = listStar.get(i);
                        if (i == 0) {
                            //显示首字母
                            card = null;
                            char firstLetter;
                            if (StringUtil2.isEmpty(cardStar.getName())) {
                                firstLetter = ' ';
                            } else {
                                firstLetter = cardStar.getName().charAt(0);
                            }

                            if (isAsciiLetter(firstLetter)) {
                                card = new LetterBean(13);
                                card.setmLetter(String.valueOf(firstLetter).toUpperCase());
                            } else {
                                card = new LetterBean(13);
                                card.setmLetter(String.valueOf('#'));
                                // hasNever records that a "#" header already exists, so later
                                // non-letter names join it instead of getting another.
                                hasNever = true;
                            }
                            cards.add(card);
                        }

                        card = null;
                        FriendListBean nextCardStar = listStar.get(i + 1);
                        char firstLetterCur, firstLetterNext;
                        if (StringUtil2.isEmpty(cardStar.getName())) {
                            firstLetterCur = ' ';
                        } else {
                            firstLetterCur = cardStar.getName().charAt(0);
                        }
                        if (StringUtil2.isEmpty(nextCardStar.getName())) {
                            firstLetterNext = ' ';
                        } else {
                            firstLetterNext = nextCardStar.getName().charAt(0);
                        }
                        if (Character.toUpperCase(firstLetterCur) != Character.toUpperCase(firstLetterNext)) {
                            if (isAsciiLetter(firstLetterNext)) {
                                //小写字母要转换为大写字母
                                card = new LetterBean(13);
                                card.setmLetter(String.valueOf(firstLetterNext).toUpperCase());

                            } else if (!hasNever) {
                                //非字母开头的名字只显示一次 # 分组
                                card = new LetterBean(13);
                                card.setmLetter(String.valueOf('#'));
                                hasNever = true;
                            }
                        }
                        cards.add(cardStar);
                        if (card != null) {
                            cards.add(card);
                        }
                        //判断最后一个
                        if (i == listStar.size() - 2) {
                            // The last friend is never index i, so it is appended after the final
                            // pass.
                            cards.add(listStar.get(i + 1));
                        }
                    }
                }

                // Posting rather than calling the view directly runs showFriends on the handler's
                // thread instead of the executor.
                handler.sendMessage(handler.obtainMessage(MSG_REFRESH_FRIEND_LIST, cards));

            }
        });
    }

    private void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACCOUNT_CHANGED_ACTION");
        intentFilter.addAction("BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION");
        broadcastManager.registerReceiver(accountReceiver, intentFilter);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Dropping queued messages and clearing the weak reference make a load still running
            // on the executor stop at the null check in handleMessage.
            handler.removeCallbacksAndMessages(null);
            handler.presenterRef.clear();
        }

        if (accountReceiver != null) {
            broadcastManager.unregisterReceiver(accountReceiver);
        }

    }

    /**
     * Static with a WeakReference so a message waiting in the queue does not keep the presenter
     * and its context alive.
     */
    private static class PresenterHandler extends Handler {

        WeakReference<FriendListPresenter> presenterRef;

        public PresenterHandler(FriendListPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendListPresenter presenter = presenterRef.get();

            if (presenter == null) {
                Logger2.error(TAG, "WeakReferenceHandler presenter ==  null");
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_FRIEND_LIST:
                    // The previous list is emptied first; the new list object itself is what the
                    // view receives.
                    if (presenter.cards != null)
                        presenter.cards.clear();
                    if (msg.obj instanceof List) {
                        presenter.cards = (List<BaseCardBean>) msg.obj;
                        presenter.view.showFriends(presenter.cards);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class AccountChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Objects.equals(action, "BROADCAST_ACCOUNT_CHANGED_ACTION")
                    ||
                    Objects.equals(action, "BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION")
                    ) {
                Logger2.info(TAG, "AccountChangedReceive currentAccountId = " + AccountManager.getInstance().getAccountId() );

                // viewModel is set only by observeFriendList, so registerListeners must have run
                // before one of these broadcasts arrives.
                viewModel.refreshFriendList();
                if (context != null) {
                    // Sent through the receiving Context rather than the local broadcast manager,
                    // so receivers registered with a Context can hear it.
                    Intent intent1 = new Intent("com.refresh.my.game.receiver");
                    context.sendBroadcast(intent1);
                }
                // After 500 ms on the main thread the LiveData is fetched from the view model
                // again and observed.
                AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        observeFriendList();
                    }
                }, 500);


            }

        }
    }

    //是否是 a-z A-Z
    private boolean isAsciiLetter(char ch) {
        //英文
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * Orders friends with an English Collator over TextHelper.wrapText of each name, mapping the
     * result to -1, 0 or 1. Elements must be FriendListBean or the casts throw.
     */
    class FriendNameComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            FriendListBean s1 = (FriendListBean) o1;
            FriendListBean s2 = (FriendListBean) o2;
            // A new Collator is obtained on every comparison.
            Collator instance = Collator.getInstance(Locale.ENGLISH);
            String name1 = TextHelper.wrapText(s1.getName());
            String name2 = TextHelper.wrapText(s2.getName());
            return (instance.compare(name1, name2)
                    < 0) ? -1 : (instance.compare(name1, name2) > 0) ? 1 : 0;
        }

    }
}

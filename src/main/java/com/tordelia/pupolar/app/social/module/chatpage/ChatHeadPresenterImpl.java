/*
 * Presents the chat header: the chat user's profile, whether that user is a friend, and the invite
 * state with them. registerListeners shows the profile it already has, then refreshes it from the
 * server on a network thread. Background results reach the view through ChatHeadHandler, keyed by
 * message code. start must run before registerListeners, toggleInvite and release, because they
 * use the BattleSession it fetches. The context, the view and the handler's presenter are held
 * weakly; the handler, registerListeners and battleCallback check the view for null before
 * updating it.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.PlayerSeat;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.share.friend.AddFriendTask;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatHeadPresenterImpl implements ChatHeadContract.ChatHeadPresenter{

    private WeakReference<Context> contextRef;
    private WeakReference<ChatHeadContract.ChatHeadView> viewRef;
    private UserProfile chatUser;
    private long roomId = -1;
    private int mode = -1;
    private BattleSession battleManager;
    private long currentUserId;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * messages are handled on that thread.
     */
    private ChatHeadHandler handler = new ChatHeadHandler(this);
    /**
     * Holds 1 while the own invite is active and 0 otherwise. registerListeners, toggleInvite and
     * onStateChanged all set it.
     */
    private int inviteState;

    public ChatHeadPresenterImpl(Context context,  ChatHeadContract.ChatHeadView view, UserProfile chatUser, long roomId, int mode) {

        this.contextRef = new WeakReference<>(context);
        this.viewRef = new WeakReference<>(view);
        this.chatUser = chatUser;
        this.roomId = roomId;
        this.mode = mode;

        // Reads the signed-in account id once, whereas getCurrentUserId reads it again on each
        // call.
        currentUserId  = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
    }

    @Override
    public void start() {
        battleManager = BattleManager.get(BattleSession.class);
        battleManager.addListener(battleCallback);
    }

    @Override
    public void registerListeners() {
        ChatHeadContract.ChatHeadView headView = viewRef.get();
        if(headView != null) {
            headView.showUser(chatUser);
        }

        AppExecutors2.getNetworkExecutor().execute(loadUserTask);
        // Runs only when the session is ready. The own invite shows as active if
        // isInvitingChatUser holds or the session has exactly one player. The second
        // setInviteState call reports whether the chat user is playing.
        if (battleManager.isReady()) {
            boolean inviteChatUser = battleManager.getPlayerCount() == 1;
            inviteState = isInvitingChatUser() || inviteChatUser ? 1 : 0;

            if (headView != null) {
                headView.setInviteState(true, inviteState == 1);
            }
            if (headView != null) {
                headView.setInviteState(false, isChatUserPlaying());
            }
        }

    }

    @Override
    public void addFriend() {

        // Returns early when checkNetwork reports no connection, passing a null View.
        if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork((View) null))
            return;

        final long accountId = chatUser.accountId;

        // The listener records the account id in IdPairCache whatever int result it receives.
        final AddFriendTask friendTask = new AddFriendTask(accountId);
        friendTask.setListener(new AddFriendTask.OnResultListener() {
            @Override
            public void onResult(int result) {
                IdPairCache.addEntry(accountId);
            }
        });

        // Shows the requested state before the task runs on the network executor, without waiting
        // for the result.
        handler.sendEmptyMessage(10002);
        AppExecutors2.getNetworkExecutor().execute(friendTask);
    }

    @Override
    public void toggleInvite() {

        ChatHeadContract.ChatHeadView headView = viewRef.get();

        // An active invite moves to session state 2 and is shown as off. Otherwise state 1 is set,
        // and the invite is shown as on when both id strings are non-empty.
        if(inviteState == 1) {

            battleManager.getTimeLeft();
            battleManager.setState(2);
            headView.setInviteState(true, false);
            inviteState = 0;

        } else {

            String userId = String.valueOf(chatUser.accountId);
            String MyId = String.valueOf(getCurrentUserId());

            if(!TextUtils.isEmpty( userId ) && !TextUtils.isEmpty( MyId )) {

                headView.setInviteState(true, true);

            }
            inviteState = 1;
            battleManager.setState(1);
        }
    }

    @Override
    public void checkOnlineStatus() {
        AppExecutors2.getDiskIoExecutor().execute(checkOnlineTask);
    }

    /**
     * Requests a one-user batch for the chat user. If the parsed list is empty, nothing changes.
     * Otherwise the first profile is posted as 10001 for the view and then saved locally, still on
     * this network thread.
     */
    private Runnable loadUserTask = new Runnable() {
        @Override
        public void run() {

            List<Long> userIds = new ArrayList<>();
            userIds.add(chatUser.accountId);

            String friendsStr = ServerRequest.requestFriendsBatch(userIds);
            List<UserProfile> friendList = ServerResultParser.parseSocialUserList(friendsStr);
            Logger2.debug("GameBoxChatHeadPresente", "refrshUserInfos userList size = " + friendList.size());
            if (friendList.size() <= 0) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(10001, friendList.get(0)));
            // 更新用户信息
            SocialDBHelper.getInstance().updateUserInfo(friendList.get(0));
        }
    };

    /**
     * Looks up friendship on a disk thread and posts it as 10003, which reaches the view through
     * setOnlineState.
     */
    private Runnable checkOnlineTask = new Runnable() {
        @Override
        public void run() {
            boolean isFriend = SocialFriendManager.getInstance().isFriend(chatUser.accountId);
            handler.sendMessage(handler.obtainMessage(10003, isFriend));
        }

    };

    /**
     * Being static with a weak presenter reference, the handler does not keep the presenter alive
     * through queued messages. Code 10001 carries a UserProfile, 10002 carries nothing and 10003
     * carries a Boolean.
     */
    private static class ChatHeadHandler extends Handler {
        WeakReference<ChatHeadPresenterImpl> presenterRef;

        public ChatHeadHandler(ChatHeadPresenterImpl presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger2.info("GameBoxChatHeadPresente", "handleMessage msg.what = " + msg.what);

            ChatHeadPresenterImpl presenter = presenterRef.get();
            ChatHeadContract.ChatHeadView headView = presenter != null ? presenter.viewRef.get() : null;

            // Only logs when either reference is gone, since each case below checks the view
            // itself.
            if (presenter == null || headView == null) {
                Logger2.error("GameBoxChatHeadPresente", "WeakReferenceHandler presenter || headView ==  null");
            }

            switch (msg.what) {
                case 10001:
                    UserProfile userProfile = (UserProfile) msg.obj;
                    if(headView != null) {
                        headView.showUser(userProfile);
                    }
                    break;
                case 10002:
                    if(headView != null) {
                        headView.showFriendRequested();
                    }
                    break;
                case 10003:
                    if(headView != null) {
                        headView.setOnlineState((Boolean) msg.obj);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Clears queued messages first so none reach the view after release, then detaches
     * battleCallback from the session.
     */
    @Override
    public void release() {
        if (handler != null) {
            Logger2.info("GameBoxChatHeadPresente", "onDestroy.....");
            handler.removeCallbacksAndMessages(null);
        }
        battleManager.getRound();
        battleManager.removeListener(battleCallback);
    }

    /**
     * A change made by this user sets inviteState to direction and shows the own invite as on only
     * when direction is 1. A change from anyone else refreshes whether the chat user is playing.
     */
    private BattleSession.SessionListener battleCallback = new BattleSession.SessionListener() {
        @Override
        public void onStateChanged(boolean mine, int direction, String senderId) {

            ChatHeadContract.ChatHeadView headView =  viewRef.get();

            if (mine) {
                inviteState = direction;
                // 显示自己邀请
                if (headView != null) {
                    headView.setInviteState(true, direction == 1);
                }
            } else {
                // 是否显示和好友对战
                if(headView != null) {
                    headView.setInviteState(false, isChatUserPlaying());
                }
            }
        }
    };

    /**
     * True only when the own seat has index 4 and its nickname equals the chat user's account id
     * as text.
     */
    private boolean isInvitingChatUser() {
        PlayerSeat mine = battleManager.getSelf();
        return mine != null && mine.getSeatIndex() == 4 &&
                Objects.equals(mine.getNickname(), String.valueOf(chatUser.accountId));
    }

    /**
     * Runs the same test as isInvitingChatUser, but checks that the seat's score equals 4 instead
     * of its index.
     */
    private boolean isChatUserPlaying() {
        PlayerSeat mine = battleManager.getSelf();
        return mine != null && mine.getScore() == 4 &&
                Objects.equals(mine.getNickname(), String.valueOf(chatUser.accountId));
    }

    /**
     * Reads the account id fresh from the current profile on every call instead of using
     * currentUserId.
     */
    private int getCurrentUserId() {
        return ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
    }
}

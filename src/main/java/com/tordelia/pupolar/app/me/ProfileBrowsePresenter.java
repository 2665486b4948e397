/*
 * Drives a profile page for one account. It resolves which account to show and loads that
 * account's games through a MyGamesPresenterImpl that reports back to this object. It loads the
 * social profile from the local database and then from the server, and runs friend-request, block
 * and removal calls. Network and database work runs on AppExecutors2 executors, and the worker
 * tasks pass results to the view by posting numbered messages to a main-looper Handler. loadPage
 * must run before any task that parses userId, and start must run before games arrive because
 * start creates the game list.
 */
package com.tordelia.pupolar.app.me;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.mygames.MyGamesContract;
import com.tordelia.pupolar.app.game.mygames.MyGamesPresenterImpl;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.ProfileVisit;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class ProfileBrowsePresenter implements MyGamesContract.MyGamesView, ProfileEditContract.ProfileEditPresenter {
    /**
     * Created by start and changed only in the handler's 10001 case, so it is null until start
     * runs.
     */
    private List<MyGameResponse> gameList;
    private String userId;
    private Context context;
    /**
     * The last profile delivered by a 10003 message; blockUser reads its personLike count to show
     * the incremented value at once.
     */
    private UserProfile socialUser;
    /**
     * Written by worker tasks and read on the main looper when message 10007 passes it to the view
     * together with isBlocked.
     */
    private boolean isFriend;
    private ProfileEditContract.ProfileEditView view;
    /**
     * Non-null only when resolveUserId was given an empty id and the current profile was loaded;
     * loadData then shows it without a network call.
     */
    private ProfileInfo userProfile;
    private MyGamesPresenterImpl gameLoader;
    private boolean isBlocked;

    ProfileBrowsePresenter(Context context, ProfileEditContract.ProfileEditView profileEditView) {
        this.context = context;
        this.view = profileEditView;
    }

    @Override
    public void start() {
        gameList = new ArrayList<>();
    }

    /**
     * Left empty; onPause calls it only when a user id is known.
     */
    public void onUserIdChanged(String userId) {
    }

    @Override
    public void onPause() {
        if(!TextUtils.isEmpty(userId)) {
            onUserIdChanged(userId);
        }

        // Re-reads the friend and request flags on the disk executor on each pause. userId must
        // already be set, because the task parses it with Long.valueOf.
        AppExecutors2.getDiskIoExecutor().execute(checkFriendTask);
    }

    @Override
    public void loadPage(String userId) {
        // userId is resolved before the loader is built, so the games loader receives the final
        // id.
        resolveUserId(userId);
        gameLoader = new MyGamesPresenterImpl(context, this.userId, this);
        gameLoader.start2();
    }
    public void resolveUserId(String userId) {
        // A null or empty id means the signed-in account. Its numeric account id is stored as a
        // string so that every task can parse it back with Long.valueOf.
        if (TextUtils.isEmpty(userId)) {
            userProfile = ProfileUtil.getInstance(context).getCurrentProfile();
            this.userId = String.valueOf(userProfile.getAccountId());
        } else {
            this.userId = userId;
        }
    }

    @Override
    public void loadData() {
        if(userProfile != null) {
            view.showProfile(userProfile);
            return;
        }

        AppExecutors2.getNetworkExecutor().execute(loadProfileTask);
    }

    @Override
    public void unfollowUser() {
        // Sends no request; it only redraws the follow state from the flags that a task last set.
        view.showFollowState(isFriend, isBlocked);
    }

    @Override
    public void refresh() {
        // The loading state shown here is hidden by message 10009, which blockUserTask posts on
        // success and on failure.
        view.showLoading();
        AppExecutors2.getNetworkExecutor().execute(blockUserTask);
    }

    @Override
    public void loadMore() {
        view.showLoading();
        // Runs deleteFriendTask, which deletes the friend request on the server; its 10009 message
        // clears the loading state.
        AppExecutors2.getNetworkExecutor().execute(deleteFriendTask);
    }

    @Override
    public void onResume() {
        view.showLoading();
        // Runs unblockUserTask, which issues a friend delete on the server and then hides the
        // loading state with message 10009.
        AppExecutors2.getNetworkExecutor().execute(unblockUserTask);
    }

    @Override
    public void followUser(final Long friendId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The parsed result code travels as arg1, and the handler's 10005 case passes it
                // to view.showGender.
                String responseString = ServerRequest.requestAddFriend(friendId);
                int result = ServerResultParser.parseCodeResult(responseString);
                Message message = Message.obtain();
                message.what = 10005;
                message.arg1 = result;
                handler.sendMessage(message);
            }
        };

        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    @Override
    public void blockUser(final Long friendId) {
        // The view is updated before any server call, using the last loaded like count plus one.
        // This step is skipped when no profile has been delivered yet.
        if(socialUser != null) {
            view.showStatus(socialUser.personLike + 1);
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The like is marked locally first. updateFriendRecord then inserts a row with
                // status 1 if findLike still returns none.
                SocialDatabaseHolder.getInstance(AppContext.application).getProfileDao().markLiked(ProfileUtil.getInstance(context).getCurrentProfile().getAccountId(), friendId);
                updateFriendRecord(friendId);
                EventReporter.reportUserLikeClick();
                // The result code from getFriendDetail reaches the view as a follow count through
                // message 10006.
                int resultCode = ServerResultParser.parseCodeResult(ServerRequest.getFriendDetail(friendId));
                Message msg = Message.obtain();
                msg.what = 10006;
                msg.arg1 = resultCode;
                handler.sendMessage(msg);
            }
        };
        AppExecutors2.getNetworkExecutor().execute(runnable);
    }

    /**
     * Upserts the like row for the current account and friendId: an existing row is marked liked,
     * otherwise a new row is inserted with status 1.
     */
    private void updateFriendRecord(long friendId) {

        ProfileInfo profileInfo = ProfileUtil.getInstance(context).getCurrentProfile();

        ProfileVisit profile = SocialDatabaseHolder.getInstance(context).getProfileDao().findLike(profileInfo.getAccountId(), friendId);
        if(profile != null) {
            SocialDatabaseHolder.getInstance(context).getProfileDao().markLiked(profileInfo.getAccountId(), friendId);
        } else {
            profile = new ProfileVisit();
            profile.status = 1;
            profile.accountId = profileInfo.getAccountId();
            profile.relatedAccountId = friendId;
            SocialDatabaseHolder.getInstance(context).getProfileDao().insertLike(profile);
        }
    }

    @Override
    public void release() {
        // Drops only the messages and posts already queued; a task that is still running can post
        // again after this.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void registerListeners() {
    }


    /**
     * Runs on the main looper so that each case can touch the view. Workers post here with a
     * message code and carry the result in arg1 or obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    // The list is cleared and refilled in place, so the same list instance is
                    // passed to showGames each time.
                    gameList.clear();
                    List<MyGameResponse> gameBundleList = (List<MyGameResponse>) msg.obj;
                    gameList.addAll(gameBundleList);
                    view.showGames(gameList);
                    break;
                case 10002:
                    view.closeView();
                    break;
                case 10003:
                    // The instanceof check ignores any message whose obj is not a UserProfile,
                    // such as a null.
                    if(msg.obj instanceof UserProfile) {
                        UserProfile userProfile = (UserProfile)msg.obj;
                        socialUser = userProfile;
                        view.showUserProfile(userProfile);
                    }
                    break;

                case 10004:
                    // Sent when the server returns no user. The view then receives null even if a
                    // cached profile was shown just before.
                    view.showUserProfile(null);
                    break;
                case 10005:
                    view.showGender(msg.arg1);
                    break;
                case 10006:
                    view.showFollowCount(msg.arg1);
                    break;
                case 10007:
                    view.showBlockState(isFriend, isBlocked);
                    break;
                case 10008:
                    ToastUtil.show(context, R.string.blacked_user_down, Toast.LENGTH_SHORT);
                    break;
                case 10009:
                    view.hideLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void showGames(MyGameBundle gameBundle) {
        // Posts through the handler so that gameList is changed only on the main looper.
        handler.sendMessage(handler.obtainMessage(10001, gameBundle.games));
    }

    @Override
    public void showEmpty() {
        // An empty game result closes the view instead of showing an empty state.
        handler.sendMessage(handler.obtainMessage(10002));
    }

    /**
     * Loads the profile in two stages. A cached local profile is posted first, with the local like
     * status copied into unsavedFlag. Then the server copy is posted and written back to the
     * cache.
     */
    private Runnable loadProfileTask = new Runnable() {
        @Override
        public void run() {
            long relateAccountId = Long.valueOf(userId);
            UserProfile userProfile = SocialDBHelper.getInstance().getUserInfo(Long.valueOf(relateAccountId));
            ProfileVisit profile = null;
            ProfileInfo profileInfo = ProfileUtil.getInstance(context).getCurrentProfile();
            if(userProfile != null) {
                profile = SocialDatabaseHolder.getInstance(context).getProfileDao().findLike(profileInfo.getAccountId(), relateAccountId);
                if(profile != null) {
                    userProfile.unsavedFlag = profile.status;
                }
                handler.sendMessage(handler.obtainMessage(10003, userProfile));
            }

            List<Long> userids = new ArrayList<>();
            userids.add(Long.valueOf(userId));
            String userList = ServerRequest.requestFriendsBatch(userids);
            List<UserProfile> userProfileList = ServerResultParser.parseSocialUserList(userList);
            Logger2.debug("ProfileBrowsePresenter", "userList size = " + userProfileList.size());
            // When the server returns no result, the task ends after posting 10004, so no local
            // like row is written.
            if(userProfileList.size() <= 0) {
                handler.sendMessage(handler.obtainMessage(10004));
                return;
            }

            UserProfile profile1 = userProfileList.get(0);
            handler.sendMessage(handler.obtainMessage(10003, profile1));
            SocialDBHelper.getInstance().updateUserInfo(profile1);
            // A like row is written when the user was not cached or the server flag is 1. Example:
            // the user is not cached and the server flag is 0. profile is null because findLike
            // runs only for a cached user, so a new row with status 0 is inserted.
            if(userProfile == null || profile1.unsavedFlag == 1) {
                if(profile != null) {
                    // A row already exists, so it is marked liked instead of being inserted a
                    // second time.
                    SocialDatabaseHolder.getInstance(context).getProfileDao().markLiked(profileInfo.getAccountId(), relateAccountId);
                } else {
                    profile = new ProfileVisit();
                    profile.status = profile1.unsavedFlag;
                    profile.accountId = profileInfo.getAccountId();
                    profile.relatedAccountId = relateAccountId;
                    SocialDatabaseHolder.getInstance(context).getProfileDao().insertLike(profile);
                }
            }
        }
    };

    private Runnable checkFriendTask = new Runnable() {
        @Override
        public void run() {
            // Both flags come from SocialFriendManager, and message 10007 then shows them
            // together.
            isFriend = SocialFriendManager.getInstance().isFriend(Long.valueOf(userId));
            isBlocked = SocialFriendManager.getInstance().hasFriendApply(Long.valueOf(userId));
            handler.sendEmptyMessage(10007);
        }
    };

    private Runnable deleteFriendTask = new Runnable() {
        @Override
        public void run() {
            String response = ServerRequest.deleteFriendApply(Long.valueOf(userId));
            int result = ServerResultParser.parseCodeValue(response);
            Logger2.info("ProfileBrowsePresenter", "deleteFriend result = " + result);
            if(result == 0) {
                isFriend = false;
                // The cleared flag is shown before the local row is deleted. The deletion passes
                // the viewed userId first and the current account second.
                handler.sendEmptyMessage(10007);
                long accountId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
                SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().deleteByUserIdAndRelatedUserId(Long.valueOf(userId), accountId);
            } else {
                ToastUtil.show(context, R.string.try_again, Toast.LENGTH_SHORT);
            }
            // Posted on every path, so the loading state shown by loadMore is hidden whether or
            // not the call succeeded.
            handler.sendEmptyMessage(10009);
        }
    };

    private Runnable blockUserTask = new Runnable() {
        @Override
        public void run() {
            String response = ServerRequest.rejectFriendApply(Long.valueOf(userId));
            int result = ServerResultParser.parseCodeOrDefault(response);
            Logger2.info("ProfileBrowsePresenter", "blackedUserRunnable result = " + result);
            if(result == 0) {
                isFriend = false;
                // On success the friendship flag is cleared and the blocked flag is set. 10007 is
                // queued before 10008, so the new state shows before the toast, and the friend is
                // then removed from the local social database.
                isBlocked = true;
                handler.sendEmptyMessage(10007);
                handler.sendEmptyMessage(10008);
                SocialDBHelper.getInstance().deleteFriend(Long.valueOf(userId));
            } else {
                ToastUtil.show(context, R.string.try_again, Toast.LENGTH_SHORT);
            }
            handler.sendEmptyMessage(10009);
        }
    };

    private Runnable unblockUserTask = new Runnable() {
        @Override
        public void run() {
            long userIdInt = Long.valueOf(userId);
            String responseString = ServerRequest.deleteFriend(userIdInt);
            int resultCode = ServerResultParser.parseCodeResult(responseString);
            Logger2.debug("ProfileBrowsePresenter", "MyDeleteBlackUserRunnable resultCode = " + resultCode);
            if(resultCode == 0) {
                // On success both flags are cleared and friend state 0 is stored in
                // SocialFriendManager before the view is refreshed.
                isBlocked = false;
                isFriend = false;
                SocialFriendManager.getInstance().updateFriendState(Long.valueOf(userId), 0);
                handler.sendEmptyMessage(10007);
                ToastUtil.show(context, R.string.remove_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(context, R.string.try_again, Toast.LENGTH_SHORT);
            }
            handler.sendEmptyMessage(10009);
        }
    };

}

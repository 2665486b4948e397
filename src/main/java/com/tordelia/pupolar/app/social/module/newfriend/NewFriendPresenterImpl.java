/*
 * Loads the friend requests for the current account on the disk IO executor and marks each one
 * read in the database. It then looks up the sending users and turns them into FriendListBean
 * cards. Results return through a main-thread Handler: a non-empty list goes to showFriendList and
 * an empty one to showEmptyView. The load runs only when registerListeners is called, start and
 * onResume do nothing, and onDestroy stops results reaching the view.
 */
package com.tordelia.pupolar.app.social.module.newfriend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class NewFriendPresenterImpl implements NewFriendPresenter {
    private Context context;
    private List<BaseCardBean> friendList;
    private NewFriendView view;
    /**
     * Set in onDestroy so handleMessage ignores a load that finishes later.
     */
    private boolean destroyed;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(final Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 10001:
                    // Empties the previously delivered list, which the view was also handed,
                    // before switching to the new one.
                    if (friendList != null) {
                        friendList.clear();
                    }
                    if(msg.obj instanceof List){
                        List<BaseCardBean> beanList = (List<BaseCardBean>) msg.obj;
                        NewFriendPresenterImpl.this.friendList = beanList;
                        view.showFriendList(beanList);
                    }
                    break;

                case 10002:
                    view.showEmptyView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public NewFriendPresenterImpl(Context context, NewFriendView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void registerListeners() {
        loadFriendList();
    }

    private void loadFriendList(){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<FriendRequest> friendApplyList = SocialDatabaseHolder.getInstance(AppContext.application).getUserDao()
                        .queryFriendRequests(ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId());
                Logger2.info("AddedNotifyPresenter", "friendsList size = " + friendApplyList.size());
                // 存储数据库
                List<Long> threadIds = new ArrayList<>();
                // Marks every request read and saves it, so opening this screen marks them read
                // even if the user lookup below returns nothing.
                for(FriendRequest fb: friendApplyList){
                    threadIds.add(fb.threadId);
                    fb.isRead = 1;
                    SocialDatabaseHolder.getInstance(AppContext.application).getUserDao().updateFriendRequest(fb);
                }
                List<UserProfile> users= new ArrayList<>();
                // A null or empty result leaves infos empty and leads to the empty view.
                users = SocialFriendManager.getInstance().queryUsers(threadIds);
                List<BaseCardBean> infos = new ArrayList<>();
                if(users != null && users.size()>0){
                    for (UserProfile user:users) {
                        FriendListBean item =  new FriendListBean(8);
                        item.setName(user.nickName);
                        item.setHeaderIcon(user.headImgUrl);
                        item.setUserId(user.accountId);
                        // User id and thread id both take the user's accountId. The activity
                        // deletes request rows by this user id.
                        item.setThreadId(user.accountId);
                        infos.add(item);
                    }
                }
                 // Example: 2 requests whose users are both found give 2 cards and a 10001
                 // message. 2 requests with no users found give a 10002 message, although both
                 // were already marked read.
                 if (infos.size() == 0) {
                     Message message = handler.obtainMessage(10002);
                     handler.sendMessage(message);
                 } else {
                    Message message = handler.obtainMessage(10001, infos);
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {

    }
}

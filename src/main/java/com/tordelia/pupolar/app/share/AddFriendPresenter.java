/*
 * Fetches friend recommendations on the network executor and parses them into a list. A non-empty
 * list goes back to the view through a handler message with code 10001, and every entry is saved
 * as a user profile in the social database. The fetch starts from registerListeners, and release
 * drops any message still queued. An activity result with request code 2001 and result -1 opens a
 * chat with the ids taken from the returned intent.
 */
package com.tordelia.pupolar.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.lang.ref.WeakReference;
import java.util.List;

public class AddFriendPresenter implements AddFriendContract.Presenter {

    private Context context;
    private AddFriendContract.View2 view;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the presenter, and that is where showFriendRecommendations runs.
     */
    private RecommendHandler messageHandler = new RecommendHandler(this);

    /**
     * Static, holding only a weak reference, so a queued message does not keep the presenter
     * reachable. If the presenter is gone, the message is logged and dropped.
     */
    private static class RecommendHandler extends Handler {
        WeakReference<AddFriendPresenter> presenterRef;

        public RecommendHandler(AddFriendPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            AddFriendPresenter presenter = presenterRef.get();
            if (presenter == null) {
                Logger2.error("AddFriendPresenter", "WeakReferenceHandler presenter ==  null");
                return;
            }
            // Code 10001 carries the list that FetchRecommendTask.run built. Any other code goes
            // straight to the superclass.
            if (msg.what == 10001) {
                List<FriendRecommendResponse> result = (List<FriendRecommendResponse>) msg.obj;
                presenter.view.showFriendRecommendations(result);
            }
            super.handleMessage(msg);
        }
    }

    public AddFriendPresenter(Context context, AddFriendContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void registerListeners() {
        // Registering listeners is what triggers the recommendation request, since start does
        // nothing.
        loadRecommendations();
    }

    private void loadRecommendations() {
        FetchRecommendTask task = new FetchRecommendTask(this);
        AppExecutors2.getNetworkExecutor().execute(task);
    }

    private static class FetchRecommendTask implements Runnable {
        private WeakReference<AddFriendPresenter> presenterRef;

        public FetchRecommendTask(AddFriendPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            // If the presenter was collected before the executor ran this task, no request is sent
            // at all.
            AddFriendPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            String result = ServerRequest.sendLocationUpdate();
            List<FriendRecommendResponse> friendRecommendResponseList = ServerResultParser.parseFriendRecommendList(result);
            // Only a non-empty list reaches the view. A null result is neither shown nor saved,
            // and an empty one is saved as nothing.
            if(friendRecommendResponseList != null && friendRecommendResponseList.size() > 0){
                presenter.messageHandler.sendMessage(presenter.messageHandler.obtainMessage(10001, friendRecommendResponseList));
            }

            if (friendRecommendResponseList != null) {
                // Runs on the network thread right after the message is queued, so the database
                // writes may overlap the view update.
                presenter.addFriends(friendRecommendResponseList);
            }
        }
    }

    /**
     * Each recommendation becomes a UserProfile carrying the account id, header image and
     * nickname, with the remaining arguments fixed at 0, -1, 0 and empty strings.
     */
    public void addFriends(List<FriendRecommendResponse> result) {
        for (FriendRecommendResponse temp : result) {
            UserProfile item = ChatItemFactory.createChatItem(temp.getAccountId(), 0, -1, 0, "",
                    temp.getHeaderImg(), temp.getNickName(), "");
            SocialDBHelper.getInstance().saveUserInfoToDB(item, false);
        }
    }

    @Override
    public void release() {
        if (messageHandler != null) {
            // A null token removes every pending callback and message. A fetch already running on
            // the executor can still queue a message after this call.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Missing extras default to thread id -1, thread type 1 and
        // receiver -1.
        if (requestCode == 2001 && resultCode == -1) {
            long threadId = data.getLongExtra("EXTRA_THREAD_ID", -1);
            int threadType = data.getIntExtra("EXTRA_THREAD_TYPE", 1);
            long receiver = data.getLongExtra("EXTRA_CHAT_USER", -1);
            String activityId = data.getStringExtra("EXTRA_RESULT_GAME_ID");
            GameBoxChatActivity.startChat(context, threadId, threadType, receiver, activityId);
        }
    }
}

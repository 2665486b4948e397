/*
 * Drives the share page. registerListeners loads the stored login info on the disk executor and
 * fetches friend recommendations on the network executor. The list is shown through a main-looper
 * handler and saved to the social database. When location permission is granted, recommendations
 * are fetched at once if a saved latitude and longitude exist, and otherwise after the first
 * location fix. A login request posted with code 10004 goes to LoginController, and its outcome
 * comes back as 10005 (finish the activity), 10002 (error toast with the status code) or 10008
 * (token-expired toast). destroy clears the handler and unregisters the location callback.
 */
package com.tordelia.pupolar.app.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.LocationCallback;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.util.List;

public class SharePresenter implements SharePageContract.Presenter {

    private Context context;
    private SharePageContract.View2 view;

    private boolean initialized = false;

    /**
     * Filled by loadLocationTask on the disk executor and read by release, so it stays null until
     * that task has run.
     */
    private LoginInfo platformInfo = null;

    /**
     * Bound to the main looper, so view calls land on the UI thread even when posted from executor
     * threads or login callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    List<FriendRecommendResponse> result = (List<FriendRecommendResponse>) msg.obj;
                    view.showFriends(result);
                    break;
                case 10002:
                    view.hideLoading();
                    String errorCode = (String) msg.obj;
                    // Formats the login error string with the status code string carried in the
                    // message.
                    ToastUtil.showToast(context, String.format(context.getString(R.string.login_error_tips), errorCode), 0);
                    break;
                case 10003:
                    onRetry();
                    break;
                case 10005:
                    view.hideLoading();
                    closeActivity();
                    break;
                case 10008:
                    view.hideLoading();
                    ToastUtil.showToast(context, context.getString(R.string.login_error_third_token_expire_tips), 0);
                    break;
                case 10004:
                    // A LoginRequest posted under 10004 is passed to requestLogin on the main
                    // thread.
                    LoginRequest request = (LoginRequest) msg.obj;
                    requestLogin(request);
                    break;
                // Codes without a case are ignored here.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void requestLogin(LoginRequest request) {
        Logger2.debug("SharePresenter", "requestLoginInfo = " + request.toString());
        // The loading indicator shown here is hidden by the 10005, 10002 or 10008 handler cases.
        view.showLoading();

        request.setChangeAccount(1);
        LoginController.loginWithRequest(request, new LoginController.LoginCallback() {
            @Override
            public void onSuccess(int statusCode, Object result) {
                // Each login outcome is posted to mainHandler instead of touching the view
                // directly.
                mainHandler.sendMessage(mainHandler.obtainMessage(10005));
            }

            @Override
            public void onFailed(int statusCode, Object result) {
                mainHandler.sendMessage(mainHandler.obtainMessage(10002, String.valueOf(statusCode)));
            }

            @Override
            public void onError(int statusCode, Object result) {
                // Status 7 gets the token-expired toast. Every other error is posted as 10002 with
                // the status code, the same as onFailed.
                if (statusCode == 7) {
                    mainHandler.sendMessage(mainHandler.obtainMessage(10008));
                } else {
                    mainHandler.sendMessage(mainHandler.obtainMessage(10002, String.valueOf(statusCode)));
                }

            }
        });
    }

    @Override
    public void destroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        // Unregistering keeps a later location fix from starting a fetch after the page is
        // destroyed.
        LocationManagerUtil.getInstance().removeCallback(locationListener);
    }

    private void closeActivity() {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = ((Activity) context);
        activity.finish();
    }

    public SharePresenter(Context context, SharePageContract.View2 view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isLocationEnabled() {
        // Always reports false.
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void registerListeners() {
        // Both tasks run on different executors with no ordering between them, so platformInfo may
        // still be null when recommendations arrive.
        AppExecutors2.getDiskIoExecutor().execute(loadLocationTask);
        fetchRecommendations(false);
    }

    @Override
    public void release() {
        // Without network, nothing happens and no message is shown.
        if (!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
            return;
        }

        // Depends on platformInfo having been loaded by loadLocationTask. Platform 1 calls
        // bindFacebook; any other value shows a toast through the view with type 1.
        if (platformInfo.getPlatform() == 1) {
            bindFacebook();
        } else {
            view.showToast(context.getString(R.string.confire_change_facebook_tips), 1);
        }
    }

    private void bindFacebook() {
    }

    public void onRetry() {
    }

    private Runnable loadLocationTask = new Runnable() {
        @Override
        public void run() {
            platformInfo = LoginInfoDao.getLoginInfo(context);
        }
    };

    private Runnable loadRecommendTask = new Runnable() {
        @Override
        public void run() {
            String result = ServerRequest.sendLocationSync();
            List<FriendRecommendResponse> friendRecommendResponseList = ServerResultParser.parseFriendRecommendList(result);

            Logger2.info("SharePresenter", "friendRecommendResponseList size = "
                    + (friendRecommendResponseList != null ? friendRecommendResponseList.size() : 0));

            // A non-empty list is posted for display and then saved on this network thread.
            // Otherwise only the loading indicator is hidden, on the main thread.
            if(friendRecommendResponseList != null && friendRecommendResponseList.size() > 0){
                mainHandler.sendMessage(mainHandler.obtainMessage(10001, friendRecommendResponseList));
                addFriends(friendRecommendResponseList);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                    }
                });
            }
        }
    };

    private void fetchRecommendations(boolean needLoading) {
        // Only the permission and location paths pass true. registerListeners fetches without
        // showing the indicator.
        if(needLoading){
            view.showLoading();
        }
        AppExecutors2.getNetworkExecutor().execute(loadRecommendTask);
    }

    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public void addFriends(List<FriendRecommendResponse> result) {
        for (FriendRecommendResponse temp : result) {
            // Same mapping as in the add-friend presenter, except that the third argument is 0.
            UserProfile item = ChatItemFactory.createChatItem(temp.getAccountId(), 0, 0, 0, "",
                    temp.getHeaderImg(), temp.getNickName(), "");
            SocialDBHelper.getInstance().saveUserInfoToDB(item, false);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, and a null intent is ignored. Missing extras default to thread
        // id -1, thread type 1 and receiver -1.
        if(requestCode == 2001 && resultCode == -1 && data != null){

            long threadId = data.getLongExtra("EXTRA_THREAD_ID", -1);
            int threadType = data.getIntExtra("EXTRA_THREAD_TYPE", 1);
            long receiver = data.getLongExtra("EXTRA_CHAT_USER", -1);
            String activityId = data.getStringExtra("EXTRA_RESULT_GAME_ID");
            GameBoxChatActivity.startChat(context, threadId, threadType, receiver, activityId);
        }
    }

    @Override
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If onPermissionResult returns false, nothing here runs, including onPermissionHandled.
        if(LocationManagerUtil.getInstance().onPermissionResult((Activity)context, requestCode, permissions, grantResults)){
            // A saved coordinate of exactly 0 on either axis counts as no location. The presenter
            // then waits for locationListener with the loading indicator shown.
            if(LocationManagerUtil.getInstance().getSavedLatitude() == 0 || LocationManagerUtil.getInstance().getSavedLongitude() == 0){
                Logger2.info("SharePresenter", "onRequestPermissionsResult isGranted == true dont have location.");
                LocationManagerUtil.getInstance().addCallback(locationListener);
                view.showLoading();
            }else{
                Logger2.info("SharePresenter", "onRequestPermissionsResult isGranted == true has location.");
                fetchRecommendations(true);
            }
            // Reached in both branches once permission is granted.
            view.onPermissionHandled();
        }
    }

    private LocationCallback locationListener = new LocationCallback() {
        // Per-listener flag: only the first non-null location triggers a fetch, and later fixes
        // are just logged. It is never reset, so a second grant that waits on this listener
        // fetches nothing.
        private boolean firstLocation = true;
        @Override
        public void onLocationReceived(Location location) {
            if(location != null){
                Logger2.info("SharePresenter", "onLocationChanged == " + location.getLatitude() + " : " + location.getLongitude());
                if (firstLocation) {
                    fetchRecommendations(true);
                    firstLocation = false;
                }else{
                    Logger2.info("SharePresenter", "onLocationChanged have requested ...");
                }
            }else{
                Logger2.info("SharePresenter", "onLocationChanged == null");
            }

        }
    };

}

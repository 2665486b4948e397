/*
 * Runs the sign-in flow and the account summary for the personal page. A third-party login helper
 * supplies a login request, which is sent through LoginController, while the history-login dialog
 * reports its result through a callback. Each outcome becomes a numbered message on a main-looper
 * Handler that updates the view, shows toasts and, on success, refreshes coins and tasks and may
 * open the game screen. registerListeners subscribes to ProfileUtil profile changes and loads
 * stored login info on a disk executor, and onProfileRequested undoes this. changeAccountMode and
 * autoEnterGame, set from outside, decide whether a successful login leaves the page.
 */
package com.tordelia.pupolar.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.login.wechat.LoginListener;
import com.tordelia.pupolar.app.login.wechat.WechatLoginHelper;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.HistoryLoginDialog;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.WelfareListReq;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class ProfileLoginPresenter implements ProfileContract.ProfilePresenter, ProfileUtil.ContentChangedListener {

    /**
     * Holds the last id passed to onMenuClicked. The value 2 marks the login as an account change
     * and keeps enterGame from leaving the page.
     */
    private int changeAccountMode = 0;

    @Override
    public void setAutoEnterGame(boolean autoEnterGame) {
        this.autoEnterGame = autoEnterGame;
    }

    /**
     * True by default; when set to false, a successful login stays on this page.
     */
    boolean autoEnterGame = true;

    @Override
    public void onMenuClicked(int id) {
        changeAccountMode = id;
        // Also resets the stored status of task "1" to 0.
        TaskDao.updateTaskStatus(context, String.valueOf(1), 0);
    }

    private List<ProfileInfo> userList;
    private Context context;
    private ProfileContract.ProfileView view;
    private WechatLoginHelper googleHelper;
    private ProfileInfo currentUser;

    /**
     * The context must be an Activity: the login helper receives it cast, and enterGame later
     * finishes it.
     */
    ProfileLoginPresenter(Context context, ProfileContract.ProfileView profileView) {
        this.context = context;
        this.view = profileView;
        userList = new ArrayList<>();
        googleHelper = new WechatLoginHelper((Activity)context);
    }

    @Override
    public void onLoginRequested() {
        googleHelper.login2(new LoginListener() {
            @Override
            public void onLogout() {
            }

            @Override
            public void onLogin() {
            }

            @Override
            public void onLoginSuccess(LoginRequest account) {
                // A null account is posted as the 10010 error, which reaches the view as
                // showFriendCount(2).
                if(account == null) {
                    Logger2.info("ProfileBrowsePresenter", "getGoogleProfile: account == null");
                    handler.sendEmptyMessage(LOGIN_TOUCH_DOWN_ERROR);
                    return;
                }

                // The request is handed to the main looper, where case 10004 calls login.
                handler.sendMessage(handler.obtainMessage(10004, account));
            }
        });
    }

    private HistoryLoginDialog dialog;

    /**
     * Result callback for the history-login dialog. Success posts 10005, code 7 posts 10008, and
     * any other failure or error posts 10006.
     */
    private LoginController.LoginCallback loginCallback = new LoginController.LoginCallback() {

        @Override
        public void onSuccess(int code, Object data) {
            handler.sendMessage(handler.obtainMessage(10005));
        }

        @Override
        public void onFailed(int code, Object data) {
            Logger2.debug("ProfileBrowsePresenter", "errcode = " + code + " msg =  " + data);
            if(code == 7) {
                handler.sendMessage(handler.obtainMessage(10008));
                return;
            }
            handler.sendMessage(handler.obtainMessage(10006));
        }

        @Override
        public void onError(int code, Object data) {
            Logger2.debug("ProfileBrowsePresenter", "errcode = " + code + " msg =  " + data);
            if(code == 7) {
                handler.sendMessage(handler.obtainMessage(10008));
                return;
            }
            handler.sendMessage(handler.obtainMessage(10006));
        }

    };

    private HistoryLoginDialog.HistoryLoginDialogBuilder.HistoryLoginCallback dialogListener = new HistoryLoginDialog.HistoryLoginDialogBuilder.HistoryLoginCallback() {
        @Override
        public void onItemSelected(ProfileInfo profileInfo) {
            // Remembers the chosen account so that clearLoginToken can save its id if that login
            // later ends in code 7.
            selectedUser = profileInfo;
            view.initPresenter();
        }

        @Override
        public void onDismiss() {
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Dismissing deletes the stored history logins through the content provider on
                    // the disk executor; onDontUse closes the dialog without deleting them.
                    AppContext.application.getContentResolver().delete(GameContract.LoginContract.DELETE_HISTORY_LOGIN_INFO_URI, "", null);
                }
            });
            dialog.dismiss();
        }

        @Override
        public void onDontUse() {
            dialog.dismiss();
        }
    };

    @Override
    public void onContentChanged() {
        // Login info reloads asynchronously and arrives later as 10002, while 10001 shows the
        // profile read on the next line.
        loadCurrentUser();
        currentUser = ProfileUtil.getInstance(context).getCurrentProfile();
        handler.sendEmptyMessage(10001);
    }

    @Override
    public void registerListeners() {
        // currentUser is read before the first 10001 message is sent, so that message has a
        // profile to show. onProfileRequested must be called later to remove this listener and any
        // queued messages.
        currentUser = ProfileUtil.getInstance(context).getCurrentProfile();
        ProfileUtil.getInstance(context).addListener(this);
        loadCurrentUser();
        handler.sendEmptyMessage(10001);
    }

    private void loadCurrentUser() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = LoginInfoDao.getLoginInfo(AppContext.application);
                handler.sendMessage(handler.obtainMessage(10002, loginInfo));
            }
        });
    }

    private ProfileInfo selectedUser;

    /**
     * Main-looper handler that turns message codes into view, toast, dialog and navigation calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    // Reads currentUser when the message is handled, not when it was sent.
                    view.showSocialUser(currentUser);
                    break;
                case 10002:
                    view.showUserSummary((LoginInfo) msg.obj);
                    break;
                case 10003:
                    onAccountInfoRequested();
                    break;
                case 10004:
                    LoginRequest account = (LoginRequest)msg.obj;
                    login(account);
                    break;
                case 10005:
                    ToastUtil.show(context, R.string.login_success, Toast.LENGTH_SHORT);
                    // On success it shows the toast, resets the view and calls showLoadError, then
                    // calls enterGame, which may finish the Activity.
                    view.initView();
                    view.showLoadError();
                    enterGame();
                    break;
                case 10006:
                    view.initView();
                    ToastUtil.showText(context, context.getString(R.string.login_error_login_again_tips), Toast.LENGTH_SHORT);
                    break;
                case 10007:
                    showConfirmDialog();
                    break;
                case 10008:
                    view.initView();
                    // the history login dialog is not shown when the expiry comes from a direct login
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // Saves the account chosen in the history dialog, if one was chosen.
                    clearLoginToken();
                    ToastUtil.showText(context, context.getString(R.string.login_error_third_token_expire_tips), Toast.LENGTH_SHORT);
                    break;
                // The three local error codes reach the view as the values 2, 1 and 7 passed to
                // showFriendCount.
                case LOGIN_TOUCH_DOWN_ERROR:
                    view.showFriendCount(2);
                    break;
                case LOGIN_GOOGLE_ERROR:
                    view.showFriendCount(1);
                    break;
                case LOGIN_GOOGLE_ACCOUNT_LOAD_ERROR:
                    view.showFriendCount(7);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void start() {

    }

    @Override
    public void onProfileRequested() {
        if(handler != null) {
            // Tears down what registerListeners set up: queued messages are dropped and the
            // profile listener is removed.
            handler.removeCallbacksAndMessages(null);
        }
        ProfileUtil.getInstance(context).removeListener(this);
    }

    @Override
    public void onSettingsClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("click", String.valueOf(1));
        // Only logs the analytics event; no navigation happens here.
        AnalyticsUtil.logEvent("personal_center_setting_enter", bundle);
    }

    /**
     * Overwrites the stored value under the key instead of removing it; apply writes to disk
     * asynchronously.
     */
    public static void clearLoginCache() {
        SharedPreferences sharedPreferences = AppContext.application.getSharedPreferences("ProfileBrowsePresenter_SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("ProfileBrowsePresenter_KEY", "");
        edit.apply();
    }
    @Override
    public void onCoinQueried() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Starts as an empty CoinBean and is replaced only when the server reply parses
                // with ret 0.
                CoinBean bean = new CoinBean();
                try {
                    String coinString = ServerRequest.fetchSignInfo();
                    WelfareListReq.CoinReq coinReq = new Gson().fromJson(coinString, WelfareListReq.CoinReq.class);
                    if(coinReq.getRet() == 0) {
                        bean = coinReq.getData();
                    }
                } catch (Exception e) {
                    // Any failure is only logged, including a reply that parses to null.
                    Log.e("ProfileBrowsePresenter", "queryCoin error is " + e.getMessage());

                } finally {
                    // The finally block reports on every path, always with success false and from
                    // the disk-executor thread. The bean stays empty when the fetch or the parse
                    // failed.
                    view.onSignResult(false, bean);
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(runnable);
    }

    public void onAccountInfoRequested() {
    }

    /**
     * Local message codes for login failures, handled alongside the numbered cases.
     */
    private static final int LOGIN_GOOGLE_ERROR = 10011;

    private static final int LOGIN_TOUCH_DOWN_ERROR = 10010;

    private static final int LOGIN_GOOGLE_ACCOUNT_LOAD_ERROR = 10022;

    private void showConfirmDialog() {
        HistoryLoginDialog.HistoryLoginDialogBuilder builder = new HistoryLoginDialog.HistoryLoginDialogBuilder(context);
        builder.setLoginListener(loginCallback);
        builder.setCallback(dialogListener);
        builder.addInfos(userList);
        // The dialog is kept so that case 10008 and the dialog callbacks can dismiss it.
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Runs on the disk executor and stores the id of the account picked in the dialog; nothing is
     * written when no account was picked.
     */
    private void clearLoginToken() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(selectedUser != null) {
                    AccountManager.getInstance().saveAccountId(selectedUser.getAccountId());
                }
            }
        });
    }
    private void login(final LoginRequest request) {
        // initPresenter is called on the view before the request is sent.
        view.initPresenter();
        // Only mode 2 is written into the request; any other menu id sends it unchanged.
        if(changeAccountMode == 2) {
            request.setChangeAccount(changeAccountMode);
        }
        LoginController.loginWithRequest(request, new LoginController.LoginCallback() {

            @Override
            public void onSuccess(int code, Object data) {
                EventReporter.reportLoginSuccess(String.valueOf(request.getPlatform()));
                handler.sendMessage(handler.obtainMessage(10005));
            }

            @Override
            public void onFailed(int code, Object data) {
                // onFailed maps the failure by platform first and then reports it, even for code
                // 7. onError reports first and sends code 7 to the 10008 path instead. Example:
                // onError with code 7 on platform 1 posts 10008, not 10011.
                handleLoginFailure(request.getPlatform());
                reportLoginError(code, data, request);
            }

            @Override
            public void onError(int code, Object data) {
                reportLoginError(code, data, request);
                if(code == 7) {
                    handler.sendMessage(handler.obtainMessage(10008));
                    return;
                }
                handleLoginFailure(request.getPlatform());
            }

        });
    }

    private void enterGame() {
        // Coin balance and task list are refreshed with no view attached, before either early
        // return, so they reload even when the page stays open.
        TaskBasicPresenter presenter = new TaskBasicPresenter(context, null);
        presenter.loadCoinBalance(false);
        presenter.loadTaskList(true);

        if(changeAccountMode == 2) {
            return;
        }

        if(!autoEnterGame) {
            return;
        }

        // Opening the game screen also finishes the current Activity, which requires context to be
        // an Activity.
        context.startActivity(new Intent(context, GameMainActivity.class));
        ((Activity)context).finish();
    }

    private void reportLoginError(int code, Object data, LoginRequest request) {
        // Platform 6 is reported under its own number and every other platform as "0". data must
        // be null or a String, because it is cast.
        if(request.getPlatform() == 6) {
            LoginController.reportLoginFailure(String.valueOf(6), String.valueOf(code), data == null? "":(String)data);
        } else {
            LoginController.reportLoginFailure("0", String.valueOf(code), data == null? "":(String)data);
        }
    }

    private void handleLoginFailure(int type) {
        // Platform 1 ends in showFriendCount(1), platform 2 in showFriendCount(2), and any other
        // platform in the generic 10006 retry toast.
        if(type == 1) {
            handler.sendEmptyMessage(LOGIN_GOOGLE_ERROR);
        } else if(type == 2) {
            handler.sendEmptyMessage(LOGIN_TOUCH_DOWN_ERROR);
        } else {
            handler.sendMessage(handler.obtainMessage(10006));
        }
    }
}

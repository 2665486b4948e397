/*
 * Runs login on the login screen: it offers saved profiles for a history-account login, starts
 * third-party or factory-built logins, and turns their results into screen actions. Network and
 * disk callbacks do not act on the screen themselves; they post numbered messages to a main-thread
 * Handler, which shows toasts, notifies the flow presenter, opens the account dialog or enters the
 * game. start() must run before the other methods, because it creates the profile list, the
 * request factory and the login helper that they use. The changeAccount and agreeChecked fields,
 * both set from outside, decide whether a successful login opens GameMainActivity.
 */
package com.tordelia.pupolar.app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.request.LoginRequestFactory;
import com.tordelia.pupolar.app.login.wechat.LoginListener;
import com.tordelia.pupolar.app.login.wechat.WechatLoginHelper;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ResetHelper;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.HistoryLoginDialog;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.data.GameContract;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter implements LoginFlowContract.LoginFlowView {

    private WechatLoginHelper wechatLoginHelper;

    /**
     * Filled on a disk thread by registerListeners and shown in the history dialog; it stays empty
     * when no saved profiles exist.
     */
    private List<ProfileInfo> profiles;

    /**
     * Set when the user picks an entry in the history dialog; saveOfflineProfile stores it on the
     * expired-token path (message 10008) and does nothing while it is null.
     */
    private ProfileInfo selectedProfile;

    private HistoryLoginDialog historyDialog;

    /**
     * Bound to the main looper so every branch can touch views. 10004 starts a login with the
     * attached request, 10005 handles success, 10006 shows a generic retry toast, 10007 opens the
     * history dialog, 10008 handles an expired third-party token, 10010 and 10011 pass flow errors
     * 2 and 1, 10022 passes error 7, and 10003 calls onLoginReset. Other codes only reach the base
     * handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10004: {
                    LoginPresenter.this.doLogin((LoginRequest) msg.obj);
                    break;
                }
                case 10005: {
                    ToastUtil.show(activity, R.string.login_success, Toast.LENGTH_SHORT);
                    presenter.onAgree();
                    presenter.onDisagree();
                    enterGameAfterLogin();
                    break;
                }
                case 10006: {
                    presenter.onAgree();
                    ToastUtil.show(activity, activity.getString(R.string.login_error_login_again_tips), Toast.LENGTH_SHORT);
                    break;
                }
                case 10007:{
                    showAccountDialog();
                    break;
                }
                case 10008:{
                    presenter.onAgree();
                    if (historyDialog != null) {
                        historyDialog.dismiss();
                    }
                    // Writes the history-dialog selection, if there is one, as the offline account
                    // on a disk thread.
                    saveOfflineProfile();
                    ToastUtil.show(activity, activity.getString(R.string.login_error_third_token_expire_tips), Toast.LENGTH_SHORT);
                    break;
                }
                case 10010: {
                    presenter.onError(2);
                    break;
                }
                case 10011: {
                    presenter.onError(1);
                    break;
                }
                case 10022:{
                    presenter.onError(7);
                    break;
                }
                case 10003:
                    onLoginReset();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Activity activity;
    private LoginFlowContract.LoginFlowPresenter presenter;
    /**
     * Defaults to 0 and is set by showError. The value 2 is copied onto the outgoing request in
     * doLogin and keeps enterGameAfterLogin from opening the game.
     */
    private int changeAccount = 0;

    public LoginPresenter(Activity activity, LoginFlowContract.LoginFlowPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void start() {
        Logger2.info("LoginPresenter", "init");
        profiles = new ArrayList<>();
        loginRequestFactory = new LoginRequestFactory(activity);
        wechatLoginHelper = new WechatLoginHelper(activity);
    }

    @Override
    public void registerListeners() {
        // The offline-info and profile reads run on the disk executor; only showing the dialog is
        // posted back to the main thread, as message 10007.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountOfflineInfo accountOfflineInfo = AccountManager.getInstance().getOfflineInfo();
                // With no offline account, the saved profiles are offered in the history dialog,
                // but only when at least one exists. With an offline account,
                // AccountOfflineActivity is started instead and no dialog appears.
                if(accountOfflineInfo == null){
                    List<ProfileInfo> profileInfoList = ProfileDao.getAllProfiles(AppContext.application);
                    Logger2.info("LoginPresenter", "accountOfflineInfo == null profileInfoList size = " + profileInfoList.size());
                    if(!profileInfoList.isEmpty()) {
                        profiles.addAll(profileInfoList);
                        handler.sendMessage(handler.obtainMessage(10007));
                    }
                }else{
                    Logger2.info("LoginPresenter", "accountOfflineInfo != null");
                    AccountOfflineActivity.start(accountOfflineInfo, true);
                }
            }
        });
        // Runs at once on the calling thread, without waiting for the disk task above.
        ResetHelper.resetAll();
    }

    @Override
    public void navigateHome() {
        // A null account becomes flow error 2 through message 10010. Otherwise the request reaches
        // doLogin through message 10004, so the login starts on the main thread.
        wechatLoginHelper.login2(new LoginListener() {
            @Override
            public void onLogin() {

            }

            @Override
            public void onLoginSuccess(LoginRequest account) {
                if(account == null) {
                    Logger2.info("LoginPresenter", "getGoogleProfile: account == null");
                    handler.sendEmptyMessage(10010);
                } else {
                    handler.sendMessage(handler.obtainMessage(10004, account));
                }
            }

            @Override
            public void onLogout() {

            }
        });
    }

    @Override
    public void showTerms() {
        // Uses the factory created in start(), so calling this before start() fails on a null
        // factory.
        doLogin(loginRequestFactory.createLoginRequest());
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void showLoginPage() {

    }

    private LoginRequestFactory loginRequestFactory;

    public void onLoginReset(){
    }

    /**
     * Defaults to true. When setAgreeChecked sets it to false, a successful login still loads the
     * tasks but stays on this screen.
     */
    boolean agreeChecked = true;
    /**
     * Handed to the history dialog, which runs the login for a chosen profile. Success maps to
     * 10005. Failure and error both map to 10008 when the code is 7 and to 10006 for any other
     * code.
     */
    private LoginController.LoginCallback loginCallback = new LoginController.LoginCallback() {
        @Override
        public void onSuccess(int errCode, Object msg) {
            handler.sendMessage(handler.obtainMessage(10005));
        }

        @Override
        public void onFailed(int errCode, Object msg) {
            Logger2.debug("LoginPresenter", "errcode = " + errCode + " msg =  " + msg);
            if(errCode == 7) {
                handler.sendMessage(handler.obtainMessage(10008));
            } else {
                handler.sendMessage(handler.obtainMessage(10006));
            }
        }

        @Override
        public void onError(int errCode, Object msg) {
            Logger2.debug("LoginPresenter", "errcode = " + errCode + " msg =  " + msg);
            if(errCode == 7) {
                handler.sendMessage(handler.obtainMessage(10008));
            } else {
                handler.sendMessage(handler.obtainMessage(10006));
            }
        }
    };

    /**
     * onItemSelected keeps the choice for saveOfflineProfile. onDismiss also deletes the stored
     * history-login rows through the content provider, while onDontUse only closes the dialog.
     */
    private HistoryLoginDialog.HistoryLoginDialogBuilder.HistoryLoginCallback historyCallback = new HistoryLoginDialog.HistoryLoginDialogBuilder.HistoryLoginCallback() {
        @Override
        public void onItemSelected(ProfileInfo profileInfo) {
            selectedProfile = profileInfo;
            presenter.onBack();
        }

        @Override
        public void onDismiss() {
            AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppContext.application.getContentResolver().delete(GameContract.LoginContract.DELETE_HISTORY_LOGIN_INFO_URI, "", null);
                }
            });
            // The dialog closes right after the delete is queued and does not wait for it to
            // finish.
            historyDialog.dismiss();
        }

        @Override
        public void onDontUse() {
            historyDialog.dismiss();
        }
    };
    /**
     * Builds a new dialog over the current profiles list on each call and keeps it in
     * historyDialog, so the 10008 path can close it.
     */
    private void showAccountDialog(){
        HistoryLoginDialog.HistoryLoginDialogBuilder historyLoginDialogBuilder = new HistoryLoginDialog.HistoryLoginDialogBuilder(activity);
        historyLoginDialogBuilder.setLoginListener(loginCallback);
        historyLoginDialogBuilder.setCallback(historyCallback);
        historyLoginDialogBuilder.addInfos(profiles);
        historyDialog = historyLoginDialogBuilder.build();
        historyDialog.show();
    }

    private void saveOfflineProfile(){
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(selectedProfile != null) {
                    AccountManager.getInstance().saveOfflineAccount(selectedProfile.getAccountData());
                }
            }
        });
    }

    /**
     * presenter.onBack() runs before the network call. onFailed always takes the per-platform
     * fallback. onError posts 10008 for code 7 and otherwise takes the same fallback. Both failure
     * paths report the error, and success reports the platform before posting 10005.
     */
    private void doLogin(final LoginRequest request){
        presenter.onBack();
        if(changeAccount == 2){
            request.setChangeAccount(changeAccount);
        }
        LoginController.loginWithRequest(request, new LoginController.LoginCallback() {
            @Override
            public void onSuccess(int resultCode, Object data) {
                EventReporter.reportLoginSuccess(String.valueOf(request.getPlatform()));
                handler.sendMessage(handler.obtainMessage(10005));
            }

            @Override
            public void onFailed(int resultCode, Object error) {
                onPlatformLoginFailed(request.getPlatform());
                reportLoginError(resultCode, error, request);
            }

            @Override
            public void onError(int resultCode, Object error) {
                reportLoginError(resultCode, error, request);
                if(resultCode == 7) {
                    handler.sendMessage(handler.obtainMessage(10008));
                } else {
                    onPlatformLoginFailed(request.getPlatform());
                }
            }
        });
    }

    /**
     * Only platform 6 is reported under its own id; every other platform is reported as "0". A
     * null error becomes an empty message, and a non-null error must be a String because it is
     * cast.
     */
    private void reportLoginError(int resultCode, Object error, LoginRequest request){
        if(request.getPlatform() == 6) {
            LoginController.reportLoginFailure(String.valueOf(6),
                    String.valueOf(resultCode), error==null? "" : (String)error);
        } else {
            LoginController.reportLoginFailure("0",
                    String.valueOf(resultCode), error==null? "" : (String)error);
        }
    }

    /**
     * Platform 1 posts 10011 (flow error 1), platform 2 posts 10010 (flow error 2), and any other
     * platform posts 10006, which shows the generic retry toast.
     */
    private void onPlatformLoginFailed(int platform){
        if(platform == 1){
            handler.sendEmptyMessage(10011);
        } else if(platform == 2){
            handler.sendEmptyMessage(10010);
        }else{
            handler.sendMessage(handler.obtainMessage(10006));
        }
    }

    @Override
    public void dismissDialog(){
        if(handler != null){
            // Drops only the messages already queued; results posted after this call are still
            // handled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void showError(int type) {
        this.changeAccount = type;
        TaskDao.updateTaskStatus(activity, String.valueOf(1), 0);
    }

    @Override
    public void setAgreeChecked(boolean agreeChecked) {
        this.agreeChecked = agreeChecked;
    }

    /**
     * The coin balance and task list load before either check, so they refresh even when
     * changeAccount is 2 or the agreement is unchecked. Only after both checks pass is the game
     * opened and this activity finished.
     */
    private void enterGameAfterLogin() {
        TaskBasicPresenter taskBasicPresenter = new TaskBasicPresenter(activity, null);
        taskBasicPresenter.loadCoinBalance(false);
        taskBasicPresenter.loadTaskList(true);
        if(changeAccount == 2) {
            return;
        }
        if(!agreeChecked) {
            return;
        }
        activity.startActivity(new Intent(activity, GameMainActivity.class));
        activity.finish();
    }
}

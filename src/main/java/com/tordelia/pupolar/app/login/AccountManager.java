/*
 * Keeps the app's login state behind one lazily created instance. The login checks read the
 * current profile from ProfileUtil. logout clears the stored login info, stops the socket service,
 * resets app state and refreshes the profile. login sends an API request, resends it at most once
 * while the network is connected, and then hands the failure to the caller's callback. The
 * remaining methods read and write flags and an offline-account JSON string in one private
 * SharedPreferences file, ACCOUNT_SP_FILE_NAME.
 */
package com.tordelia.pupolar.app.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.ResetHelper;
import com.tordelia.pupolar.app.util.AppExecutors2;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    private static AccountManager instance;
    /**
     * Profile source behind every login check and getAccountId; obtained once in the constructor,
     * which needs AppContext.application to be set already.
     */
    private ProfileUtil userInfoManager;

    private AccountManager() {
        userInfoManager = ProfileUtil.getInstance(AppContext.application);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }

        return instance;
    }

    /**
     * Logged in means a current profile exists and its account id is positive, so an id of 0 or
     * below counts as logged out.
     */
    public boolean isLoggedIn() {
        return userInfoManager.getCurrentProfile() != null
                && userInfoManager.getCurrentProfile().getAccountId() > 0;
    }

    /**
     * Same test as isLoggedIn plus a stored platform equal to 7; short-circuit && means the login
     * info is read only after the profile test passes.
     */
    public boolean isLoggedInAsType7() {
        return userInfoManager.getCurrentProfile() != null
                && userInfoManager.getCurrentProfile().getAccountId() > 0
                && LoginInfoDao.getLoginInfo(AppContext.application).getPlatform() == 7;
    }

    public boolean isLoggedInAsType6() {
        return userInfoManager.getCurrentProfile() != null
                && userInfoManager.getCurrentProfile().getAccountId() > 0
                && LoginInfoDao.getLoginInfo(AppContext.application).getPlatform() == 6;
    }

    /**
     * Unlike isLoggedIn, there is no null check here, so a missing current profile makes this
     * throw NullPointerException.
     */
    public long getAccountId() {
        return userInfoManager.getCurrentProfile().getAccountId();
    }

    /**
     * Runs synchronously on the calling thread. The exit broadcast goes only to receivers
     * registered with LocalBroadcastManager for that action, and only when needBroadcast is true.
     */
    public void logout(boolean needBroadcast) {
        LoginInfoDao.logout(AppContext.application);
        SocketServiceHelper.stop(AppContext.application);
        ResetHelper.resetAll();
        userInfoManager.refreshProfile();

        if (needBroadcast) {
            LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(new Intent("BROADCAST_RECEIVER_EXIT_ACTION"));
        }
    }

    /**
     * Runs on the disk I/O executor, so the method returns before the work is done. The id is
     * narrowed to int for the lookup, so values above Integer.MAX_VALUE wrap (2147483648 becomes
     * -2147483648); the profile delete uses the full long id.
     */
    public void saveAccountId(final long accountId) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LoginInfoDao.getLoginInfoByAccountId(AppContext.application, (int) accountId);
                ProfileDao.deleteProfile(AppContext.application, accountId);
            }
        });
    }

    /**
     * Reads the JSON keys n_model, accountId and time; a missing key yields an empty string or 0
     * through optString/optLong. Returns null when the stored value is not valid JSON, which
     * includes the empty default before any save and after clearOfflineInfo.
     */
    public AccountOfflineInfo getOfflineInfo() {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        String value = sp.getString("OFFLINE_SP_KEY", "");
        AccountOfflineInfo accountOfflineInfo = null;
        try {
            JSONObject object = new JSONObject(value);

            accountOfflineInfo = new AccountOfflineInfo();
            accountOfflineInfo.setDeviceModel(object.optString("n_model"));
            accountOfflineInfo.setOfflineAccountId(object.optLong("accountId"));
            accountOfflineInfo.setOfflineTime(object.optLong("time"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return accountOfflineInfo;
    }

    /**
     * Stores the account data (ProfileInfo.getAccountData) that getOfflineInfo reads.
     */
    public void saveOfflineAccount(String accountData) {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but getOfflineInfo in this process sees the new
        // value at once.
        sp.edit().putString("OFFLINE_SP_KEY", accountData).apply();
    }

    public void clearOfflineInfo() {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        // Stores an empty string rather than removing the key, so getOfflineInfo then fails to
        // parse it and returns null.
        sp.edit().putString("OFFLINE_SP_KEY", "").apply();
    }

    public void login(LoginRequest request, LoginController.LoginCallback callback) {
        Logger2.info(LOG_TAG,"apiLogin request....");
        final LoginRequestCallback loginRequestCallback = new LoginRequestCallback(request, callback);
        // A one-element array lets the anonymous listener flip the retry flag, which is shared
        // across both attempts.
        final boolean[] isRetryed = {false};
        final LoginRequest loginRequest = request;
        final LoginController.LoginCallback cb = callback;
        ApiClient.login(loginRequest, loginRequestCallback);
        loginRequestCallback.setListener(new LoginRequestCallback.OnLoginResponse() {
            @Override
            public void onResult(int errcode, Object object) {
                // Every call to onResult is handled as a failure of the current attempt.
                Logger2.info(LOG_TAG,"apiLogin onFailed errcode = " + errcode + " object = " + object + " isRetryed = " + isRetryed[0]);
                boolean isConnected = NetworkUtil2.isNetworkConnected(AppContext.application);
                // The first failure while connected resends the same request with the same
                // callback object, once, and reports retry_login. A second failure, or any failure
                // while offline, goes to cb.onFailed.
                if (!isRetryed[0] && isConnected) {
                    isRetryed[0] = true;
                    Logger2.info(LOG_TAG,"retry request....");
                    ApiClient.login( loginRequest, loginRequestCallback);
                    EventReporter.reportEvent("retry_login");
                } else {
                    Logger2.info(LOG_TAG,"not retry request....");
                    // The failure object must be a String or null, because this cast runs before
                    // cb.onFailed.
                    Logger2.debug(LOG_TAG, (String) object);
                    cb.onFailed(errcode, object);
                }
            }
        });
    }

    private static final String LOG_TAG = "AccountManager";
    /**
     * Set to true by LoginPrivacyAgreeActivity.initSdks when the user agrees; reads default to
     * false.
     */
    public void setPrivacyPageShown(boolean privacyShown) {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        sp.edit().putBoolean("PRIVACY_PAGE_SHOWED_SP_KEY", privacyShown).apply();
    }

    public boolean isPrivacyPageShown() {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        return sp.getBoolean("PRIVACY_PAGE_SHOWED_SP_KEY", false);
    }

    /**
     * One-way flag, since nothing here clears it; reportLoginFailure sends it as
     * is_logined_device.
     */
    public void markLoggedInDevice() {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        sp.edit().putBoolean("IS_LOGINED_DEVICE", true).apply();
    }

    public boolean isLoggedInDevice() {
        SharedPreferences sp = AppContext.application.getSharedPreferences("ACCOUNT_SP_FILE_NAME", Context.MODE_PRIVATE);
        return sp.getBoolean("IS_LOGINED_DEVICE", false);
    }
}

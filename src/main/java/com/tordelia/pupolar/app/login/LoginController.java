/*
 * Builds login requests and forwards them to AccountManager.login, which reports results through
 * LoginCallback. A request can come straight from the caller, from a given profile plus its stored
 * login info, or from the current stored login and profile. When no stored login exists it falls
 * back to a factory-built request. Login failures are also reported to analytics and to
 * EventReporter, with the reporter chosen by login type.
 */
package com.tordelia.pupolar.app.login;

import android.os.Bundle;

import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.request.LoginRequestFactory;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;

import java.util.Objects;

public class LoginController {

    public static void loginWithRequest(LoginRequest loginRequest, final LoginCallback callback) {
        AccountManager.getInstance().login(loginRequest, callback);
    }

    /**
     * Looks up stored login info by the profile's account id. If none is found or its id is 0, it
     * fails at once with code -3 and makes no network call.
     */
    public static void loginWithUserInfo(ProfileInfo profileInfo, final LoginCallback callback) {

        LoginInfo currentLogin = null;
        currentLogin = LoginInfoDao.getLoginInfoByAccountId(AppContext.application, profileInfo.getAccountId());
        if (currentLogin == null || currentLogin.getAccountId() == 0) {
            Logger2.error("LoginControler", "startLogin: currentLogin == null");
            callback.onFailed(-3, "currentLogin == null or currentLogin == null");
            return;
        }

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setHeaderImg(profileInfo.getHeaderImg());
        loginRequest.setAge(profileInfo.getAge());
        // Credentials (token, platform, openId) come from the stored login info; display fields
        // come from the profile.
        loginRequest.setToken(currentLogin.getToken());
        loginRequest.setPlatform(currentLogin.getPlatform());
        loginRequest.setOpenId(currentLogin.getOpenId());
        loginRequest.setNickName(profileInfo.getNickName());
        loginRequest.setConstellation(profileInfo.getConstellation());
        loginRequest.setSex(profileInfo.getSex());
        // The profile's region is sent as the request's address.
        loginRequest.setAddress(profileInfo.getRegion());
        loginRequest.setBirthday(profileInfo.getBirthday());

        AccountManager.getInstance().login(loginRequest, callback);
    }

    /**
     * Unlike loginWithUserInfo, a missing stored login is not a failure here: it logs a warning
     * and sends a fresh factory request instead.
     */
    public static void loginWithCurrentAccount(final LoginCallback callback) {
        LoginInfo currentLogin = LoginInfoDao.getLoginInfo(AppContext.application);
        ProfileInfo currentProfile = ProfileUtil.getInstance(AppContext.application).getCurrentProfile();

        if (currentLogin == null || currentLogin.getAccountId() == 0) {
            Logger2.warn("LoginControler", "startLogin: currentLogin == null");
            loginWithRequest(new LoginRequestFactory().createLoginRequest(), callback);
            return;
        }

        // Reached only with a stored login; currentProfile is read without a null check, so it
        // must exist by now.
        LoginRequest request = new LoginRequest();
        request.setHeaderImg(currentProfile.getHeaderImg());
        request.setAge(currentProfile.getAge());
        request.setToken(currentLogin.getToken());
        request.setPlatform(currentLogin.getPlatform());
        request.setOpenId(currentLogin.getOpenId());
        request.setNickName(currentProfile.getNickName());
        request.setConstellation(currentProfile.getConstellation());
        request.setSex(currentProfile.getSex());
        request.setAddress(currentProfile.getRegion());
        request.setBirthday(currentProfile.getBirthday());

        AccountManager.getInstance().login(request, callback);
    }

    public interface LoginCallback {

        /**
         * called on login success
         */
        void onSuccess(int errorCode, Object object);

        /**
         * called on login failed
         */
        void onFailed(int errorCode, Object msg);

        /**
         * called on error occur
         */
        void onError(int errorCode, Object object);

    }

    /**
     * Always logs a login_fail analytics event. Its error_msg joins the type, the code, the
     * current connectivity and msg, and the event also says whether this device was ever marked as
     * logged in.
     */
    public static void reportLoginFailure(String type, String code, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("error_type", type);
        bundle.putString("error_code", code);
        bundle.putString("error_msg", "error_type = " + type + " error_code = " + code + " error_msg " + " isNetworkConnected = " + NetworkUtil2.isNetworkConnected(AppContext.application) + " " + msg);
        if (AccountManager.getInstance().isLoggedInDevice()) {
            bundle.putString("is_logined_device", "1");
        } else {
            bundle.putString("is_logined_device", "0");
        }
        AnalyticsUtil.logEvent("login_fail", bundle);

        // Types "1" and "2" go to reportThirdLoginFail, and "6" and "0" go to reportSelfLoginFail.
        // Any other type, including null, gets only the analytics event.
        if (Objects.equals(type, String.valueOf(1)) || Objects.equals(type, String.valueOf(2))) {
            EventReporter.reportThirdLoginFail(type, code, msg);
        } else if (Objects.equals(type, String.valueOf(6))) {
            EventReporter.reportSelfLoginFail(type, code, msg);
        } else if (Objects.equals(type, "0")) {
            EventReporter.reportSelfLoginFail(type, code, msg);
        }
    }
}

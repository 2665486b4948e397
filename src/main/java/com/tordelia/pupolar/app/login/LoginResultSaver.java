/*
 * Persists a successful login on a worker thread and then reports success. run() first handles an
 * account switch. It then saves the credentials and the profile, records the account in the social
 * database, broadcasts the login locally, and sets the profile mode by whether the account is new.
 * Last, it calls callback.onSuccess with the raw reply. The profile save may start an avatar
 * download, and when that download completes it writes the profile a second time.
 */
package com.tordelia.pupolar.app.login;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.g.a.b.b.a.d.a_2;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.DownloadListener;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.model.network.entity.LoginResponse;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.io.File;

public class LoginResultSaver implements Runnable{

    private LoginRequest request;
    private LoginResponse response;
    private LoginController.LoginCallback callback;
    private Object data;

    public LoginResultSaver(LoginRequest request, LoginResponse response, LoginController.LoginCallback callback, Object data){
        this.request = request;
        this.response = response;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        boolean isErrAccountLogin = false;
        // For an account-change request (1 or 2) that the server marks as not new, the previous
        // login is cleared and the change broadcast is sent later. For example, changeAccount 2
        // with isNew 0 sends both broadcasts, while isNew 1 sends only the success one.
        if(request.getChangeAccount() == 1 || request.getChangeAccount() == 2){
            if(response.getIsNew() != 1) {
                LoginInfoDao.logout(AppContext.application);
                isErrAccountLogin = true;
            }
        }
        int accountId = response.getAccountId();
        int age = response.getAge();
        // The birthday comes from the request; every other profile value here comes from the
        // server reply.
        String birthday = request.getBirthday();
        String headerImg = response.getHeaderImg();
        String nickName = response.getNickName();
        String address = response.getAddress();
        int sex = response.getSex();
        int constellation = response.getConstellation();
        int like = response.getLike();
        String personSign = response.getPersonSign();
        String personVoice = response.getPersonVoice();
        String headerBannerJson = response.getHeaderBannerJson();
        // The request's platform is stored as the channel id.
        saveAccountInfo(request.getOpenId(), request.getToken(), accountId, request.getPlatform(), response.getgToken());
        saveProfileToDb(accountId, nickName, age, sex, constellation, headerImg, address, birthday, like, personSign, personVoice, headerBannerJson);
        SocialDBHelper.getInstance().saveUserLoginedTb(accountId);
        UserProfile userInfo = ChatItemFactory.createChatItem(accountId, sex, age, constellation, birthday, headerImg, nickName, address);
        SocialDBHelper.getInstance().saveUserInfoToDB(userInfo, true);
        //切换当前用户的时候发送广播
        if(isErrAccountLogin) {
            LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(new Intent("BROADCAST_ACCOUNT_CHANGED_ACTION"));
        }
        LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(new Intent("BROADCAST_ACCOUNT_LOGIN_SUCC_ACTION"));

        // A new account is reported as a registration for its platform and gets mode 1; any other
        // account gets mode 0.
        if (response.getIsNew() == 1) {
            EventReporter.reportNewUserRegister(String.valueOf(request.getPlatform()));
            ProfileUtil.getInstance(AppContext.application).setMode(1);
        } else {
            ProfileUtil.getInstance(AppContext.application).setMode(0);
        }
        // Called on this worker thread after the writes above; an avatar download may still be
        // running at this point.
        callback.onSuccess(0, data);
    }

    private void saveAccountInfo(String openId, String token, int accountId, int channelId, String gToken) {
        LoginInfo info = new LoginInfo();
        info.setOpenId(openId);
        info.setPlatform(channelId);
        info.setToken(token);
        // Every save stores the data as empty and sets the login flag to 1.
        info.setData("");
        info.setAccountId(accountId);
        info.setGToken(gToken);
        info.setLogin(1);
        LoginInfoDao.saveLoginInfo(AppContext.application, info);
    }

    /**
     * 存储账号信息到数据库
     *
     */
    private void saveProfileToDb(final int accountId, final String nickName, final int age, final int sex,
                                 final int constellation, final String headerImg, final String address, final String birthday,
                                 final int like, final String personSign, final String personVoice, final String headerBannerJson) {
        // The current profile's hometown field holds the stored local avatar path; it is read here
        // before the new profile replaces it.
        String dbLocalHeadImg = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getHometown();
        String dbHeadImg = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getHeaderImg();
        Logger2.info("MyDBRunnable", "dbLocalHeadImg = " + dbLocalHeadImg+
                " dbHeadImg = " + dbHeadImg +"  headerImg = " + headerImg);

        Logger2.info("MyDBRunnable", "personVoice = " + personVoice);

        // A download starts when a_2.a is true for either stored value, or when the stored network
        // avatar URL differs from the returned one; otherwise only the save below runs.
        if((a_2.a(dbLocalHeadImg))//对应本地头像为空
                ||(a_2.a(dbHeadImg))//原网络头像为空
                || !dbHeadImg.equals(headerImg)//已保存的网络头像与返回的不一致
                ) {
            Logger2.info("MyDBRunnable", "saveProfileInfoToDB update localImgHead");
            String fileDirPath = AppContext.application.getFilesDir().toString();
            // The file name is a hash of the avatar URL plus .jpg, placed in the app's files
            // directory.
            String fileName = CipherUtil.hash(headerImg) + ".jpg";
            try {
                ApiClient.downloadFile(headerImg, fileDirPath, fileName, new DownloadListener() {
                    @Override
                    public void onComplete(File file) {
                        Logger2.info("MyDBRunnable", "onDownloadSuccess file = " + file.getAbsolutePath());
                        ProfileInfo profileInfo = new ProfileInfo();
                        profileInfo.setAccountId(accountId);
                        profileInfo.setNickName(nickName);
                        profileInfo.setAge(age);
                        profileInfo.setSex(sex);
                        profileInfo.setConstellation(constellation);
                        profileInfo.setHeaderImg(headerImg);
                        profileInfo.setRegion(address);
                        profileInfo.setBirthday(birthday);
                        profileInfo.setHometown(file.getAbsolutePath());
                        profileInfo.setHeight(like);
                        profileInfo.setEmail(personVoice);
                        profileInfo.setSignature(personSign);
                        profileInfo.fromJson(headerBannerJson);
                        ProfileDao.saveProfile(AppContext.application, profileInfo);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger2.info("MyDBRunnable", "onDownloadFailed Exception = " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a download started. It saves at once with the previously stored
        // local path, or an empty string when there is none, so the profile exists before any
        // download finishes.
        Logger2.info("MyDBRunnable", "saveProfileInfoToDB don't download img...");
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.setAccountId(accountId);
        profileInfo.setNickName(nickName);
        profileInfo.setAge(age);
        profileInfo.setSex(sex);
        profileInfo.setConstellation(constellation);
        profileInfo.setHeaderImg(headerImg);
        profileInfo.setRegion(address);
        profileInfo.setBirthday(birthday);
        profileInfo.setHometown(dbLocalHeadImg == null ? "" : dbLocalHeadImg);
        profileInfo.setHeight(like);
        profileInfo.setEmail(personVoice);
        profileInfo.setSignature(personSign);
        profileInfo.fromJson(headerBannerJson);
        ProfileDao.saveProfile(AppContext.application, profileInfo);
    }
}

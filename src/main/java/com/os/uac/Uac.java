/*
 * A process-wide singleton that sets up logging, works out the app IDs from the arguments or from
 * manifest meta-data, and starts a daily token refresh. init must run before getAppId returns
 * anything useful. Calling init again repeats the logging and ID setup, but the refresh is
 * scheduled only once. Login state is simply whether the stored token is non-empty.
 * getUserMsgNative builds a profile from values cached in shared preferences. The third-party IDs
 * live in Constants statics that other code also reads.
 */
package com.os.uac;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.common.logger.log.AndroidLogAppender;
import com.common.logger.log.FileAppender;
import com.common.logger.log.Log;
import com.common.logger.log.MultipleAppender;
import com.os.uac.common.ThreadManager;
import com.os.uac.common.Threadable;
import com.os.uac.model.UserMsg;
import com.os.uac.utils.Constants;
import com.os.uac.utils.SharePreferUtils;
import com.os.uac.utils.TokenUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Uac {

    private static final String TAG = "Uac";
    /**
     * Empty until init sets it from the argument or the manifest.
     */
    private String APP_ID = "";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call and creates it
     * exactly once.
     */
    private static class SingletonHolder {
        private static final Uac INSTANCE = new Uac();
    }

    /**
     * Receives the three IDs currently held in Constants.
     */
    public interface AuthConfCallback {
        public void onResult(String wxAppId, String qqAppId, String wbAppId);
    }

    /**
     * Guards refreshToken so that repeated init calls schedule the daily task only once.
     */
    private boolean isRefreshing = false;


    public static Uac getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // Passes empty IDs so that the app ID is read from the manifest.
        init(context, "", "");
    }

    public void init(Context context, String appId, String wxAppId) {
        // Logging is set up first so that the error calls later in init, and in initFromManifests,
        // go to the configured appenders.
        initLog(context, "", 0L, true);
        this.APP_ID = appId;
        // The given wxAppId is stored even when it is empty. initFromManifests, which runs only
        // for an empty appId, replaces it only if the manifest has that key.
        Constants.setWxAppId(wxAppId);
        if (TextUtils.isEmpty(appId)) {
            initFromManifests(context);
        }
        if (TextUtils.isEmpty(APP_ID)) {
            Log.e(TAG, "error start UAC_APP_ID is empty error end!");
        }
        // With a null callback this only reads the configured IDs and drops them.
        getAuthConfig(null);
        refreshToken(context);
    }

    public void setDefaultLoginMethod(int loginMethod) {
        Constants.setDefaultLoginMethod(loginMethod);
    }

    public void setAppResource(int appIconRes, String appTitle, String appNotice) {
        Constants.setAppTitle(appTitle);
        Constants.setAppIconRes(appIconRes);
        Constants.setAppNotice(appNotice);
    }

    private void refreshToken(final Context context) {
        if (!isRefreshing) {
            isRefreshing = true;
            // Runs at once and then every day on the token scheduler. Each run checks the login
            // state at that moment, so no refresh is sent while logged out. The captured context
            // is held for the life of the task.
            ThreadManager.getTokenScheduler().scheduleAtFixedRate(new Threadable("refreshToken") {
                @Override
                protected void doFire() {
                    if (isLogin(context)) {
                        android.util.Log.d(TAG, "doFire");
                        UacReqHelper.getInstance(context).refreshToken();
                    }
                }
            }, 0, 1, TimeUnit.DAYS);
        }
    }


    /**
     * Any non-empty stored token counts as logged in; the token itself is not checked here.
     */
    public boolean isLogin(Context context) {
        boolean isLogin = false;
        String token = this.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            isLogin = true;
        }
        return isLogin;
    }

    public String getAppId() {
        return this.APP_ID;
    }

    public String getUid(Context context) {
        return SharePreferUtils.readUid(context);
    }

    public String getToken(Context context) {
        return TokenUtils.getToken(context);
    }


    /**
     * Fails when logged out. Every value comes from shared preferences, not the network.
     */
    public UserMsg getUserMsgNative(Context context) throws Throwable {
        if (!isLogin(context)) {
            throw new Throwable("user is not login! Please login");
        }
        UserMsg userMsg = new UserMsg();
        userMsg.userNickName = SharePreferUtils.readUserNickName(context);
        userMsg.userUid = SharePreferUtils.readUid(context);
        userMsg.userPhoneNum = SharePreferUtils.readUserPhone(context);
        userMsg.userHeadUrl = SharePreferUtils.readUserHeadUrl(context);
        userMsg.userWxId = SharePreferUtils.readWxId(context);


        return userMsg;
    }


    private void initFromManifests(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    if (appInfo.metaData.containsKey("UAC_APP_ID")) {
                        // The meta-data is read as an int and turned into text, so 12345 becomes
                        // "12345". Bundle.getInt returns 0 when the key holds another type, which
                        // gives "0".
                        APP_ID = appInfo.metaData.getInt("UAC_APP_ID") + "";
                    }
                    if (appInfo.metaData.containsKey("UAC_WX_APP_ID")) {
                        Constants.setWxAppId(appInfo.metaData.getString("UAC_WX_APP_ID"));
                    }
                    if (appInfo.metaData.containsKey("UAC_QQ_APP_ID")) {
                        Constants.QQ_APP_ID = appInfo.metaData.getInt("UAC_QQ_APP_ID") + "";
                    }
                    if (appInfo.metaData.containsKey("UAC_WB_APP_ID")) {
                        Constants.WB_APP_ID = appInfo.metaData.getInt("UAC_WB_APP_ID") + "";
                    }

                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "[initFromManifests][Throwable]" + t);
        }

    }


    private void initLog(Context context, String logFileName, long logFileSize, boolean isDebug) {
        String logSavePath = "";
        boolean isSdcard = false;
        long fileSize = logFileSize;
        String fileName = logFileName;

        MultipleAppender multipleAppender = new MultipleAppender();

        if (TextUtils.isEmpty(fileName)) {
            fileName = "uac_log";
        }

        // Logs go under uac/log on external storage when it is mounted, and under the app's
        // internal files directory otherwise.
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            isSdcard = true;
            logSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "uac"
                    + File.separator + "log";
        } else {
            logSavePath = context.getFilesDir().getAbsolutePath() + File.separator + "uac"
                    + File.separator + "log";
        }

        File logFileFolder = new File(logSavePath);

        // mkdirs creates any missing parent directories.
        if (!logFileFolder.exists()) {
            logFileFolder.mkdirs();
        }

        FileAppender fileAppender = new FileAppender(logSavePath, fileName);
        // The flag is true exactly when the logs are kept in internal storage.
        fileAppender.setLogContentType(!isSdcard);
        // Any size outside the range 1 to 5,242,880 bytes (5 MiB) falls back to 5 MiB. init passes
        // 0, so it always gets 5 MiB.
        if (logFileSize > 5242880L || logFileSize <= 0) {
            fileSize = 5242880L;// 默认5M
        }
        fileAppender.setMaxFileSize(fileSize);
        multipleAppender.addAppender(fileAppender);

        AndroidLogAppender androidLogAppender = new AndroidLogAppender(fileName);
        androidLogAppender.setLogLevel(0);
        multipleAppender.addAppender(androidLogAppender);

        // init always passes true, so the first initLog branch is the one used.
        if (isDebug) {
            Log.initLog(multipleAppender, 2, "***********");
        } else {
            Log.initLog(multipleAppender, -1);
        }

        Log.i(TAG, "[init] >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.i(TAG, "[AppVersion]190506[VersionName]v1.19.5.6_10.24");

    }

    /**
     * Synchronized, so a callback sees the three IDs read together under this instance's lock.
     */
    public synchronized void getAuthConfig(AuthConfCallback callback) {

        String ConfWxAppId = Constants.getWxAppId();
        String ConfQqAppId = Constants.QQ_APP_ID;
        String ConfWbAppId = Constants.WB_APP_ID;
        if (callback != null)
            callback.onResult(ConfWxAppId, ConfQqAppId, ConfWbAppId);

    }

}

package com.cmcm.cmgame.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmgame.RestorePayloadListener;
import com.cmcm.cmgame.account.AccountManager;
import com.cmcm.cmgame.membership.MembershipPresenter;

import java.util.UUID;

/**
 * SDK-wide settings, filled by the facade's init before any request is built. The server base URL
 * is a setting: the value passed to init, else the system property "cmgame.sdk.base_url", else the
 * app server's "pupolar.server.host" and "pupolar.server.port" (default 127.0.0.1:18080), read on
 * each call. ApiEndpoints and GameDataRequest read it once when they are first used, so it must
 * be set before them.
 */
public class AppConfig2 {
    private static Context context;
    private static String appId = "";
    private static String baseUrl;
    private static RestorePayloadListener restorePayloadListener;
    private static MembershipPresenter membershipPresenter;
    private static boolean shareEnabled = true;
    private static boolean loginEnabled = false;
    private static boolean testEnv = false;
    private static boolean iapSupported = false;
    private static boolean recommendEnabled = true;
    private static boolean playTimeReportEnabled = true;
    private static String exitTip = "";
    private static int setupFlag = 0;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static void setAppId(String id) {
        appId = id == null ? "" : id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Without a trailing slash, so paths are appended as "/xyx_sdk/...".
     */
    public static String getBaseUrl() {
        String url = baseUrl;
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("cmgame.sdk.base_url", "http://" + System.getProperty("pupolar.server.host", "127.0.0.1")
                    + ":" + Integer.getInteger("pupolar.server.port", 18080));
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static long getUid() {
        return AccountManager.getInstance().getUid2();
    }

    /**
     * One random id per installation, kept in the SDK preferences.
     */
    public static String getClientIid() {
        String iid = PreferencesUtils.getString("key_client_iid", "");
        if (TextUtils.isEmpty(iid)) {
            iid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString("key_client_iid", iid);
        }
        return iid;
    }

    public static boolean isShareEnabled() {
        return shareEnabled;
    }

    public static boolean isLoginEnabled() {
        return loginEnabled;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    /**
     * In-app purchase is not offered by this build, so requests never carry support=iap.
     */
    public static boolean isIapSupported() {
        return iapSupported;
    }

    public static boolean isRecommendEnabled() {
        return recommendEnabled;
    }

    public static boolean isPlayTimeReportEnabled() {
        return playTimeReportEnabled;
    }

    public static RestorePayloadListener getRestorePayloadListener() {
        return restorePayloadListener;
    }

    public static void setRestorePayloadListener(RestorePayloadListener listener) {
        restorePayloadListener = listener;
    }

    public static String getExitTip() {
        return exitTip;
    }

    public static MembershipPresenter getMembershipPresenter() {
        return membershipPresenter;
    }

    public static int getSetupFlag() {
        return setupFlag;
    }
}

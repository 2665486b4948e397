package com.os.uac.utils;

/**
 * Settings of the account centre, set by the app through Uac and read by the requests.
 */
public class Constants {

    /**
     * Base of the passport server when set; else it is read at each use from the system property
     * "uac.server.url", else from the app server's "pupolar.server.host" and "pupolar.server.port"
     * (default http://127.0.0.1:18080).
     */
    public static String SERVER_URL = null;

    public static String getServerUrl() {
        return SERVER_URL != null ? SERVER_URL : System.getProperty("uac.server.url",
                "http://" + System.getProperty("pupolar.server.host", "127.0.0.1") + ":"
                        + Integer.getInteger("pupolar.server.port", 18080));
    }

    public static String QQ_APP_ID = "";
    public static String WB_APP_ID = "";
    /**
     * WeChat app id used for binding when the app has no WeChat login button of its own.
     */
    public static String WX_APP_ID_NO_BUTTON = "";
    /**
     * true: after a WeChat login the auth screen just closes; false: it goes on to the phone
     * binding screen.
     */
    public static boolean WEIXIN_BACK_DIRECTLY = true;

    private static String sWxAppId = "";
    private static int sDefaultLoginMethod = 0;
    private static String sAppTitle = "";
    private static int sAppIconRes = 0;
    private static String sAppNotice = "";

    /**
     * "http://" part of SERVER_URL.
     */
    public static String getServerScheme() {
        String url = getServerUrl();
        int index = url.indexOf("://");
        return index < 0 ? "http://" : url.substring(0, index + 3);
    }

    /**
     * Host (and port) part of SERVER_URL, without a trailing slash.
     */
    public static String getServerHost() {
        String url = getServerUrl();
        int index = url.indexOf("://");
        String host = index < 0 ? url : url.substring(index + 3);
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public static String getWxAppId() {
        return sWxAppId;
    }

    public static void setWxAppId(String wxAppId) {
        sWxAppId = wxAppId == null ? "" : wxAppId;
    }

    /**
     * 1 is WeChat; anything else the phone login screen.
     */
    public static int getDefaultLoginMethod() {
        return sDefaultLoginMethod;
    }

    public static void setDefaultLoginMethod(int loginMethod) {
        sDefaultLoginMethod = loginMethod;
    }

    public static String getAppTitle() {
        return sAppTitle;
    }

    public static void setAppTitle(String appTitle) {
        sAppTitle = appTitle;
    }

    public static int getAppIconRes() {
        return sAppIconRes;
    }

    public static void setAppIconRes(int appIconRes) {
        sAppIconRes = appIconRes;
    }

    public static String getAppNotice() {
        return sAppNotice;
    }

    public static void setAppNotice(String appNotice) {
        sAppNotice = appNotice;
    }
}

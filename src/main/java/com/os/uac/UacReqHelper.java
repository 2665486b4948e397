/*
 * Wraps a user-account web service: each public method builds a JSON body (app id, plus stored uid
 * and token where needed) and hands it to doReqServer, which adds device data and a cached query
 * string and posts it through HttpHelper. Replies go through dealResp, which parses them into
 * RespInfo, stores token and profile fields in shared preferences on success, and can chain a
 * user-info request. dealUacCallback then tells registered UacCallback listeners about logins and
 * new profile data, and settles the one pending OnRequestListener. All callers share one
 * singleton, so the Context, the listener list, the pending listener and the cached query string
 * are shared state. getInstance(context) must run before any request so that mContext is set.
 */
package com.os.uac;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.common.HttpHelper;
import com.common.logger.log.Log;
import com.common.util.AppInfoUtils;
import com.common.util.DeviceIdUtils;
import com.http.HttpCallback;
import com.http.HttpResponse;
import com.os.uac.model.RespInfo;
import com.os.uac.model.UserMsg;
import com.os.uac.ui.LoginOrBindActivity;
import com.os.uac.utils.Constants;
import com.os.uac.utils.JsonBuilder;
import com.os.uac.utils.ShaUtils;
import com.os.uac.utils.SharePreferUtils;
import com.os.uac.wxapi.WxLogin;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared client; the request and response methods rely on the fields below, which every
 * caller shares.
 */
public class UacReqHelper {
    private static final String TAG    = "UacReqHelper";

    /**
     * These paths are appended to scheme plus host to form request URLs. dealUacCallback also uses
     * them as switch labels, which works only because each is a final field set from a literal,
     * making it a compile-time constant.
     */
    private final String URL_API_QUICK_REG  = "/uc/v1/api/quick_register";
    private final String URL_API_LOGIN_ACCOUNT = "/uc/v1/api/login";
    private final String URL_API_LOGIN_PHONE   = "/uc/v1/api/login_by_code";
    private final String URL_API_LOGIN_THIRD  = "/uc/v1/api/auth_by_other";
    private final String URL_API_CHECK_PWD   = "/uc/v1/api/check_pwd";
    private final String URL_API_FIND_PWD  = "/uc/v1/api/find_pwd";
    private final String URL_API_GET_USERINFO  = "/uc/v1/api/get_user_info";
    private final String URL_API_UPDATE_USERINFO  = "/uc/v1/api/update_user_info";
    private final String URL_API_SET_PWD  = "/uc/v1/api/set_pwd";
    private final String URL_API_GET_ONLINE_DEV  = "/uc/v1/api/get_online_devices";
    private final String URL_API_UPDATE_TOKEN  = "/uc/v1/api/refresh_token";
    private final String URL_API_GET_IMG_CODE  = "/uc/v1/api/get_img_code";
    private final String URL_API_GET_ACTIVE_CODE  = "/uc/v1/api/get_active_code";
    private final String URL_API_BIND_PHONE  = "/uc/v1/api/bind_phone";
    private final String URL_API_CHANGE_PHONE  = "/uc/v1/api/change_phone";
    private final String URL_API_BIND_THIRD  = "/uc/v1/api/bind_third";

    private final String URL_API_LOGOUT_ACCOUNT =  "/uc/v1/api/logout";
    private final String URL_API_UPLOAD =  "/uc/v1/api/upload";

    /**
     * Query string built once by buildUrlParams and reused for the life of the singleton, so its t
     * timestamp keeps the value from the first build.
     */
    private String commonConfigUrl = "";

    /**
     * Returns the cache when it is set. Otherwise it concatenates model, hashed device id, app
     * name, app version, a fixed sdk value and the current millis, then strips every space, so a
     * model "Pixel 3" is sent as m=Pixel3. mContext must already be set by getInstance.
     */
    private String buildUrlParams(){
        if(!TextUtils.isEmpty(commonConfigUrl)){
            return commonConfigUrl;
        }
        String prefix  = "m=";
        String model   = prefix + Build.MODEL;
        String m1Value = "&m1=" + DeviceIdUtils.getImeiHash(mContext);
        String appn    = "&appn=" + AppInfoUtils.getAppName(mContext);
        String sdkv = "&appv=" + AppInfoUtils.getAppVersion(mContext);
        String t = "&sdkv=" + "190506";
        String time = "&t=" + System.currentTimeMillis();
       // The pair named sdkv here carries the app version under the appv key, and the pair named t
       // carries sdkv; the URL keys are what the server sees.
       commonConfigUrl = "?" + model + m1Value + appn + sdkv + t + time;
        commonConfigUrl = commonConfigUrl.replace(" ", "");
        return commonConfigUrl;
    }

    /**
     * Created lazily on first register or remove. It keeps registration order and holds no
     * duplicates; dispatch iterates over a copy.
     */
    private List<UacCallback> uacCallbackList;

    /**
     * Holder idiom: the instance is created when InstanceHolder is first touched, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        public static UacReqHelper instance = new UacReqHelper();
    }
    public UacReqHelper() {
    }

    /**
     * Each call overwrites the shared Context. Every later request, and every response handled
     * afterwards, uses the Context from the most recent caller.
     */
    public static UacReqHelper getInstance(Context otherContext){
        InstanceHolder.instance.mContext = otherContext;
        return InstanceHolder.instance;
    }

    private Context mContext;

    public void registorLoginCallback(UacCallback cb){
        dealUacCallback(cb, false);
    }

    public void unRegistoreCallback(UacCallback cb){
        dealUacCallback(cb, true);
    }

    /**
     * One synchronized method for both add and remove. contains() uses equals(), so adding an
     * already registered callback and removing an absent one both do nothing.
     */
    private synchronized void dealUacCallback(UacCallback cb, boolean isRemove){
        if(uacCallbackList == null){
            uacCallbackList = new ArrayList<>();
        }
        try {
            if(isRemove){
                if(uacCallbackList.contains(cb)){
                    uacCallbackList.remove(cb);
                }
            }else{
                if(!uacCallbackList.contains(cb)){
                    uacCallbackList.add(cb);
                }
            }
        }catch (Throwable e){
            Log.e(TAG, "[dealUacCallback][Throwable]"+e);
        }
    }

    /**
     * Listener for account events. login() fires after a successful login response, userMsg()
     * after user info with a nickname or phone, and logout() on a local logout or a server code
     * 20.
     */
    public interface UacCallback{
        void login();
        void userMsg(UserMsg userMsg);
        void logout();
    }

    /**
     * onResp receives server-level errors too, as a RespInfo with an error code. onFailed is
     * called only when the transport reports an error.
     */
    public interface IRespCallback {
        void onResp(RespInfo respInfo);
        void onFailed(Throwable throwable);
    }


    /**
     * onResp hands over the raw response stream on HTTP 200; closeAll can close it afterwards.
     */
    public interface IRespImgCallback {
        void onResp(InputStream respInfo);
        void onFailed(Throwable throwable);
    }

    // quick reg
    public void quickRegister(String activeCode, IRespCallback callback){
        // Sends the full device JSON (true flag), like the login calls. The bodies that carry a
        // token use the basic set.
        Log.i(TAG, "[loginByAccount]activeCode = " + activeCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("active_code", activeCode);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[quickRegister][Throwable]"+e);
        }
        doReqServer(callback, true, jsonObject, URL_API_QUICK_REG);
    }

    // login
    public void loginByAccount(String account, String pwd, IRespCallback callback){
        // Only the SHA hash from ShaUtils goes into the body; the plain password is never placed
        // in the JSON.
        String shaPwd = ShaUtils.shaEncrypt(pwd);
        Log.i(TAG, "[loginByAccount]account = " + account);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("pwd", shaPwd);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[loginByAccount][Throwable]"+e);
        }
        doReqServer(callback, true, jsonObject, URL_API_LOGIN_ACCOUNT);
    }

    // login
    public void loginByPhone(String phoneNum, String activeCode, IRespCallback callback){
        // The code proves phone ownership; no token or uid is sent because the user is not logged
        // in yet.
        Log.i(TAG, "[loginByPhone]phone = " + phoneNum + "  ; activeCode = " + activeCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNum);
            jsonObject.put("active_code", activeCode);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[loginByPhone][Throwable]"+e);
        }
        doReqServer(callback, true, jsonObject, URL_API_LOGIN_PHONE);
    }

    // logout
    public void logout(IRespCallback callback){
        Log.i(TAG, "[logout]");
        // The token and uid are read into the body before clearAllMsg runs, so the request still
        // carries the values stored when logout was called.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("uid", Uac.getInstance().getUid(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[logout][Throwable]"+e);
        }
        // Local state is cleared and listeners hear logout() right away, before and whatever the
        // server answers. If the server then replies with code 20, dealResp skips a second
        // logout() for this path.
        SharePreferUtils.clearAllMsg(mContext);

        if(uacCallbackList != null){
            List<UacCallback> callbacksList = new ArrayList<>(uacCallbackList);
            for(UacCallback uacCb:callbacksList){
                if(uacCb != null){
                    uacCb.logout();
                }
            }
        }
        doReqServer(callback, true, jsonObject, URL_API_LOGOUT_ACCOUNT);
    }


    /**
     * One pending listener shared by bindWeiXin and bindPhone(listener, …); a newer call replaces
     * an older one. dealUacCallback clears it after one success; code 27 reports a failure but
     * keeps it.
     */
    private UacHelper.OnRequestListener onRequestListener;
    // login by third-party SDK
    public void loginByThird(int authType, String accessToken, IRespCallback callback){
        // authType 1, 2 and 3 select WeChat, QQ and Weibo. Any other value sends no tappname and
        // an empty tappid.
        Log.i(TAG, "[loginByThird]code = " + accessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            String thirdAppId = "";
            switch (authType){
                case 1:{
                    jsonObject.put("tappname", "weixin");
                    thirdAppId = Constants.getWxAppId();
                }
                break;

                case 2:{
                    jsonObject.put("tappname","qq");
                    thirdAppId = Constants.QQ_APP_ID;
                }
                break;

                case 3:{
                    jsonObject.put("tappname", "weibo");
                    thirdAppId = Constants.WB_APP_ID;
                }
                break;
            }
            jsonObject.put("tappid", thirdAppId);
            jsonObject.put("tcode", accessToken);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[loginByThird][Throwable]"+e);
        }

        doReqServer(callback, true, jsonObject, URL_API_LOGIN_THIRD);
    }

    // check pwd
    public void reqCheckPwd(String account, String pwd, IRespCallback callback){
        // Sends the basic device JSON and the stored uid but no token.
        String shaPwd = ShaUtils.shaEncrypt(pwd);
        Log.i(TAG, "[reqCheckPwd] account = " + account);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pwd", shaPwd);
            jsonObject.put("account", account);

            // Concatenating with "" makes the uid a JSON string whatever getUid returns.
            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[reqCheckPwd][Throwable]"+e);
        }
        doReqServer(callback, false, jsonObject, URL_API_CHECK_PWD);
    }

    // reset pwd
    public void reqFindOrSetPwd(String phoneNum, String activeCode, String pwd, IRespCallback callback){
        // Authorized by phone plus active code rather than by token, so it works while logged out.
        // The new password is sent hashed.
        String shaPwd = ShaUtils.shaEncrypt(pwd);
        Log.i(TAG, "[reqFindPwd] phoneNum = " + phoneNum + "  ;activeCode = " + activeCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNum);
            jsonObject.put("active_code", activeCode);
            jsonObject.put("pwd", shaPwd);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[reqFindPwd][Throwable]"+e);
        }

        doReqServer(callback, false, jsonObject, URL_API_FIND_PWD);
    }

    // change pwd
    public void reqChangePwd(String oldPwd, String newPwd, IRespCallback callback){
        // Both passwords are hashed the same way, so the server compares hash with hash.
        String oldPwdSha = ShaUtils.shaEncrypt(oldPwd);
        String newPwdSha = ShaUtils.shaEncrypt(newPwd);
        Log.i(TAG, "[setPwd]");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_pwd", oldPwdSha);
            jsonObject.put("new_pwd", newPwdSha);

            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[setPwd][Throwable]"+e);
        }
        doReqServer(callback, false, jsonObject, URL_API_SET_PWD);
    }

    // get user info
    public void reqUserInfo(IRespCallback callback){
        Log.i(TAG, "[reqUserInfo]");
        // With no stored token nothing is sent and the callback is never called. refreshReq calls
        // this with a null callback right after a login has saved a token.
        if(TextUtils.isEmpty(Uac.getInstance().getToken(mContext))){
            Log.i(TAG, "[reqUserInfo][is not login]");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[reqUserInfo][Throwable]"+e);
        }

        doReqServer(callback, false, jsonObject, URL_API_GET_USERINFO);
    }

    // update user  info
    public void updateUserInfo(int type, String value, IRespCallback callback){
        Log.i(TAG, "[updateUserInfo][type]" + type + "[value]" + value);
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 1 also adds nickname and type 2 adds logourl. The generic type and value pair
            // is sent for every type, so other types send only that pair.
            switch (type){
                case 1:{
                    jsonObject.put("nickname", value);
                }
                break;

                case 2:{
                    jsonObject.put("logourl", value);
                }
                break;
            }
            jsonObject.put("type", type);
            jsonObject.put("value", value);

            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[updateUserInfo][Throwable]"+e);
        }
        doReqServer(callback, false, jsonObject, URL_API_UPDATE_USERINFO);
    }

    // get online devices
    public void reqOnlineDev(IRespCallback callback){
        Log.i(TAG, "[reqOnlineDev]");
        // Needs a stored token and uid; the reply reaches only the callback, since dealUacCallback
        // has no case for this path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[reqOnlineDev][Throwable]"+e);
        }
        doReqServer(callback, false, jsonObject, URL_API_GET_ONLINE_DEV);
    }

    // refresh token
    public void refreshToken(){
        android.util.Log.i(TAG, "[refreshToken]");
        // Throttled to one call per 24 hours (86,400,000 ms). With the last update at time T, a
        // call at T+23h returns early and a call at T+25h sends.
        long lastTime = SharePreferUtils.readTokenUpdateTime(mContext);
        long current = System.currentTimeMillis();

        if(current -lastTime <= (24*60*60*1000l)){
            android.util.Log.i(TAG, "[refreshToken][time inner , return]");
          return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[refreshToken][Throwable]"+e);
        }
        // No callback: the result acts only through dealResp. On code 0, saveRespMsg writes the
        // new token and resets the update time that the check above reads.
        doReqServer(null, false, jsonObject, URL_API_UPDATE_TOKEN);
    }

    // get active code
    public void reqActiveCode(String action, String phoneNum, String imgCode, String imgKey, IRespCallback callback){
        // imgkey and imgcode are meant to match the image that reqImgCode fetched with the same
        // key.
        Log.i(TAG, "[reqActiveCode][phoneNum]" + phoneNum + "[imgCode]" + imgCode + "[imgKey]" + imgKey);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("phone", phoneNum);
            jsonObject.put("imgkey", imgKey);
            jsonObject.put("imgcode", imgCode);
            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[reqActiveCode][Throwable]"+e);
        }
        doReqServer(callback, false, jsonObject, URL_API_GET_ACTIVE_CODE);
    }


    // req img code
    public void reqImgCode(String imgKey, IRespImgCallback callback){
        Log.i(TAG, "[reqImgCode][imgKey]" + imgKey);

        // GET instead of POST. The URL is scheme, host, path, cached query string, then imgkey
        // appended as given.
        String urlParams = buildUrlParams();
        StringBuilder builder = new StringBuilder(urlParams);
        String reqUrl = Constants.getServerScheme() + Constants.getServerHost() + URL_API_GET_IMG_CODE + builder.toString() + "&imgkey=" + imgKey;

        doReqGet(callback, reqUrl);
    }

    // req img code
    public void reqImage(String reqUrl, IRespImgCallback callback){
        // Fetches any full URL through the same stream path as reqImgCode.
        Log.i(TAG, "[reqImage][reqUrl]" + reqUrl);
        doReqGet(callback, reqUrl);
    }

    // bind phone
    public void bindPhone(String phoneNum, String activeCode, IRespCallback callback){
        // Needs the stored token. On code 0, refreshReq follows up with reqUserInfo so listeners
        // get the new phone.
        Log.i(TAG, "[bindPhone][phoneNum]" + phoneNum + "[activeCode]" + activeCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNum);
            jsonObject.put("active_code", activeCode);

            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));

            jsonObject.put("appid",Uac.getInstance().getAppId());
        }catch (Throwable e){
            Log.e(TAG, "[bindPhone][Throwable]"+e);
        }

        doReqServer(callback, false, jsonObject, URL_API_BIND_PHONE);
    }

    // change phone
    public void changePhone(String phoneNum, String activeCode, IRespCallback callback){
        // Same body as bindPhone, only the path differs; the log tag reads bindPhone.
        Log.i(TAG, "[bindPhone][phoneNum]" + phoneNum + "[activeCode]" + activeCode);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phoneNum);
            jsonObject.put("active_code", activeCode);

            jsonObject.put("uid", ""+Uac.getInstance().getUid(mContext));
            jsonObject.put("token", Uac.getInstance().getToken(mContext));

            jsonObject.put("appid",Uac.getInstance().getAppId());

        }catch (Throwable e){
            Log.e(TAG, "[bindPhone][Throwable]"+e);
        }

        doReqServer(callback, false, jsonObject, URL_API_CHANGE_PHONE);
    }

    // bind wx
    public void bindWeiXin(UacHelper.OnRequestListener requestListener) {
        // Stores the pending listener, then registers with WeChat and starts its login using
        // mContext. The listener is settled later by a user-info success or a code 27 reply.
        onRequestListener = requestListener;
        final WxLogin wxLogin = new WxLogin();
        wxLogin.regToWx(mContext);
        wxLogin.wxLogin(mContext);
    }


    // bind phone
    public void bindPhone(UacHelper.OnRequestListener requestListener,boolean isChangePhone) {
        // Opens LoginOrBindActivity in bind mode; the extras choose between binding a new phone
        // and changing it. The stored listener is settled once the resulting requests are
        // answered.
        onRequestListener = requestListener;

        Intent intent = new Intent();
        intent.putExtra("isBindPhone", true);
        intent.putExtra("isChangePhone", isChangePhone);
        intent.setClass(mContext, LoginOrBindActivity.class);
        startActivity(mContext, intent);

        Log.i(TAG, "[start][bindPhone]");
    }

    /**
     * Null context or intent does nothing. Android needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity from an Application context, so it is added there only. Any other failure is logged
     * and swallowed.
     */
    private void startActivity(Context context, Intent intent) {
        try {
            Log.i(TAG, "[startActivity][isMainThread]"+isMainThread());
            if(context == null || intent == null){
                return;
            }

            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[startActivity][Throwable]"+e);
        }
    }

    /**
     * Used only for logging; true when the current thread's Looper is the main one.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    // bind third-party account
    public void bindThird(int authType, String accessToken, IRespCallback callback){
        Log.i(TAG, "[loginByThird]code = " + accessToken);
        JSONObject jsonObject = new JSONObject();
        try {
            String thirdAppId = "";
            String thirdAppName = "";
            switch (authType){
                case 1:{
                    jsonObject.put("tappname", "weixin");
                    // When WX_APP_ID_NO_BUTTON is set it is used instead of the regular WeChat app
                    // id.
                    thirdAppId = !TextUtils.isEmpty(Constants.WX_APP_ID_NO_BUTTON)?Constants.WX_APP_ID_NO_BUTTON:Constants.getWxAppId();
                    thirdAppName = "weixin";
                }
                break;

                case 2:{
                    jsonObject.put("tappname","qq");
                    thirdAppId = Constants.QQ_APP_ID;
                    thirdAppName = "qq";
                }
                break;

                case 3:{
                    jsonObject.put("tappname", "weibo");
                    thirdAppId = Constants.WB_APP_ID;
                    thirdAppName = "weibo";
                }
                break;
            }
            jsonObject.put("tappid", thirdAppId);
            // Writes tappname again, so for an unknown authType the earlier missing key becomes an
            // empty string.
            jsonObject.put("tappname",thirdAppName);
            jsonObject.put("tcode", accessToken);

            jsonObject.put("appid",Uac.getInstance().getAppId());
            // The uid is put as returned, not as a string as in the other methods.
            jsonObject.put("uid",Uac.getInstance().getUid(mContext));
            jsonObject.put("token",Uac.getInstance().getToken(mContext));
        }catch (Throwable e){
            Log.e(TAG, "[loginByThird][Throwable]"+e);
        }
        doReqServer(callback, true, jsonObject, URL_API_BIND_THIRD);
    }


    /**
     * On HTTP 200 the stream goes to the callback; any other status, or a null response, becomes
     * onFailed. With no callback the response is only logged.
     */
    private void doReqGet(final IRespImgCallback callback,final String reqUrl){
        HttpHelper.getInstance().get(mContext,reqUrl , false, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG,"[reqImgCode]reqUrl]" + reqUrl + "\n [throwable]"+throwable);
                if(callback != null){
                    callback.onFailed(throwable);
                }
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                if(callback == null){
                    Log.e(TAG,"[reqImgCode][reqUrl]" + reqUrl + "[listener is null!]");
                    return;
                }
                if(httpResponse == null){
                    callback.onFailed(new Throwable("httpResponse is null !"));
                    return;
                }
                if(httpResponse.statusCode == 200){
                    callback.onResp(httpResponse.stream);
                }
                else {
                    callback.onFailed(new Throwable("code is not 200 ! code is"+httpResponse.statusCode + " msg is " + httpResponse.statusMessage));
                }
            }
        });
    }




    // upload file
    public void uploadFile(String filePath, IRespCallback callback){
        // The token is sent twice, in the query string and as a form field.
        String baseUrl = Constants.getServerScheme() + Constants.getServerHost() + URL_API_UPLOAD + buildUrlParams();
        String reqUrl = baseUrl+"&token="+ Uac.getInstance().getToken(mContext);
        // File(String) throws NullPointerException for a null path. When the file is missing the
        // callback is called without a null check, so callers must pass one.
        if(!new File(filePath).exists()){
            Log.e(TAG,"[doReqServer][reqUrl]" + baseUrl + "[filePath]"+filePath+"[file is null or not exists]");
            callback.onFailed(new Throwable("file not exist"));
            return;
        }

        Log.e(TAG,"[doReqServer][reqUrl]" + baseUrl + "[filePath]"+filePath);
        Map<String,String> formParam = new HashMap<>();
        formParam.put("token",Uac.getInstance().getToken(mContext));
        Map<String,String> fileNames = new HashMap<String,String>();
        // The key "header.jpg" is the multipart file name and is kept exactly as written.
        fileNames.put("header.jpg",filePath);//header.jpg不要改
        HttpHelper.getInstance().postForm(mContext,reqUrl,formParam,fileNames, true, true, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG,"[doReqServer][reqUrl]" + baseUrl + "\n [throwable]"+throwable);
                if(callback != null){
                    callback.onFailed(throwable);
                }
            }
            @Override
            public void onResponse(HttpResponse httpResponse) {
               // Goes through dealResp like JSON requests; the upload path has no case in
               // dealUacCallback or refreshReq, so only saveRespMsg and the callback act on it.
               dealResp(httpResponse, callback, URL_API_UPLOAD);
            }
        });
    }

    /**
     * isNeedFullDev picks the full or basic device JSON, which buildReqJson merges with the
     * method's own fields into the posted body.
     */
    private void doReqServer(final IRespCallback callback, boolean isNeedFullDev, JSONObject otherJsonObject, final String reqUrl){
        JSONObject jsonDev = isNeedFullDev?JsonBuilder.buildDevJsonAll(this.mContext):JsonBuilder.buildDevJson(this.mContext);
        JSONObject fixedJson = JsonBuilder.buildReqJson(jsonDev, otherJsonObject);
        // Called for its side effect of filling commonConfigUrl, which the next line reads
        // directly.
        buildUrlParams();

        StringBuilder builder = new StringBuilder(commonConfigUrl);
        String url = Constants.getServerScheme() + Constants.getServerHost() + reqUrl + builder.toString();
        android.util.Log.i(TAG,"[doReqServer][reqUrl]" + url);
        HttpHelper.getInstance().postJson(mContext,url, fixedJson, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                android.util.Log.e(TAG,"[doReqServer][reqUrl]" + reqUrl + "\n [throwable]"+throwable);
                if(callback != null){
                    callback.onFailed(throwable);
                }
            }
            @Override
            public void onResponse(HttpResponse httpResponse) {
                // Exceptions from dealResp, including ones thrown by the caller's callback or
                // listeners, are logged here and do not reach HttpHelper.
                try {
                    dealResp(httpResponse, callback, reqUrl);
                }catch (Throwable e){
                    android.util.Log.e(TAG,"[doReqServer][onResponse][dealResp]][reqUrl]" + reqUrl + "[throwable]"+e);
                }
            }
        });
    }


    /**
     * Dispatch is by API path. The logout path does nothing here; listeners hear logout() from
     * logout() itself or from dealResp on return code 20.
     */
    private void dealUacCallback(final String reqUrl, RespInfo respInfo){
        // With no UacCallback registered this returns before the switch, so the pending
        // onRequestListener is not settled on a user-info success either.
        if(uacCallbackList == null || uacCallbackList.size() <=0){return;}

        try {
            // Iterates over a copy so a listener can unregister itself during dispatch without a
            // ConcurrentModificationException.
            List<UacCallback> callbacksList = new ArrayList<>(uacCallbackList);
            switch (reqUrl){
                case URL_API_LOGIN_ACCOUNT:
                case URL_API_LOGIN_PHONE:
                case URL_API_LOGIN_THIRD:{
                    for(UacCallback uacCb:callbacksList){
                        if(uacCb != null){
                            uacCb.login();
                        }
                    }
                }
                break;

                case URL_API_UPDATE_USERINFO:
                case URL_API_GET_USERINFO:{
                    // Fires only when the reply has a nickname or phone; a reply with just a uid
                    // notifies no one.
                    if(!TextUtils.isEmpty(respInfo.nickName) || !TextUtils.isEmpty(respInfo.phoneNum)){
                        UserMsg userMsg = new UserMsg();
                        userMsg.userUid = respInfo.uid;
                        userMsg.userPhoneNum = respInfo.phoneNum;
                        userMsg.userNickName = respInfo.nickName;
                        userMsg.userHeadUrl = respInfo.logoUrl;
                        userMsg.hasPwd = respInfo.hasPwd;
                        userMsg.accType = respInfo.accType;
                        userMsg.userWxId = respInfo.wxId;

                        for(UacCallback uacCb:callbacksList){
                            if(uacCb != null){
                                android.util.Log.e(TAG,"info.userMsg "+uacCb);
                                uacCb.userMsg(userMsg);
                            }
                        }

                        // Single-shot: the pending listener gets one success and is then cleared,
                        // so a later user-info reply will not call it again.
                        if(onRequestListener != null){
                            onRequestListener.onSucessed(userMsg);
                            onRequestListener = null;
                        }
                    }
                }
                break;

                case URL_API_LOGOUT_ACCOUNT:{
                }
                break;

            }
        }catch (Throwable e){
            android.util.Log.e(TAG,"[dealUacCallback][Throwable]"+e+"[url]"+reqUrl);
        }
    }

    /**
     * A null response becomes a synthetic code -1 reply. On HTTP 200, statusMessage is parsed as
     * the JSON body. Any other status becomes an error reply carrying that HTTP status code.
     */
    private void dealResp(HttpResponse httpResponse, IRespCallback callback, String reqUrl){
        RespInfo respInfo = new RespInfo();
        if(httpResponse == null){
            android.util.Log.e(TAG,"[dealResp][reqUrl]" + reqUrl + "[httpResponse is null!]");
            respInfo = respInfo.createCommonErrorResp(-1, "unknown error");
            if(callback != null){
                callback.onResp(respInfo);
            }

            return;
        }

        android.util.Log.i(TAG,"[dealResp][reqUrl]"+reqUrl+"[httpResponse][respCode]" + httpResponse.statusCode + "[respMsg]" + httpResponse.statusMessage);
        if( httpResponse.statusCode == 200){
            respInfo = respInfo.parseJson(httpResponse.statusMessage);
            if(callback != null){
                // The caller's callback runs before the preferences are saved, so code inside it
                // that reads them still sees the old values.
                callback.onResp(respInfo);
            }
            switch (respInfo.rtnCode){
                case 0:{
                    // Save before refreshReq: reqUserInfo reads the token from preferences, so
                    // after a login this order lets the follow-up request carry the new token
                    // instead of returning early.
                    saveRespMsg(reqUrl, respInfo);
                    refreshReq(reqUrl);
                }
                break;

                // Code 27 goes only to the pending bind listener. After the break, dispatch runs
                // for the original path, which for the bind paths has no case.
                case 27:{
                    if(onRequestListener != null){
                        onRequestListener.onFailed(respInfo.rtnCode, respInfo.rtnMsg);
                    }
                }break;

                // For a logout request, listeners already heard logout() in logout(), so they are
                // skipped here.
                case 20:{ // clear stored login info and treat as logout

                    SharePreferUtils.clearAllMsg(mContext);
                    if(uacCallbackList != null && !URL_API_LOGOUT_ACCOUNT.equals(reqUrl)){
                        List<UacCallback> callbacksList = new ArrayList<>(uacCallbackList);
                        for(UacCallback uacCb:callbacksList){
                            if(uacCb != null){
                                uacCb.logout();
                            }
                        }
                    }
                    // Rewriting the path makes the dispatch below hit the empty logout case, so no
                    // login or userMsg event follows a code 20.
                    reqUrl = URL_API_LOGOUT_ACCOUNT;
                }
                break;

                // Any other return code reaches only the caller's callback; there is no saving, no
                // refresh and no listener dispatch.
                default:
                    return;
            }

            dealUacCallback(reqUrl, respInfo);
        }
        else {
            if(callback != null){
                callback.onResp(respInfo.createCommonErrorResp(httpResponse.statusCode, "request error"));
            }
        }
    }

    /**
     * After a successful login or phone or third-party bind, this fetches fresh user info, which
     * ends in userMsg() to listeners. Other paths do nothing.
     */
    private void refreshReq(String reqUrl){
        if(TextUtils.equals(URL_API_BIND_PHONE,reqUrl)
           || TextUtils.equals(URL_API_LOGIN_ACCOUNT,reqUrl)
           || TextUtils.equals(URL_API_LOGIN_THIRD,reqUrl)
           || TextUtils.equals(URL_API_LOGIN_PHONE,reqUrl)
                || TextUtils.equals(URL_API_BIND_THIRD,reqUrl)
                || TextUtils.equals(URL_API_CHANGE_PHONE,reqUrl) ){
            reqUserInfo(null);
        }
    }

    /**
     * Empty fields never overwrite stored values; a reply without a nickname keeps the saved one.
     * The token is stored only with a positive expireTime, and together with it the update time
     * that refreshToken throttles on.
     */
    private void saveRespMsg(String reqUrl, RespInfo respInfo){
        if(respInfo == null){return;}
        if(TextUtils.isEmpty(reqUrl)){return;}
        try {
            if(!TextUtils.isEmpty(respInfo.token) && respInfo.expireTime > 0){
                SharePreferUtils.writeToken(mContext, respInfo.token);
                if(respInfo.expireTime > 0 ){
                    SharePreferUtils.writeTokenExpire(mContext, respInfo.expireTime);
                }
                SharePreferUtils.writeTokenUpdateTime(mContext, System.currentTimeMillis());
            }

            if(!TextUtils.isEmpty(respInfo.accountId)){
                SharePreferUtils.writeLoginAccount(mContext, respInfo.accountId);
            }

            if(!TextUtils.isEmpty(respInfo.nickName)){
                SharePreferUtils.writeUserNickName(mContext, respInfo.nickName);
            }
            if(!TextUtils.isEmpty(respInfo.logoUrl)){
                SharePreferUtils.writeUserHeadUrl(mContext, respInfo.logoUrl);
            }
            if(!TextUtils.isEmpty(respInfo.phoneNum)){
                SharePreferUtils.writeUserPhone(mContext, respInfo.phoneNum);
            }

            if(!TextUtils.isEmpty(respInfo.wxId)){
                SharePreferUtils.writeWxId(mContext, respInfo.wxId);
            }
            if(!TextUtils.isEmpty(respInfo.qqId)){
                SharePreferUtils.writeQQId(mContext, respInfo.qqId);
            }
            if(!TextUtils.isEmpty(respInfo.wbId)){
                SharePreferUtils.writeWbId(mContext, respInfo.wbId);
            }

            if(!TextUtils.isEmpty(respInfo.uid)){
                SharePreferUtils.writeUid(mContext, respInfo.uid);
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e(TAG,"[saveRespMsg][Throwable]"+e+"[reqUrl]"+reqUrl);
        }
    }

    /**
     * A null array is ignored and null entries are skipped. Each item is closed on its own, so one
     * failure, which is printed and not thrown, does not stop the rest from closing.
     */
    public void closeAll(Closeable... close){
        if(close == null){return;}
        for(Closeable item:close){
            if(item != null){
                try{
                    item.close();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

}

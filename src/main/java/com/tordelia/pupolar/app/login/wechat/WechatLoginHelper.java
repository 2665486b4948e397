/*
 * Connects the Uac login library with the WeChat open SDK for one activity. The constructor
 * creates and registers the WeChat API, configures Uac and registers uacCallback. login2 stores a
 * LoginListener and starts a Uac login, and uacCallback forwards login, logout and profile events
 * to that listener, turning the profile into a LoginRequest. shareText separately sends plain text
 * to a WeChat chat through the registered API.
 */
package com.tordelia.pupolar.app.login.wechat;

import android.app.Activity;
import android.text.TextUtils;

import com.os.uac.Uac;
import com.os.uac.UacHelper;
import com.os.uac.UacReqHelper;
import com.os.uac.model.UserMsg;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.entity.LoginRequest;
import com.tordelia.pupolar.app.util.Logger2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLoginHelper {
    private Activity activity;
    private IWXAPI api;
    /**
     * Set only by login2, so every uacCallback event before that is dropped, and a later login2
     * call replaces the listener.
     */
    private LoginListener listener;

    private UacReqHelper.UacCallback uacCallback = new UacReqHelper.UacCallback() {
        @Override
        public void login() {
            Logger2.error("WechatHelper", "login");
            if (listener != null) {
                listener.onLogin();
            }
        }

        @Override
        public void logout() {
            if (listener != null) {
                listener.onLogout();
            }
        }

        // Maps the Uac profile onto a LoginRequest. The WeChat id fills both openId and token, the
        // nickname is sanitized and platform is 7. Sex and constellation get 0, age gets -1 and
        // address is empty.
        @Override
        public void userMsg(UserMsg userMsg) {
            Logger2.error("WechatHelper", "userMsg.userUid " + userMsg.userUid);
            Logger2.error("WechatHelper", "userMsg.userHeadUrl " + userMsg.userHeadUrl);
            Logger2.error("WechatHelper", "userMsg.userNickName " + userMsg.userNickName);

            if (listener != null) {
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setAddress("");
                loginRequest.setNickName(sanitizeNickname(userMsg.userNickName));
                loginRequest.setSex(0);
                loginRequest.setOpenId(userMsg.userWxId);
                loginRequest.setPlatform(7);
                loginRequest.setConstellation(0);
                loginRequest.setAge(-1);
                loginRequest.setHeaderImg(userMsg.userHeadUrl);
                loginRequest.setToken(userMsg.userWxId);
                listener.onLoginSuccess(loginRequest);
            }

            if (TextUtils.isEmpty(userMsg.userUid)) {

            }
        }
    };

    public WechatLoginHelper(Activity activity) {
        this.activity = activity;
        // The same WeChat app id goes to createWXAPI, registerApp and Uac.init; api must be
        // created here because shareText sends through it.
        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        Uac.getInstance().init(this.activity.getApplicationContext(), "YOUR_UAC_APP_ID", "YOUR_WECHAT_APP_ID");
        Uac.getInstance().setDefaultLoginMethod(1);
        Uac.getInstance().setAppResource(
                R.drawable.bt_icon_me_focus,
                "奇趣小游戏",
                "欢迎使用奇趣小游戏");
        //注册callback
        UacHelper.registor(this.activity, uacCallback);
    }

    public void login2(LoginListener listener) {
        this.listener = listener;

        // An existing session is logged out first, so UacHelper.login starts from a logged-out
        // state.
        if(Uac.getInstance().isLogin(activity))
            UacReqHelper.getInstance(activity).logout(null);
        UacHelper.login(activity, null);
    }

    // share a text words through Wechat API
    public void shareText(String txt) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = txt;

        WXMediaMessage media = new WXMediaMessage();
        media.mediaObject = textObject;
        media.description = txt;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "text" followed by the current time in milliseconds, so shares get distinct
        // ids unless two fall in the same millisecond.
        req.transaction = makeTransactionId("text");
        req.message = media;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    private String makeTransactionId(String type) {
        if(type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    /**
     * Null or empty nicknames become the literal string "null". Otherwise every "%" is removed, so
     * "a%b" becomes "ab", and a name made only of "%" such as "%%" ends up empty and becomes "x".
     */
    private String sanitizeNickname(String nickname) {
        if(TextUtils.isEmpty(nickname)) {
            return "null";
        }

        String n = nickname.replaceAll("%", "");
        if(TextUtils.isEmpty(n))
            return "x";
        else
            return n;
    }
}

/*
 * Finishes a third-party sign-in from the launching intent: when its "loginResult" extra is 200,
 * the "authCode" is sent to the server, logging in if no token is stored and binding the account
 * otherwise. Both requests report to loginCallback, which hides the loading view and passes the
 * response to loginResult, where success and failure each end with a toast and finish. The loading
 * view is shown and hidden only through mHandler messages, so those changes run on the looper of
 * the thread that created the activity. isBindWX is set once in onCreate from whether a token
 * existed, and it chooses between login and bind wording.
 */
package com.os.uac.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.os.uac.R;
import com.os.uac.Uac;
import com.os.uac.UacReqHelper;
import com.os.uac.model.RespInfo;
import com.os.uac.utils.Constants;
import com.dalrira.android.widget.QkProgressView;

public class WxLoginActivity extends Activity{

    private static final String TAG = "WxLoginActivity";
    /**
     * The only message code mHandler acts on; its obj carries a Boolean for whether the loading
     * view should be visible.
     */
    private final int MSG_LOADING_VIEW = 1001;

    private QkProgressView progressView;
    private Context mContext;
    private boolean isBindWX = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uac_activity_wx_login);
        mContext = this;
        String token = Uac.getInstance().getToken(getApplicationContext());
        if(!TextUtils.isEmpty(token)){
            isBindWX = true;
        }
        wxLoginIntent(getIntent());
    }

    /**
     * Looks the progress view up again on every call and sets its type each time, whether it is
     * being shown or hidden.
     */
    private void showLoadingView(boolean isShow) {
        findViewById(R.id.view_loading).setVisibility(isShow ? View.VISIBLE : View.GONE);
        progressView = (QkProgressView) findViewById(R.id.loading);
        progressView.setType(1);
    }
    private void wxLoginIntent(Intent intent){
        sendMsg(MSG_LOADING_VIEW,true);
        int type = -1;
        // "from" defaults to -1 and is passed unchanged to both server requests.
        type = intent.getIntExtra("from",-1);
        // Any other result, including a missing extra read as -1, counts as a failed authorization
        // and closes the activity at once.
        if(200==intent.getIntExtra("loginResult",-1)){
            String authCode =null;
            authCode = intent.getStringExtra("authCode");
            // Checks the token again here rather than isBindWX; both reflect the same stored
            // token.
            if(TextUtils.isEmpty(Uac.getInstance().getToken(getApplicationContext()))){
                Log.e(TAG,"thirdAuthLogin");
                thirdAuthLogin(type,authCode);
            }else{
                Log.e(TAG,"bindThird");
                bindThird(type,authCode);
            }

        }else{
            sendMsg(MSG_LOADING_VIEW,false);
            showToast(mContext,R.string.uac_tips_error_login_third_auth_failed);
            finish();
        }
    }

    /**
     * A null response is a failure, and isBindWX picks a login or bind error message before the
     * activity closes.
     */
    private void loginResult(RespInfo respInfo){
        if(respInfo == null){
            if(!isBindWX){
                showToast(mContext,R.string.uac_tips_error_login_failed);
            }else{
                showToast(mContext,R.string.uac_tips_error_bind_wx_failed);
            }

            finish();
            return;
        }
        int rtnCode = respInfo.rtnCode;
        // rtnCode 0 means success; any other code shows the server's rtnMsg, or a generic login
        // error when that is empty.
        if (rtnCode == 0) {
            // 成功
            if(!isBindWX){
               showToast(mContext,R.string.uac_tips_login_ok);
                try{
                    // When this flag is true the activity just closes; otherwise
                    // LoginOrBindActivity is opened with "from" set to 4, and finish below closes
                    // this screen either way.
                    if(Constants.WEIXIN_BACK_DIRECTLY){
                        finish();
                    }else{
                        Intent intent = new Intent(WxLoginActivity.this,LoginOrBindActivity.class);
                        intent.putExtra("from",4);
                        startActivity(intent);
                    }
                }catch(Throwable tr){
                    Log.e(TAG,"[callResultForward][Throwable]"+tr);
                }
            }else{
                showToast(mContext,R.string.uac_tips_bind_ok);
            }

            finish();
        } else {

            if (TextUtils.isEmpty(respInfo.rtnMsg)) {

                showToast(mContext,R.string.uac_tips_error_login_failed);
                finish();
            } else {
                showToast(mContext,respInfo.rtnMsg);
                finish();
            }
            return;
        }

    }

    private void thirdAuthLogin(int from, String authCode) {
        UacReqHelper.getInstance(mContext).loginByThird(from,authCode, loginCallback);

    };

    private void bindThird(int from, String authCode) {

        UacReqHelper.getInstance(mContext).bindThird(from, authCode, loginCallback);

    }

    /**
     * Shared by login and bind: a transport failure always shows the login error, while onResp
     * leaves the decision to loginResult.
     */
    private UacReqHelper.IRespCallback loginCallback = new UacReqHelper.IRespCallback() {
        @Override
        public void onFailed(Throwable tr) {
            sendMsg(MSG_LOADING_VIEW, false);
            showToast(mContext, R.string.uac_tips_error_login_failed);
            finish();
        }

        @Override
        public void onResp(RespInfo respInfo) {
            sendMsg(MSG_LOADING_VIEW, false);
            loginResult(respInfo);
        }
    };

    /**
     * Passes the Boolean as the message object; handleMessage casts it back to choose visibility.
     */
    private void sendMsg(int msgWhat, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
    private Handler mHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_LOADING_VIEW){
                showLoadingView((Boolean) msg.obj);
            }
        }
    };

    /**
     * Errors in the resource lookup are swallowed, and an empty string shows nothing.
     */
    public void showToast(Context context, int tipsId) {
        try {

            String tips = context.getResources().getString(tipsId);
            if (TextUtils.isEmpty(tips)) return;
            showToast(context, tips);
        } catch (Throwable ex) {

        }
    }

    public void showToast(final Context context, final String tips) {
        // Posting to the UI thread lets callbacks on any thread show a toast; exceptions from
        // creating it are ignored.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    Toast toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Throwable ex) {

                }

            }
        });
    }
}

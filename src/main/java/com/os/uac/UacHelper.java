/*
 * A static facade that the host app calls for login, profile views, phone and account binding, and
 * profile edits. login goes through WxLogin when a particular package is installed, and otherwise
 * opens LoginOrBindActivity. Phone binding and the profile view first check the login state and
 * open login if it is missing. Nickname and photo edits chain asynchronous UacReqHelper requests:
 * an optional upload, then updateUserInfo, then reqUserInfo, with the final profile or the first
 * error passed to the listener. The static wxLogin is created on first use and shared by every
 * later login.
 */
package com.os.uac;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.common.logger.log.Log;
import com.os.uac.model.RespInfo;
import com.os.uac.model.UserMsg;
import com.os.uac.ui.LoginOrBindActivity;
import com.os.uac.ui.UserMsgActivity;
import com.os.uac.utils.Constants;
import com.os.uac.utils.StrUtils;
import com.os.uac.wxapi.WxLogin;

import java.util.List;
import java.util.regex.Pattern;

public class UacHelper {

    private static final String TAG = "UacHelper";
    /**
     * Created and registered once by initWx, then reused for the rest of the process.
     */
    private static WxLogin wxLogin;

    public static void registor(Context context, UacReqHelper.UacCallback callback) {
        UacReqHelper.getInstance(context).registorLoginCallback(callback);
    }

    public static void unRegistor(Context context, UacReqHelper.UacCallback callback) {
        UacReqHelper.getInstance(context).unRegistoreCallback(callback);
    }

    /**
     * When the package check succeeds, intent is ignored. Otherwise the caller's extras are copied
     * into the login intent and requestCode is read from them, and Bundle.getInt gives 0 when that
     * key is absent.
     */
    public static void login(Activity context, Intent intent) {
        if (isWeixinAvilible(context)) {
            initWx(context);
            loginByWX(context);
        } else {
            Intent loginIntent = new Intent();
            loginIntent.putExtra("isBindPhone", false);
            loginIntent.setClass(context, LoginOrBindActivity.class);
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                loginIntent.putExtras(bundle);
                startActivityForResult(context, loginIntent, bundle.getInt("requestCode"));
            } else {
                startActivity(context, loginIntent);
            }
        }
        Log.i(TAG, "[start][login]");
    }

    /**
     * The overload for non-Activity contexts. It always uses startActivity, so the caller gets no
     * result.
     */
    private static void login(Context context) {
        if (isWeixinAvilible(context)) {
            initWx(context);
            loginByWX(context);
        } else {
            Intent loginIntent = new Intent();
            loginIntent.putExtra("isBindPhone", false);
            loginIntent.setClass(context, LoginOrBindActivity.class);
            startActivity(context, loginIntent);
            Log.i(TAG, "[start][login]");
        }
    }

    public static void bindPhone(Context context, OnRequestListener listener) {
        // When logged out, this opens login and returns without calling listener.
        if (!Uac.getInstance().isLogin(context)) {
            UacHelper.login(context);
            return;
        }
        UacReqHelper.getInstance(context).bindPhone(listener, false);
    }

    public static void changePhone(Context context, OnRequestListener listener) {
        if (!Uac.getInstance().isLogin(context)) {
            UacHelper.login(context);
            return;
        }
        // The true flag is what separates changing a phone number from binding one.
        UacReqHelper.getInstance(context).bindPhone(listener, true);
    }


    public static void bindWeiXin(Context context, String wxAppId, OnRequestListener listener) {
        // Overwrites the shared Constants value that every later caller sees.
        Constants.WX_APP_ID_NO_BUTTON = wxAppId;
        UacReqHelper.getInstance(context).bindWeiXin(listener);

    }


    /**
     * wxLogin must already exist; each caller here runs initWx just before this.
     */
    private static void loginByWX(Context context) {
        wxLogin.wxLogin(context);
    }

    private static void initWx(Context context) {
        if (wxLogin == null) {
            wxLogin = new WxLogin();
            wxLogin.regToWx(context);
        }
    }


    public static void showUserMsg(Context context, Intent intent) {
        if (!Uac.getInstance().isLogin(context.getApplicationContext())) {
            login(context);
            return;
        }
        // A null intent opens UserMsgActivity, and any other intent is started as it is.
        if (intent == null || intent.getClass() == null) {
            Intent intentUserMsg = new Intent();
            intentUserMsg.setClass(context, UserMsgActivity.class);
            startActivity(context, intentUserMsg);
        } else {
            startActivity(context, intent);
        }
        Log.i(TAG, "[start][showUserMsg]");
    }

    public interface OnRequestListener {
        void onSucessed(UserMsg userMsg);

        void onFailed(int code, String msg);
    }


    public static void updateUserMame(final Context context, final String name, final OnRequestListener listener) {
        // checkInputNickName returns a string resource id for the first rule broken, or -1 when
        // the name passes. A failure is reported with code 1 and no request is sent.
        int ret = checkInputNickName(name);
        if (ret != -1) {
            listener.onFailed(1, context.getString(ret));
            return;
        }
        updateUserMsg(context, name, 1, listener);
    }

    /**
     * Checks run in this order: empty, then containing a space, then a StrUtils.length result
     * outside 4 to 16 inclusive, then the character pattern.
     */
    private static int checkInputNickName(String name) {
        if (TextUtils.isEmpty(name)) {
            return R.string.uac_tips_error_input_empty;
        } else if (name.contains(" ")) {
            return R.string.uac_tips_error_input_contain_blank;
        } else {
            int length = StrUtils.length(name);
            if (length > 16 || length < 4) {
                return R.string.uac_tips_error_nick_name_length;
            } else if (!isNickNameRegular(name)) {
                return R.string.uac_tips_error_nick_name_content;
            }
        }
        return -1;
    }

    private static boolean isNickNameRegular(String str) {
        // Allows one or more characters from U+4E00 to U+9FA5, ASCII letters, digits or
        // underscore. For example, "abc_1" matches and "a-b" does not.
        String reg = "^[\\u4e00-\\u9fa5_a-zA-Z0-9_]+$";
        return Pattern.compile(reg).matcher(str).matches();
    }

    //upload logo
    public static void updateUserPhoto(final Context context, String coverImagePath, final OnRequestListener listener) {
        // The upload has to return code 0 and a non-empty logoUrl before the profile is updated
        // with type 2. Anything else fails with code 1 and an empty message.
        UacReqHelper.getInstance(context).uploadFile(coverImagePath, new UacReqHelper.IRespCallback() {
            @Override
            public void onFailed(Throwable t) {
                listener.onFailed(1, t.getMessage());
            }

            @Override
            public void onResp(RespInfo resp) {
                if (resp.rtnCode == 0 && !TextUtils.isEmpty(resp.logoUrl)) {
                    updateUserMsg(context, resp.logoUrl, 2, listener);
                } else {
                    listener.onFailed(1, "");
                }

            }
        });
    }

    /**
     * Callers pass type 1 for a nickname and type 2 for a photo URL. On success the profile is
     * fetched again, so the listener gets fresh values rather than the update response.
     */
    private static void updateUserMsg(final Context context, String contents, int type, final OnRequestListener listener) {
        UacReqHelper.getInstance(context).updateUserInfo(type, contents, new UacReqHelper.IRespCallback() {
            @Override
            public void onFailed(Throwable t) {
                listener.onFailed(1, t.getMessage());
            }

            @Override
            public void onResp(RespInfo resp) {
                if (resp.rtnCode != 0) {
                    listener.onFailed(resp.rtnCode, resp.rtnMsg);
                } else {
                    getUserMsg(context, listener);
                }
            }
        });

    }

    private static void getUserMsg(Context context, final OnRequestListener listener) {
        UacReqHelper.getInstance(context).reqUserInfo(new UacReqHelper.IRespCallback() {
            @Override
            public void onFailed(Throwable t) {
                listener.onFailed(1, t.getMessage());
            }

            @Override
            public void onResp(RespInfo resp) {
                if (resp == null) {
                    listener.onFailed(1, "response is null");
                    return;
                }
                if (resp.rtnCode != 0) {
                    listener.onFailed(resp.rtnCode, resp.rtnMsg);
                } else {
                    // Copies every profile field from the response into a new UserMsg.
                    UserMsg userMsg = new UserMsg();
                    userMsg.accType = resp.accType;
                    userMsg.hasPwd = resp.hasPwd;
                    userMsg.userHeadUrl = resp.logoUrl;
                    userMsg.userNickName = resp.nickName;
                    userMsg.userPhoneNum = resp.phoneNum;
                    userMsg.userUid = resp.uid;
                    userMsg.userWxId = resp.wxId;
                    userMsg.userQqId = resp.qqId;
                    userMsg.userWbId = resp.wbId;
                    listener.onSucessed(userMsg);
                }
            }
        });
    }


    /**
     * 启动Activity
     */
    private static void startActivity(Context context, Intent intent) {
        try {
            Log.i(TAG, "[startActivity][isMainThread]" + isMainThread());
            if (context == null || intent == null) {
                return;
            }
            // An Application context has no activity task to launch into, so Android needs
            // FLAG_ACTIVITY_NEW_TASK there and throws without it.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[startActivity][Throwable]" + t);
        }

    }

    /**
     * 启动Activity
     */
    private static void startActivityForResult(Activity context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            return;
        }
        try {
            // The result comes back to this Activity's onActivityResult with the same requestCode.
            context.startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[startActivity][Throwable]" + t);
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static final int UAC_ACTIVITY_RESULT_CODE = 10100;

    private static boolean isWeixinAvilible(Context context) {
        // Sets the shared flag to true on every check, whatever the result.
        Constants.WEIXIN_BACK_DIRECTLY = true;
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package for an exact name match. A null list counts as not
        // installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}

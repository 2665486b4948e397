/*
 * Runs one of five account flows on a single screen, chosen once in onCreate from the launching
 * intent and kept in mMode. showMode decides which fields are visible from mMode and, in login
 * mode, mLoginByPwd; onClick routes taps to image-code loading, SMS-code requests, the login
 * switch or submit. submit validates input in a fixed order, shows the loading view and sends one
 * UacReqHelper request whose answer reaches resultCallback, which hides the loading view and then
 * either finishes through onSuccess or toasts the error. Network callbacks post to the UI thread
 * before touching views, and onDestroy cancels the SMS countdown.
 */
package com.os.uac.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.os.uac.R;
import com.os.uac.UacHelper;
import com.os.uac.UacReqHelper;
import com.os.uac.model.RespInfo;

import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Phone screen of the account centre. What it does depends on the extras its callers pass:
 * <ul>
 * <li>"isPwdShow" true: set the login password with phone and SMS code ("isSetPwd" true) or
 * change it with the old password (otherwise);</li>
 * <li>"isBindPhone" true, or "from" 4 (after a WeChat login): bind a phone number, or change it
 * when "isChangePhone" is true;</li>
 * <li>otherwise: log in with phone and SMS code, or with account and password.</li>
 * </ul>
 * A screen started for a result ("requestCode") answers UacHelper.UAC_ACTIVITY_RESULT_CODE on
 * success.
 */
public class LoginOrBindActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginOrBindActivity";

    /**
     * Mode values returned by modeOf and stored in mMode; MODE_LOGIN is also the fallback for any
     * combination of extras not matched earlier.
     */
    static final int MODE_LOGIN = 0;
    static final int MODE_BIND_PHONE = 1;
    static final int MODE_CHANGE_PHONE = 2;
    static final int MODE_SET_PWD = 3;
    static final int MODE_CHANGE_PWD = 4;

    /**
     * Eleven digits starting with 1: "13800000000" matches, while "23800000000" or a ten-digit
     * number does not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Cooldown of the get-code button after a successful send; startCodeTimer turns it into 60000
     * ms with one tick per second.
     */
    private static final int CODE_WAIT_SECONDS = 60;

    private int mMode;
    /**
     * Only read in MODE_LOGIN; the switch toggles it and nothing resets it, so it survives each
     * re-render by showMode.
     */
    private boolean mLoginByPwd = false;
    /**
     * Sent with the image-code request and again with reqActiveCode, so both calls refer to the
     * same picture; replaced each time loadImgCode runs.
     */
    private String mImgKey;

    private TextView tvTitle;
    private EditText etPhone;
    private EditText etImgCode;
    private ImageView ivImgCode;
    private EditText etActiveCode;
    private Button btnGetCode;
    private EditText etOldPwd;
    private EditText etPwd;
    private TextView tvSwitch;
    private View imgCodeLayout;
    private View activeCodeLayout;
    private View loadingView;
    /**
     * Null until the first successful code send; at most one timer runs, because startCodeTimer
     * cancels the old one.
     */
    private CountDownTimer mCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setDarkStatusIcon(true);
        setContentView(R.layout.uac_activity_login_or_bind);
        // The mode is read once here; later changes to the intent do not affect this screen.
        mMode = modeOf(getIntent());

        findViewById(R.id.ll_back).setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_bar_title);
        etPhone = findViewById(R.id.et_phone);
        imgCodeLayout = findViewById(R.id.ll_img_code);
        etImgCode = findViewById(R.id.et_img_code);
        ivImgCode = findViewById(R.id.iv_img_code);
        activeCodeLayout = findViewById(R.id.ll_active_code);
        etActiveCode = findViewById(R.id.et_active_code);
        btnGetCode = findViewById(R.id.btn_get_code);
        etOldPwd = findViewById(R.id.et_old_pwd);
        etPwd = findViewById(R.id.et_pwd);
        tvSwitch = findViewById(R.id.tv_switch_mode);
        loadingView = findViewById(R.id.view_loading);

        ivImgCode.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // showMode must run after every view lookup above, since it dereferences all of them.
        showMode();
        // The password-change mode hides the image-code row, so no picture is fetched for it.
        if (mMode != MODE_CHANGE_PWD) {
            loadImgCode();
        }
    }

    /**
     * The mode the caller's extras ask for.
     */
    static int modeOf(Intent intent) {
        // Password extras are checked first, so an intent with both "isPwdShow" and "isBindPhone"
        // true opens a password mode; "isSetPwd" and "isChangePhone" only matter inside their own
        // branch.
        if (intent.getBooleanExtra("isPwdShow", false)) {
            return intent.getBooleanExtra("isSetPwd", false) ? MODE_SET_PWD : MODE_CHANGE_PWD;
        }
        // Example: "from" 4 with no other extras yields MODE_BIND_PHONE; an absent "from" reads as
        // -1.
        if (intent.getBooleanExtra("isBindPhone", false) || intent.getIntExtra("from", -1) == 4) {
            return intent.getBooleanExtra("isChangePhone", false) ? MODE_CHANGE_PHONE : MODE_BIND_PHONE;
        }
        return MODE_LOGIN;
    }

    int getMode() {
        return mMode;
    }

    private void showMode() {
        int title;
        switch (mMode) {
            case MODE_BIND_PHONE:
                title = R.string.uac_bind_phone_title;
                break;
            case MODE_CHANGE_PHONE:
                title = R.string.uac_change_phone_title;
                break;
            case MODE_SET_PWD:
                title = R.string.uac_set_pwd_title;
                break;
            case MODE_CHANGE_PWD:
                title = R.string.uac_change_pwd_title;
                break;
            default:
                title = R.string.uac_login_title;
                break;
        }
        tvTitle.setText(title);
        // Image and SMS code rows show in every mode except password change and password login;
        // MODE_LOGIN with mLoginByPwd true hides them and shows etPwd instead.
        boolean codeFields = mMode != MODE_CHANGE_PWD && !(mMode == MODE_LOGIN && mLoginByPwd);
        etPhone.setVisibility(mMode == MODE_CHANGE_PWD ? View.GONE : View.VISIBLE);
        imgCodeLayout.setVisibility(codeFields ? View.VISIBLE : View.GONE);
        activeCodeLayout.setVisibility(codeFields ? View.VISIBLE : View.GONE);
        etOldPwd.setVisibility(mMode == MODE_CHANGE_PWD ? View.VISIBLE : View.GONE);
        boolean pwdField = mMode == MODE_SET_PWD || mMode == MODE_CHANGE_PWD
                || (mMode == MODE_LOGIN && mLoginByPwd);
        etPwd.setVisibility(pwdField ? View.VISIBLE : View.GONE);
        // Only the login mode offers switching; the label names the other method, so it offers the
        // code login while password login is on.
        tvSwitch.setVisibility(mMode == MODE_LOGIN ? View.VISIBLE : View.GONE);
        tvSwitch.setText(mLoginByPwd ? R.string.uac_btn_login_by_code : R.string.uac_btn_login_by_pwd);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.iv_img_code) {
            loadImgCode();
        } else if (id == R.id.btn_get_code) {
            requestActiveCode();
        } else if (id == R.id.tv_switch_mode) {
            // Flipping the flag only re-renders; typed text and the current picture stay as they
            // are.
            mLoginByPwd = !mLoginByPwd;
            showMode();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    private String text(EditText editText) {
        // Leading and trailing spaces are dropped, so the password length check counts the trimmed
        // text.
        return editText.getText().toString().trim();
    }

    private void loadImgCode() {
        // A new 32-hex-character key is made on every load, including the reloads after a rejected
        // code request.
        mImgKey = UUID.randomUUID().toString().replace("-", "");
        UacReqHelper.getInstance(this).reqImgCode(mImgKey, new UacReqHelper.IRespImgCallback() {
            @Override
            public void onResp(InputStream stream) {
                // Decoding runs on the callback's thread; a stream that does not decode gives a
                // null bitmap, and then the previous picture is kept.
                final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                UacReqHelper.getInstance(LoginOrBindActivity.this).closeAll(stream);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            ivImgCode.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A failed picture load is only logged; tapping the image retries it.
                android.util.Log.e(TAG, "[loadImgCode] " + throwable);
            }
        });
    }

    /**
     * Action name sent with the SMS-code request; MODE_LOGIN and any mode not listed fall back to
     * "login".
     */
    private String codeAction() {
        switch (mMode) {
            case MODE_BIND_PHONE:
                return "bind_phone";
            case MODE_CHANGE_PHONE:
                return "change_phone";
            case MODE_SET_PWD:
                return "set_pwd";
            default:
                return "login";
        }
    }

    private void requestActiveCode() {
        String phone = text(etPhone);
        // Checked locally before any request, so an ill-formed number costs no network call.
        if (!PHONE.matcher(phone).matches()) {
            showToast(this, R.string.uac_tips_error_phone);
            return;
        }
        // Disabled until the request answers, which blocks duplicate sends; on success it stays
        // disabled until the countdown's onFinish.
        btnGetCode.setEnabled(false);
        UacReqHelper.getInstance(this).reqActiveCode(codeAction(), phone, text(etImgCode), mImgKey,
                new UacReqHelper.IRespCallback() {
                    @Override
                    public void onResp(final RespInfo respInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // rtnCode 0 is success; a null response counts as failure.
                                if (respInfo != null && respInfo.rtnCode == 0) {
                                    showToast(LoginOrBindActivity.this, R.string.uac_tips_active_code_sent);
                                    startCodeTimer();
                                } else {
                                    btnGetCode.setEnabled(true);
                                    showError(respInfo);
                                    // A new picture and key are fetched after a rejection so the
                                    // next attempt uses a fresh image code.
                                    loadImgCode();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnGetCode.setEnabled(true);
                                // Transport failures re-enable the button but keep the current
                                // picture and key.
                                showToast(LoginOrBindActivity.this, R.string.uac_tips_request_failed);
                            }
                        });
                    }
                });
    }

    private void startCodeTimer() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        mCodeTimer = new CountDownTimer(CODE_WAIT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining seconds are truncated: 59500 ms left shows 59.
                btnGetCode.setText(getString(R.string.uac_btn_get_code_again,
                        (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.uac_btn_get_code);
            }
        };
        mCodeTimer.start();
    }

    private boolean checkPwd(String pwd) {
        // Accepts 6 to 16 characters inclusive: "12345" fails, "123456" passes.
        if (pwd.length() < 6 || pwd.length() > 16) {
            showToast(this, R.string.uac_tips_error_pwd_length);
            return false;
        }
        return true;
    }

    private void submit() {
        String phone = text(etPhone);
        String code = text(etActiveCode);
        String pwd = text(etPwd);
        UacReqHelper helper = UacReqHelper.getInstance(this);
        // Password change needs no phone or code; only the new password's length is checked, and
        // the old one is sent as typed.
        if (mMode == MODE_CHANGE_PWD) {
            if (!checkPwd(pwd)) {
                return;
            }
            showLoading(true);
            helper.reqChangePwd(text(etOldPwd), pwd, resultCallback);
            return;
        }
        // The phone rule is waived only for password login with non-empty text, which lets an
        // account name such as "alice" through there; every other mode rejects "alice".
        if (!PHONE.matcher(phone).matches() && !(mMode == MODE_LOGIN && mLoginByPwd && !TextUtils.isEmpty(phone))) {
            showToast(this, R.string.uac_tips_error_phone);
            return;
        }
        if (mMode == MODE_LOGIN && mLoginByPwd) {
            if (!checkPwd(pwd)) {
                return;
            }
            showLoading(true);
            helper.loginByAccount(phone, pwd, resultCallback);
            return;
        }
        // Past this point every remaining mode uses an SMS code, so an empty code stops all of
        // them before any request.
        if (TextUtils.isEmpty(code)) {
            showToast(this, R.string.uac_tips_error_input_empty);
            return;
        }
        switch (mMode) {
            case MODE_BIND_PHONE:
                showLoading(true);
                helper.bindPhone(phone, code, resultCallback);
                break;
            case MODE_CHANGE_PHONE:
                showLoading(true);
                helper.changePhone(phone, code, resultCallback);
                break;
            case MODE_SET_PWD:
                // Set-password checks the code first and the password second, so an empty code is
                // reported even when the password is also too short.
                if (!checkPwd(pwd)) {
                    return;
                }
                showLoading(true);
                helper.reqFindOrSetPwd(phone, code, pwd, resultCallback);
                break;
            default:
                showLoading(true);
                helper.loginByPhone(phone, code, resultCallback);
                break;
        }
    }

    /**
     * Shared by every submit path; each path shows the loading view before its request, and both
     * branches here hide it again.
     */
    private final UacReqHelper.IRespCallback resultCallback = new UacReqHelper.IRespCallback() {
        @Override
        public void onResp(final RespInfo respInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                    if (respInfo != null && respInfo.rtnCode == 0) {
                        onSuccess();
                    } else {
                        showError(respInfo);
                    }
                }
            });
        }

        @Override
        public void onFailed(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                    showToast(LoginOrBindActivity.this, R.string.uac_tips_request_failed);
                }
            });
        }
    };

    private void onSuccess() {
        switch (mMode) {
            case MODE_BIND_PHONE:
                showToast(this, R.string.uac_tips_bind_ok);
                break;
            case MODE_CHANGE_PHONE:
                showToast(this, R.string.uac_tips_change_phone_ok);
                break;
            case MODE_SET_PWD:
            case MODE_CHANGE_PWD:
                showToast(this, R.string.uac_tips_pwd_ok);
                break;
            default:
                showToast(this, R.string.uac_tips_login_ok);
                break;
        }
        // Callers that started this screen for a result get UAC_ACTIVITY_RESULT_CODE; failures
        // leave the screen open and set no result.
        setResult(UacHelper.UAC_ACTIVITY_RESULT_CODE);
        finish();
    }

    private void showError(RespInfo respInfo) {
        // Prefers the server's message and falls back to the generic failure text when there is no
        // response or its message is empty.
        if (respInfo == null || TextUtils.isEmpty(respInfo.rtnMsg)) {
            showToast(this, R.string.uac_tips_request_failed);
        } else {
            showToast(this, respInfo.rtnMsg);
        }
    }

    private void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating the button after the screen is gone.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            mCodeTimer = null;
        }
        super.onDestroy();
    }
}

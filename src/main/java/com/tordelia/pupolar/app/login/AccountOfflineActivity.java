/*
 * Shows a blocking notice that the account went offline, filled from an AccountOfflineInfo extra
 * that start puts into the launch intent. The activity is its own LoginContract.LoginPresenter.
 * createLoginView builds a LoginViewImpl bound to it, setPresenter stores that view, and onCreate
 * then calls registerListeners on it. The isLoginPage extra decides what the cancel and confirm
 * buttons do. Every path except cancel on the login page also clears the stored offline info.
 */
package com.tordelia.pupolar.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.util.AccountMaskUtil;

public class AccountOfflineActivity extends BaseMVPActivity implements View.OnClickListener, LoginContract.LoginPresenter {
    private AccountOfflineInfo offlineInfo;
    private boolean isLoginPage = false;
    private LoginContract.LoginView loginView;
    private TextView titleText;
    private TextView contentText;
    private ImageView deleteButton;
    private View titleDivider;
    private LinearLayout buttonPanel;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Hands the LoginViewImpl from createLoginView back as the BasePresenter2 value, so overriding
     * createLoginView swaps the view.
     */
    @Override
    protected BasePresenter2 onFragmentAction() {
        return createLoginView();
    }

    @Override
    protected BaseView2 createView() {
        return getLoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_offline);
        readIntentExtras();
        titleText = findViewById(R.id.alertTitle);
        contentText = findViewById(R.id.txt_content);
        deleteButton = findViewById(R.id.delete);
        titleDivider = findViewById(R.id.titleDivider);
        buttonPanel = findViewById(R.id.buttonPanel);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        // Without the extra, offlineInfo stays null and the content text keeps the layout's own
        // text. The template takes the account id, the formatted time and the device model in that
        // order; an id of 12345 becomes "12345".
        if (offlineInfo != null) {
            String dateFormatTime = AccountMaskUtil.formatOfflineTime(offlineInfo.getOfflineTime());
            String deviceInfo = offlineInfo.getDeviceModel();
            String accountId = String.valueOf(offlineInfo.getOfflineAccountId());
            String contentInfo = String.format(getString(R.string.account_offline_info_tip), accountId, dateFormatTime, deviceInfo);
            contentText.setText(contentInfo);
        }
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // loginView is only assigned in setPresenter, so that must have run by now or this line
        // throws a NullPointerException.
        loginView.registerListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing key gives a null info; the boolean defaults to false, which selects the
        // non-login-page branches in onClick.
        offlineInfo = (AccountOfflineInfo) intent.getSerializableExtra("EXTRA_ACCOUNT_OFFLINE_INFO");
        isLoginPage = intent.getBooleanExtra("EXTRA_IS_LOGIN_PAGE", false);
    }

    protected LoginContract.LoginView createLoginView() {
        return new LoginViewImpl(this, this);
    }

    @Override
    public void setPresenter(LoginContract.LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the user has to pick one of the dialog buttons.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cancel) {
            // On the login page, cancel only finishes and leaves the offline info in place;
            // elsewhere it exits the app and then clears it.
            if (isLoginPage) {
                finishPage();
            } else {
                exitApp();
                AccountManager.getInstance().clearOfflineInfo();
            }
        } else if (viewId == R.id.confirm) {
            if (isLoginPage) {
                finishPage();
                AccountManager.getInstance().clearOfflineInfo();
            } else {
                goToLogin();
                AccountManager.getInstance().clearOfflineInfo();
            }
        }
    }

    public void finishPage() {
        finish();
    }

    public void exitApp() {
        // LocalBroadcastManager delivers the exit action only to receivers registered with it in
        // this process; the activity then finishes itself as well.
        Intent localIntent = new Intent("BROADCAST_RECEIVER_EXIT_ACTION");
        LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(localIntent);
        finishPage();
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finishPage();
    }

    /**
     * Starting from the application context is why FLAG_ACTIVITY_NEW_TASK is set, since a
     * non-activity context needs it. A null info just omits the extra and leads to the null case
     * in onCreate.
     */
    public static void start(@NonNull AccountOfflineInfo accountOfflineInfo, boolean isLoginPage) {
        Intent intent = new Intent(AppContext.application, AccountOfflineActivity.class);
        if (accountOfflineInfo != null) {
            intent.putExtra("EXTRA_ACCOUNT_OFFLINE_INFO", accountOfflineInfo);
        }
        intent.putExtra("EXTRA_IS_LOGIN_PAGE", isLoginPage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.application.startActivity(intent);
    }

    protected LoginContract.LoginPresenter getLoginPresenter() {
        return this;
    }
}

/*
 * Settings screen whose rows lead to legal pages, the block list, feedback, an app update check,
 * privacy settings and logout. onCreate loads the shared settings bean and registers this activity
 * as click listener on each row. onClick then branches by view id. Agreement clicks also log an
 * analytics event tagged 1 for the privacy policy and 2 for the user agreement. The bean is saved
 * in and restored from the instance state bundle under "setting_bean".
 */
package com.tordelia.pupolar.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.social.module.blacklist.GameBoxBlackListActivity;
import com.tordelia.pupolar.app.startup.AppStartup;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.util.feedback.FeedbackHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private SettingsBean settingBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarStyle(this, true);
        // A restored bean is read back only when the activity is being recreated from saved state.
        if (savedInstanceState != null) {
            settingBean = (SettingsBean) savedInstanceState.getSerializable("setting_bean");
        }
        setContentView(R.layout.settings_activity);
        getWindow().setBackgroundDrawable(null);
        loadSettings();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only a non-null bean is saved, so a missing key on restore leaves the field null until
        // loadSettings runs.
        if (settingBean != null) {
            savedInstanceState.putSerializable("setting_bean", settingBean);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Every row uses this activity as its listener, so a new row needs both a registration here
     * and a case in onClick.
     */
    private void initViews() {
        ImageView backIv = findViewById(R.id.back_arrow);

        TextView privacy_policy_tv = findViewById(R.id.privacy_policy);
        TextView user_agreement_tv = findViewById(R.id.user_agreement);
        TextView user_black_list_tv = findViewById(R.id.user_black_list);//黑名单
        TextView loginout_tv = findViewById(R.id.btn_loginout);//退出账号
        TextView feedbackTv = findViewById(R.id.item_feedback);
        TextView item_upgrade_tv = findViewById(R.id.item_upgrade);
        TextView priacy_tv = findViewById(R.id.item_privacy_set);

        backIv.setOnClickListener(this);
        privacy_policy_tv.setOnClickListener(this);
        user_agreement_tv.setOnClickListener(this);
        user_black_list_tv.setOnClickListener(this);
        loginout_tv.setOnClickListener(this);
        feedbackTv.setOnClickListener(this);
        item_upgrade_tv.setOnClickListener(this);
        priacy_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches by view id, so each id must match one registered in initViews; any other id
        // does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.back_arrow:
                onBackPressed();
                break;
            case R.id.btn_loginout:
                //logout
                EventReporter.reportEvent("login_out_click");
                logout();
                break;
            case R.id.user_black_list:
                GameBoxBlackListActivity.start(this);
                break;
            case R.id.privacy_policy: {
                // Chooses the Chinese or English policy page by locale, as for the user agreement
                // below.
                String url = Utilities2.isSimplifiedChinese(this) ? ApiUrl.BASE_URL + "/games/privacy-policy.html" : ApiUrl.BASE_URL + "/games/privacy-policy-en.html";
                NavigateUtil.openWebPage(this, url, getString(R.string.login_privacy));
                reportAgreementClick(1);
            }
            break;
            case R.id.user_agreement: {
                String url = Utilities2.isSimplifiedChinese(this) ? ApiUrl.BASE_URL + "/games/user-agreement.html" : ApiUrl.BASE_URL + "/games/user-agreement-en.html";
                NavigateUtil.openWebPage(this, url, getString(R.string.user_agreement));
                reportAgreementClick(2);
            }
            break;
            case R.id.item_feedback:
                // The subject is the app name directly followed by the feedback label, with no
                // separator.
                String subject = this.getString(R.string.app_name) + this.getString(R.string.feedback);
                FeedbackHelper.sendFeedback(this, subject);
                break;
            case R.id.item_upgrade:
                // The update row reruns AppStartup.setup() rather than opening a separate screen.
                AppStartup.setup();
                break;
            case R.id.item_privacy_set:
                // If the privacy screen cannot be started, the exception is dropped and the
                // settings screen stays as it is.
                try {
                    Intent intent = new Intent(this, PrivacySetActivity.class);
                    this.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * The login screen is started and this activity finished before AccountManager.logout(true)
     * runs. The logout call still executes, because finish() only schedules the activity's
     * destruction.
     */
    private void logout() {

        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();

        AccountManager.getInstance().logout(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadSettings() {
        // Uses the application context and SettingsProvider's process-wide cached bean. Every
        // settings screen therefore shares the same instance.
        settingBean = SettingsProvider.getSettings(this.getApplicationContext());
    }

    /**
     * The type is sent as a string, "1" or "2" as passed by onClick, under the event name
     * "agreement_click".
     */
    private static void reportAgreementClick(int i) {
        Bundle param = new Bundle();
        param.putString("type", String.valueOf(i));
        AnalyticsUtil.logEvent("agreement_click", param);
    }

}

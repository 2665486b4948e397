/*
 * Shows a consent screen with five permission rows and a text holding two tappable agreement
 * links. The first confirm tap marks the privacy page as shown, starts SDK and background setup,
 * and logs in with the current account. Whatever the login outcome, it then opens GameMainActivity
 * and finishes this screen one second later. The cancel button opens a terms dialog instead, and
 * only that dialog's cancel result closes this screen; back cancels directly.
 */
package com.tordelia.pupolar.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrira.android.widget.QkCheckBox;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.analytics.StatConfig;
import com.tordelia.pupolar.analytics.StatManager;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.base.GlobalConfigLoader;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.baoqu.CmGameHelper;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.log.SelfServerLogManager;
import com.tordelia.pupolar.app.notifier.NotifierManager;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.app.setting.SettingsBean;
import com.tordelia.pupolar.app.setting.SettingsProvider;
import com.tordelia.pupolar.app.splash.SplashHandler;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;

import java.util.ArrayList;
import java.util.List;

public class LoginPrivacyAgreeActivity extends BaseActivity implements View.OnClickListener, SplashHandler.MessageListener {

    private TextView bottomTitle;
    private TextView userPersonal;
    private QkCheckBox personalCheckBox;
    /**
     * Used only to delay finish() after the game screen opens; onMessage ignores messages.
     */
    private final SplashHandler handler = new SplashHandler(this);

    private RelativeLayout locationItem;
    private RelativeLayout phoneItem;
    private RelativeLayout storageItem;
    private RelativeLayout cameraItem;
    private RelativeLayout recordItem;
    private TextView cancelButton;
    private TextView sureButton;
    /**
     * Stops a second confirm tap from running setup and login again; it is never reset, so confirm
     * works once per activity instance.
     */
    private boolean agreeStarted;

    /**
     * All three arrays share the index order storage, phone, location, camera, record, matching
     * the list order in onFragmentAction; reordering one array alone mislabels the rows.
     */
    private final int[] bigTitleIds = {R.string.permission_item_big_title_storage,
            R.string.permission_item_big_title_phone_state, R.string.permission_item_big_title_locate,
            R.string.permission_item_big_title_camera, R.string.permission_item_big_title_record};
    private final int[] smallTitleIds = {R.string.permission_item_small_title_storage,
            R.string.permission_item_small_title_phone_state, R.string.permission_item_small_title_locate,
            R.string.permission_item_small_title_camera, R.string.permission_item_small_title_record};
    private final int[] iconIds = {R.drawable.permission_item_storage, R.drawable.permission_item_phone_state,
            R.drawable.permission_item_location, R.drawable.permission_item_camera, R.drawable.permission_item_record};
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        StatusBarUtil2.setStatusBarStyle(this, true);
        setContentView(R.layout.activity_login_privacy_agree);
        bottomTitle = findViewById(R.id.bottom_view_title);
        userPersonal = findViewById(R.id.user_personal);
        cancelButton = findViewById(R.id.cancel);
        sureButton = findViewById(R.id.sure);
        personalCheckBox = findViewById(R.id.checkBox_personal);
        personalCheckBox.setChecked(true);
        // Fills the five permission rows before the agreement text is built.
        onFragmentAction();

        String privacyPolicyStr = getString(R.string.str_dialog_privacy_policy);
        String userLicenseStr = getString(R.string.str_dialog_user_license);

        String allDescStr = getString(R.string.str_express_dialog_content);
        // Link ranges come from finding each label inside the full text. If a label is missing,
        // indexOf returns -1 and setSpan throws, so the string resources must contain both labels.
        int index1 = allDescStr.indexOf(privacyPolicyStr);
        int index2 = allDescStr.indexOf(userLicenseStr);
        SpannableString spannableString = new SpannableString(allDescStr);
        // The link target switches between the Chinese and English page according to
        // Utilities2.isSimplifiedChinese.
        spannableString.setSpan(
                new AgreementLinkSpan(getApplicationContext(), 1, Utilities2.isSimplifiedChinese(this)?"http://protocol.vendor.example/app/privacy-policy.html":"http://protocol.vendor.example/app/privacy-policy-en.html"),
                index1, index1 + privacyPolicyStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new AgreementLinkSpan(getApplicationContext(), 2, Utilities2.isSimplifiedChinese(this)?"http://protocol.vendor.example/app/user-agreement.html":"http://protocol.vendor.example/app/user-agreement-en.html"),
                index2, index2 + userLicenseStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomTitle.setText(spannableString);
        // LinkMovementMethod makes the clickable spans react to taps; the transparent highlight
        // color hides the tap highlight.
        bottomTitle.setMovementMethod(LinkMovementMethod.getInstance());
        bottomTitle.setHighlightColor(getResources().getColor(android.R.color.transparent));
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void onFragmentAction() {
        locationItem = findViewById(R.id.item_location);
        phoneItem = findViewById(R.id.item_phone);
        storageItem = findViewById(R.id.item_storage);
        cameraItem = findViewById(R.id.item_camera);
        recordItem = findViewById(R.id.item_record);

        List<RelativeLayout> list = new ArrayList<>();
        list.add(storageItem);
        list.add(phoneItem);
        list.add(locationItem);
        list.add(cameraItem);
        list.add(recordItem);
        // Index i ties a row to its entry in each array; for example, i = 2 is the location row,
        // which gets the location icon and the locate titles.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).findViewById(R.id.item_left_icon).setBackground(getDrawable(iconIds[i]));
            ((TextView) list.get(i).findViewById(R.id.item_top_text)).setText(bigTitleIds[i]);
            ((TextView) list.get(i).findViewById(R.id.item_bottom_text)).setText(smallTitleIds[i]);
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Back cancels outright with RESULT_CANCELED and finishes, skipping the terms dialog that the
     * cancel button opens.
     */
    @Override
    public void onBackPressed() {

        cancelAndFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the game screen first and finishes this one 1000 ms later through the handler.
     */
    private void openGameMain() {
        final Intent homeIntent = new Intent(this, GameMainActivity.class);
        startActivity(homeIntent);
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * ACTION_DOWN events that no view consumed are swallowed here and never reach Activity's
     * default handling; other actions still go to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs only from the first confirm tap. It records the privacy page as shown, then starts the
     * battle, ad, global config, game helper, notifier and push components, and queues the
     * background services.
     */
    private void initSdks() {
        AccountManager.getInstance().setPrivacyPageShown(true);
        BattleManager.init(getApplicationContext());
        AdManager.getInstance(getApplicationContext()).init(getApplicationContext());
        GlobalConfigLoader.getInstance().start();
        initBackgroundServices();
        CmGameHelper.getInstance().init(getApplicationContext());
        NotifierManager.getInstance(getApplicationContext());
        PushConfigManager.getInstance().init(getApplicationContext());
    }

    /**
     * Runs on the disk I/O executor. Event logging follows the stored join-user-experience setting
     * and defaults to enabled when no settings exist; the stat SDK is then set up with the app's
     * channel tag.
     */
    private void initBackgroundServices() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SettingsBean settingsBean = SettingsProvider.getSettings(getApplicationContext());
                boolean isEnable = null != settingsBean ? settingsBean.getJoinUserExperience().booleanValue() : true;
                SelfServerLogManager.getInstance().setEventEnabled(isEnable);
                //基准服务的统计配置初始化
                StatConfig config = new StatConfig();
                config.channel = AppInfoUtil.getChannelTag();
                StatManager.init(getApplicationContext(), config);
                StatManager.initApplication(AppContext.application);
            }
        });
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the first confirm tap goes on. RESULT_OK is set as soon as the login call returns,
        // before any callback runs, so it does not depend on the login result.
        if (sureButton == v) {
            if (agreeStarted) {
                return;
            }
            agreeStarted = true;
            initSdks();
            LoginController.loginWithCurrentAccount(new LoginController.LoginCallback() {
                @Override
                public void onSuccess(int errorCode, Object object) {
                    // Every callback path opens the game screen; the two failure paths first
                    // report the failure with login type 6.
                    EventReporter.reportLoginSuccess(String.valueOf(6));
                    openGameMain();
                }

                @Override
                public void onFailed(int errorCode, Object object) {
                    // A null message is reported as an empty string; any other message must be a
                    // String because of the cast.
                    LoginController.reportLoginFailure(String.valueOf(6), String.valueOf(errorCode), (null == object) ? "" : (String) object);
                    openGameMain();
                }

                @Override
                public void onError(int errorCode, Object object) {
                    LoginController.reportLoginFailure(String.valueOf(6), String.valueOf(errorCode), (null == object) ? "" : (String) object);
                    openGameMain();
                }
            });
            EventReporter.reportAgreeUse("1");
            setResult(RESULT_OK);
        } else if (cancelButton == v) {
            // The cancel button does not cancel by itself; it opens the terms dialog and waits for
            // its result under request code 8118.
            startActivityForResult(new Intent(LoginPrivacyAgreeActivity.this, LoginTermDilaogActivity.class), 8118);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 9119 for request 8118 cancels and closes this screen; any other result
        // leaves it open. Both operands are booleans, so & gives the same result as &&.
        if (resultCode == 9119 & requestCode == 8118) {
            setResult(RESULT_CANCELED);
            EventReporter.reportAgreeUse("0");
            finish();
        }
    }
}

/*
 * Runs the login screen, which has four buttons, a consent line with two tappable links, a
 * non-cancelable progress dialog and a network listener. The activity is its own
 * LoginFlowContract.LoginFlowPresenter. createFlowView builds a LoginPresenter bound to it,
 * setPresenter stores it as loginFlowView, and button clicks call into that object. onBack and
 * onAgree show and dismiss the progress dialog, and onError opens a LoginDialogFragment.
 * routeToPresenter records whether loginFlowView or that dialog receives activity results, and
 * loginClicked decides which code onDestroy reports.
 */
package com.tordelia.pupolar.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.TaskTimerManager;

public class LoginActivity extends BaseMVPActivity implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter {
    private View facebookButton;
    private View googleButton;
    private View wechatButton;
    private TextView privacyText;
    private LoginFlowContract.LoginFlowView loginFlowView;
    private ConnectivityMonitor connectivityMonitor = null;
    private View rootView;
    private View visitorButton;
    private ImageView backgroundImage;
    private Context context;
    private ProgressAlertDialog progressDialog;
    /**
     * When true, onActivityResult goes to loginFlowView. onError sets it false so results go to
     * loginDialog instead, and any later button click sets it back.
     */
    private boolean routeToPresenter = true;
    /**
     * This is set only by a click that passes the network check.
     */
    private boolean loginClicked = false;
    private LoginDialogFragment loginDialog;

    @Override
    protected BasePresenter2 onFragmentAction() {
        return createFlowView();
    }

    @Override
    protected BaseView2 createView() {
        return getFlowPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarMode(this, true);
        context = this;
        setContentView(R.layout.login_activity);
        initViews();
        // loginFlowView is only assigned through setPresenter, which must have run before this
        // call.
        loginFlowView.registerListeners();
    }

    private void initViews() {
        facebookButton = findViewById(R.id.btn_facebook);
        googleButton = findViewById(R.id.img_google);
        wechatButton = findViewById(R.id.img_wechat);
        privacyText = findViewById(R.id.txt_privacy_policy);
        rootView = findViewById(R.id.root_view);
        visitorButton = findViewById(R.id.txt_login_visitor);
        backgroundImage = findViewById(R.id.img_login_bg);

        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        visitorButton.setOnClickListener(this);

        // The background is five thirds of the screen height, multiplied first so the integer
        // division loses less; a 1920 px screen gives 9600 / 3 = 3200 px.
        int frameHeight = AppContext.screenHeight * 5 / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                frameHeight);
        backgroundImage.setLayoutParams(layoutParams);

        String privacy = getString(R.string.login_privacy);
        String terms = getString(R.string.login_terms_of_service);
        String content = String.format(getString(R.string.login_privacy_tips), privacy, terms);

        // The formatted tips must contain the privacy string, because indexOf returns -1 otherwise
        // and setSpan rejects that range.
        int privacyStart = content.indexOf(privacy);
        SpannableString spannable = new SpannableString(content);

        // Both links choose their address by whether the device is set to Simplified Chinese. The
        // privacy span is built with 1 and the terms span with 2.
        AgreementLinkSpan privacySpan = new AgreementLinkSpan(context, 1, Utilities2.isSimplifiedChinese(this) ? "http://protocol.example/privacy-policy.html" : "http://protocol.example/privacy-policy-en.html");
        spannable.setSpan(privacySpan, privacyStart, privacyStart + privacy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The terms link is expected at the end of the formatted text.
        AgreementLinkSpan termsSpan = new AgreementLinkSpan(context, 2, Utilities2.isSimplifiedChinese(this) ? "http://protocol.example/user-agreement.html" : "http://protocol.example/user-agreement-en.html");
        // For a 60-character text ending in a 16-character terms string, this span covers 44 to
        // 60.
        spannable.setSpan(termsSpan, content.length() - terms.length(), spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(spannable);
        // LinkMovementMethod is what makes the spans respond to taps. The transparent highlight
        // hides the colour it would paint over a pressed link.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        privacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        progressDialog = new ProgressAlertDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.logining));
        // networkListener is a field initializer, so it already exists when this line runs; the
        // same listener is removed in onDestroy.
        connectivityMonitor = ConnectivityMonitor.getInstance(context);
        connectivityMonitor.addListener(networkListener);

        // When the device is offline at creation, the monitor's check runs against rootView right
        // away instead of waiting for a change event.
        if(!NetworkUtil2.isNetworkConnected(context)) {
            checkNetworkState();
        }
    }

    protected LoginFlowContract.LoginFlowView createFlowView() {
        return new LoginPresenter(this, this);
    }

    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView loginFlowView) {
        this.loginFlowView = loginFlowView;
    }

    @Override
    public void onClick(View v) {
        // A failed network check drops the click before any flag changes, so loginClicked and
        // routeToPresenter keep their values.
        if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
            return;
        }
        // Each case marks the click, routes results to the flow view and reports a type code:
        // Google 2, Facebook 1, WeChat 5 and visitor 3, the same codes LoginDialogFragment
        // reports. The WeChat and visitor cases also reset the TaskTimerManager tasks and stop its
        // reminders.
        switch (v.getId()) {
            case R.id.img_google: {
                loginClicked = true;
                routeToPresenter = true;
                loginFlowView.hideLoading();
                EventReporter.reportLoginType("2");
                break;
            }

            case R.id.btn_facebook: {
                loginClicked = true;
                routeToPresenter = true;
                loginFlowView.showLoginPage();
                EventReporter.reportLoginType("1");
                break;
            }

            case R.id.img_wechat: {
                loginClicked = true;
                routeToPresenter = true;
                loginFlowView.navigateHome();
                TaskTimerManager.getInstance().resetTasks();
                TaskTimerManager.getInstance().stopRemind();
                EventReporter.reportLoginType("5");
                break;
            }

            case R.id.txt_login_visitor: {
                loginClicked = true;
                routeToPresenter = true;
                TaskTimerManager.getInstance().resetTasks();
                TaskTimerManager.getInstance().stopRemind();
                loginFlowView.showTerms();
                EventReporter.reportLoginType("3");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        loginFlowView.dismissDialog();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        connectivityMonitor.removeListener(networkListener);
        // The report runs on the disk I/O executor using loginClicked as it stands at destruction.
        // It sends 1 when no login click got past its network check and 2 otherwise.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(!loginClicked) {
                    EventReporter.reportNullAccount("1");
                } else {
                    EventReporter.reportNullAccount("2");
                }
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("LoginActivity", "onActivityResult: ");
        // The two branches exclude each other. With routeToPresenter false and no dialog created
        // yet, the result reaches only super.
        if(routeToPresenter) {
            loginFlowView.onResult(requestCode, resultCode, data);
        }
        if(loginDialog!=null && !routeToPresenter) {
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        // The show goes through the main-thread executor and is skipped when the dialog is
        // missing, already showing, or the activity is no longer valid. context is this activity,
        // set in onCreate, so the cast holds.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && !progressDialog.isShowing() && ActivityUtil.isActivityValid((Activity) context)) {
                    progressDialog.show();
                }
            }
        });

    }

    /**
     * Same threading and guards as onBack, dismissing instead of showing.
     */
    @Override
    public void onAgree() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing() && ActivityUtil.isActivityValid((Activity) context)) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDisagree() {
    }

    @Override
    public void onError(int errorLoginType) {
        Logger2.debug("LoginActivity", "showLoginChangeTipDialog errorLoginType = " + errorLoginType);
        // Routing is switched before the dialog exists, so results that arrive afterwards go to
        // it. A loginTip of 1 makes the dialog show its try-other-login-type text, and onAgree
        // then hides the progress dialog.
        routeToPresenter = false;
        loginDialog = LoginDialogFragment.newInstance(errorLoginType, 1);
        // LoginDialogFragment overrides show to commit while allowing state loss, so this does not
        // throw after the activity has saved its state.
        loginDialog.show(getSupportFragmentManager(), "dialog");
        onAgree();
    }

    public void checkNetworkState() {
        if(ActivityUtil.isActivityValid(LoginActivity.this)) {
            ConnectivityMonitor.getInstance((LoginActivity.this)).checkNetwork(rootView);
        }
    }

    protected LoginFlowContract.LoginFlowPresenter getFlowPresenter() {
        return this;
    }

    private ConnectivityMonitor.NetworkTypeListener networkListener = new ConnectivityMonitor.NetworkTypeListener() {
        @Override
        public void onNetworkChanged(final int networkType) {
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Only a reported type of 0 reruns checkNetworkState, posted through the
                    // main-thread executor like the other UI work here.
                    if (networkType == 0) {
                        checkNetworkState();
                    }
                }
            });
        }
    };
}

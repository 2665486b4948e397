/*
 * Shows a dialog that offers another way to log in. newInstance packs errorLoginType and loginTip
 * into the arguments, and onCreate reads them back. onCreate also builds a LoginPresenter for the
 * host activity, with this fragment as its LoginFlowContract callback, plus a progress dialog that
 * onBack and onAgree show and dismiss. A button click checks the network, primes the presenter
 * with an error code and the agree flag, calls one presenter method, dismisses the dialog and
 * reports the choice. Activity results come in through onActivityResult and go to that presenter,
 * and an optional LoginView is told of clicks, errors and completion.
 */
package com.tordelia.pupolar.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter {
    private FrameLayout topLayout;
    private ImageView gameImage;
    private LinearLayout facebookLayout;
    private LinearLayout googleLayout;
    private LinearLayout wechatLayout;
    private TextView orText;
    private TextView visitorText;
    private View visitorArea;
    private View closeButton;
    /**
     * onCreateView uses this to pick the tip text: 1, 2 and 3 each choose a string, and any other
     * value keeps the layout's text.
     */
    private int loginTip;
    /**
     * This is -1 when the argument is missing, and it decides which showError code the presenter
     * gets on a click.
     */
    private int errorLoginType;
    private Context context;
    private boolean agreeChecked = false;
    /**
     * Both onCreateView and setCloseable read this, so it can be set before or after the view
     * exists.
     */
    private boolean closeable = true;
    private LoginView loginView;
    private ProgressAlertDialog progressDialog;
    private TextView tipText;
    private LoginFlowContract.LoginFlowView presenter;

    /**
     * The values go into the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static LoginDialogFragment newInstance(int errorLoginType, int loginTip){
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("errorLoginType", errorLoginType);
        bundle.putInt("loginTip", loginTip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is kept for onCreate, which runs after onAttach and builds the progress dialog from
        // this context.
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog!=null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = getDialog().getWindow();
            window.setBackgroundDrawableResource(R.drawable.photo_select_dialog_bg);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog width is the display width less 64 dp; a 1080 px display at 3x density
            // gives 1080 - 192 = 888 px.
            lp.width = window.getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil.dpToPx(context, 64.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.alertdialog_bottom_to_up);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLoginType = getArguments().getInt("errorLoginType", -1);
        loginTip = getArguments().getInt("loginTip", -1);
        presenter = new LoginPresenter(getActivity(), this);
        presenter.start();
        progressDialog = new ProgressAlertDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.logining));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Dialog.requestWindowFeature has to be called before content is added, so it comes before
        // the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogRoot = inflater.inflate(R.layout.dialog_login_change_tip_layout, container, false);
        topLayout = dialogRoot.findViewById(R.id.flt_top);
        gameImage = dialogRoot.findViewById(R.id.img_game_pic);

        // This repeats the width from onStart so that the top area can be 5/8 of it; 888 px wide
        // gives 888 * 5 / 8 = 555 px tall.
        int width = (getDialog().getWindow().getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil.dpToPx(context, 64.0F));
        int height = width * 5 / 8;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        topLayout.setLayoutParams(layoutParams);
        gameImage.setImageResource(R.drawable.other_login);

        facebookLayout = dialogRoot.findViewById(R.id.btn_facebook_dialog);
        googleLayout = dialogRoot.findViewById(R.id.btn_google_dialog);
        wechatLayout = dialogRoot.findViewById(R.id.btn_wechat_dialog);

        orText = dialogRoot.findViewById(R.id.txt_or);
        visitorText = dialogRoot.findViewById(R.id.txt_login_visitor);
        visitorArea = dialogRoot.findViewById(R.id.llt_visitor_area);
        closeButton = dialogRoot.findViewById(R.id.btn_close_login_dialog);
        tipText = dialogRoot.findViewById(R.id.txt_dialog_tip);
        if(loginTip == 1) {
            tipText.setText(context.getString(R.string.try_other_login_type));
        } else if(loginTip == 2){
            tipText.setText(R.string.login);
        } else if(loginTip == 3){
            tipText.setText(context.getString(R.string.logined_after_modify_info));
        }
        visitorArea.setOnClickListener(this);
        googleLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
        wechatLayout.setOnClickListener(this);
        return dialogRoot;
    }

    @Override
    public void onBack() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && !progressDialog.isShowing() && ActivityUtil.isActivityValid((Activity) context)) {
                    progressDialog.show();
                }
            }
        });
    }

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
        // Only the LoginView callback hears of this; with none set, the call does nothing.
        if(loginView!=null){
            loginView.onComplete();
        }
    }

    @Override
    public void onError(int errorLoginType) {
        if(loginView!=null){
            loginView.onFailure(errorLoginType);
        }
        // Only types 2 and 1 raise a toast, naming Google and Facebook, while any other type shows
        // none. The LoginView is told in every case, and the progress dialog is dismissed last.
        if(errorLoginType == 2) {
            ToastUtil.showToast(context, String.format(
                    context.getString(R.string.login_error_tips), context.getString(R.string.google)), Toast.LENGTH_SHORT);
        } else if(errorLoginType == 1){
            ToastUtil.showToast(context, String.format(
                    context.getString(R.string.login_error_tips), context.getString(R.string.facebook)), Toast.LENGTH_SHORT);
        }
        onAgree();
    }

    /**
     * The argument is ignored; presenter is the one built in onCreate.
     */
    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView presenter) {
    }

    /**
     * This is false until set, and each login click passes it to the presenter through
     * setAgreeChecked.
     */
    public void setAgreeChecked(boolean agreeChecked) {
        this.agreeChecked = agreeChecked;
    }

    /**
     * false hides the close button, so the dialog can only be left by logging in or by back.
     */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
        if (closeButton != null) {
            closeButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoginView(LoginView loginView){
        this.loginView = loginView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LoginActivity routes results here after its own onError. presenter exists from onCreate
        // onward.
        presenter.onResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llt_visitor_area:{
                if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
                    return;
                }
                if(loginView!=null){
                    loginView.onResult(true);
                }

                // The visitor path sends code 2 for -1 and 0 for any other value. prepareLogin
                // sends 2 for 6 or -1 and no code otherwise. So for type 1 the visitor path sends
                // 0, while the Facebook path sends nothing.
                if(errorLoginType == -1) {
                    presenter.showError(2);
                } else {
                    presenter.showError(0);
                }
                presenter.setAgreeChecked(agreeChecked);
                presenter.showTerms();
                dismiss();
                EventReporter.reportLoginType("3");
                break;
            }
            // Each login button checks the network here and again inside prepareLogin, then calls
            // its own presenter method, dismisses the dialog and reports its code: Facebook 1,
            // Google 2, WeChat 5.
            case R.id.btn_facebook_dialog:{
                if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
                    return;
                }
                prepareLogin();
                presenter.showLoginPage();
                dismiss();

                EventReporter.reportLoginType("1");
                break;
            }
            case R.id.btn_google_dialog:{
                if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
                    return;
                }
                prepareLogin();
                presenter.hideLoading();
                dismiss();
                EventReporter.reportLoginType("2");
                break;
            }
            case R.id.btn_wechat_dialog: {
                if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
                    return;
                }
                prepareLogin();
                presenter.navigateHome();
                dismiss();
                EventReporter.reportLoginType("5");
                break;
            }
            case R.id.btn_close_login_dialog:{
                dismiss();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dismissDialog();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A plain add committed with commitAllowingStateLoss lets the dialog appear even after the
        // activity has saved its state, where a normal commit throws IllegalStateException. Any
        // exception is logged and the dialog stays hidden.
        try {
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (final IllegalStateException e) {
            Logger2.error("LoginDialogFragment", e.getMessage());
        } catch (final Exception e) {
            Logger2.error("LoginDialogFragment", e.getMessage());
        }
    }

    /**
     * When offline this returns before notifying loginView or the presenter. Every call that gets
     * past the check passes on the agree flag.
     */
    private void prepareLogin() {
        if(!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
            return;
        }
        if(loginView!=null){
            loginView.onResult(true);
        }
        if(errorLoginType == 6 || errorLoginType == -1) {
            presenter.showError(2);
        }
        presenter.setAgreeChecked(agreeChecked);
    }
}

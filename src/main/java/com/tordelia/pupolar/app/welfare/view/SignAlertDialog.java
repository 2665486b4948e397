/*
 * Shows the sign-in reminder as a custom AlertDialog and drives it through a private Handler. Each
 * show() sizes the window and posts message 1001, which builds a TaskBasicPresenter and a
 * LoginPresenter with this dialog as their callback and asks the task presenter to refresh sign
 * state. onSignListLoaded fills the sign panel and records the coin, ad coin and id of the entry
 * flagged as the sign day. Pressing the sign button calls signIn; an active primary result posts
 * 1002, which dismisses the dialog and, when coin is non-zero, opens OnLineVideoActivity with
 * those values.
 */
package com.tordelia.pupolar.app.welfare.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.baoqu.gamehall.GameHallPresenter;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.login.LoginFlowContract;
import com.tordelia.pupolar.app.login.LoginPresenter;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareStateListener;
import com.tordelia.pupolar.app.welfare.sign.SignPannel;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.view.fallingview.SignInStarAnimView;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 签到弹出框
 */

public class SignAlertDialog extends AlertDialog implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter, WelfareCallbacks.WelfareDataCallback {
    private Context context;
    private int gravity;
    private LinearLayout signButton;
    private ProgressAlertDialog loadingDialog;
    private SignInStarAnimView starAnimView;

    private SignPannel signPanel;
    private TaskBasicPresenter taskController;
    private LoginFlowContract.LoginFlowView presenter;

    private GameHallPresenter gameLibraryEntry;
    private GamelibraryFragment.OnFragmentInteractionListener gameLibraryListener;
    /**
     * Values of the sign-day entry, copied in onSignListLoaded and forwarded as extras by message
     * 1002. If coin stays 0, no video screen is started; if no entry is flagged, taskId keeps 8.
     */
    private int coin = 0;
    private int coinAd;
    private int taskId = 8;

    /**
     * Both messages are sent without delay, one from show() and one from the sign-in listener.
     * This handler runs them on the looper of the thread that built the dialog, so presenter setup
     * and dismiss happen there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // New presenters are built on every show, replacing any from an earlier one.
                    // The cast fails unless the dialog got an Activity context, and any exception
                    // is only logged, so the show event below is still reported.
                    try {
                        taskController = new TaskBasicPresenter(context, SignAlertDialog.this);
                        presenter = new LoginPresenter((Activity) context, SignAlertDialog.this);
                        presenter.start();
                        taskController.refreshSignState();
                    } catch (Exception e) {
                        Log.e("SignAlertDialog", "querySign error is " + e.getMessage());
                    }
                    EventReporter.reportSignDialogShow();
                    break;
                case 1002:
                    // Dismiss comes first, so the dialog closes even if the launch below is
                    // skipped or throws.
                    dismiss();
                    try {
                        if(coin !=0){
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
                            // is not an Activity; progress is always sent as 1.
                            Intent intent = new Intent(context, OnLineVideoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("isSignTask",true);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("progress", 1);
                            intent.putExtra("coin",coin);
                            intent.putExtra("coinAd",coinAd);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    public SignAlertDialog(Context context, GameHallPresenter gameEntry, GamelibraryFragment.OnFragmentInteractionListener gameLibraryListener) {
        super(context);
        this.context = context;
        this.gravity = Gravity.CENTER_VERTICAL;
        this.gameLibraryEntry = gameEntry;
        this.gameLibraryListener = gameLibraryListener;
        initDialogView();
    }

    private void initDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.welfare_sign_remind_layout, null);
        setView(view);
        View closeView = view.findViewById(R.id.dialog_close);
        closeView.setOnClickListener(this);
        starAnimView = view.findViewById(R.id.sign_animation_layout);
        signButton = view.findViewById(R.id.immediately_sign);
        signButton.setOnClickListener(this);
        signPanel = view.findViewById(R.id.fragment_sign_layout);
        ViewGroup.LayoutParams layoutParams = signPanel.getLayoutParams();
        // Panel height is fixed at twice 84 dp plus 12 dp, each converted through
        // ScreenUtil.dpToPx, by editing the existing LayoutParams before the view is laid out.
        layoutParams.height = (ScreenUtil.dpToPx(context, 84.0f))*2 +ScreenUtil.dpToPx(context,12.0f);
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show(). The width leaves 26 dp of the display
        // width unused, and y shifts the dialog by 8 dp from its gravity position.
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.translate_bg);
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay(); //获取屏幕宽，高度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth() - ScreenUtil.dpToPx(context, 26.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = ScreenUtil.dpToPx(context, 8.0f);
        dialogWindow.setAttributes(lp);
        //此处可以设置dialog显示的位置
        dialogWindow.setGravity(gravity);
        dialogWindow.setWindowAnimations(R.style.alertdialog_bottom_to_up);

        // Presenter setup and the sign-state refresh run through message 1001, so taskController
        // exists only after a first show; the sign button and onDisagree both use it.
        handler.sendEmptyMessage(1001);
    }

    @Override
    public void onSignListLoaded(final ArrayList<SignBean> signList, int signCount, final int signDay) {

        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(signList !=null) {
                        signPanel.setSignData(signList, signDay);
                        // Every entry with isSignDay 1 overwrites coin, coinAd and taskId, so if
                        // several are flagged the last one wins. For example, a flagged entry with
                        // coin 20 and id 3 makes the next 1002 launch carry coin 20 and taskId 3.
                        for(int i = 0; i < signList.size(); i++) {
                            if(signList.get(i).getIsSignDay() == 1) {
                                coin = signList.get(i).getCoin();
                                coinAd = signList.get(i).getCoinAd();
                                taskId = signList.get(i).getId();
                                // Progress 1 disables the button and gives it the unselected
                                // background; any other value enables it with the big sign
                                // background.
                                if(signList.get(i).getProgress() == 1) {
                                    signButton.setEnabled(false);
                                    signButton.setBackground(context.getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                                } else {
                                    signButton.setEnabled(true);
                                    signButton.setBackground(context.getDrawable(R.drawable.welfare_sign_big_btn_bg));
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("SignAlertDialog", "updataSign the error is " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_close: {
                dismiss();
                break;
            }
            case R.id.immediately_sign: {
                // Without a network, a long toast is shown and signIn is not called.
                if (!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork((View) null)) {
                    Toast.makeText(context, context.getString(R.string.error_network_unavailable), Toast.LENGTH_LONG).show();
                    return;
                }
                EventReporter.reportSignDialogClick();
                // The -1 argument is passed to signIn as is; of the listener's three callbacks,
                // only the primary one is handled.
                taskController.signIn(new WelfareStateListener() {
                    @Override
                    public void onPrimaryToggled(boolean active) {
                        String result = "1";
                        // An active result reports "0" and posts 1002 to dismiss the dialog and
                        // maybe open the video screen. An inactive one reports "1" and leaves the
                        // dialog open.
                        if (active) {
                            handler.sendEmptyMessage(1002);
                            result = "0";
                        }
                        EventReporter.reportSignDialogResult(result);
                    }

                    @Override
                    public void onSecondaryToggled(boolean active) {
                    }

                    @Override
                    public void onTertiaryToggled(boolean active) {
                    }
                }, -1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBack() {
        // Both loading-dialog handlers run on the main thread executor and do nothing while
        // loadingDialog is null; the isShowing checks avoid a second show or dismissing a hidden
        // dialog.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }
        });
    }

    @Override
    public void onAgree() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onError(int type) {
        // Type 2 formats the login error tip with the google string and type 1 with the facebook
        // string. Other types show no toast, but every path hides the loading dialog through
        // onAgree.
        if (type == 2) {
            ToastUtil.show(context, String.format(context.getString(R.string.login_error_tips), context.getString(R.string.google)), 0);
        } else if (type == 1) {
            ToastUtil.show(context, String.format(context.getString(R.string.login_error_tips), context.getString(R.string.facebook)), 0);
        }
        onAgree();
    }

    @Override
    public void onDisagree() {
        // Needs the taskController built by message 1001, so it throws a NullPointerException if
        // reached before the dialog was first shown.
        taskController.refreshSignAfterExecute();
    }

    /**
     * Left empty; this dialog reacts to signing through the WelfareStateListener given to signIn
     * in onClick.
     */
    @Override
    public void onSignResult(boolean success, CoinBean coinBean) {

    }

    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView presenter) {

    }

    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> taskList) {

    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> taskMap) {

    }
}

/*
 * Shows the daily sign-in screen: a grid of sign days, a button to sign today, and rewarded-video
 * make-up signing for missed days. Sign data arrives from TaskBasicPresenter through
 * onSignListLoaded and from TaskUtil through onSignChanged, and both feed updateSignViews, which
 * refreshes the panel, the button and the tip texts. A successful sign-in posts message 1002 to
 * the handler, which plays the star animation and may open OnLineVideoActivity with the coin
 * values cached by the last update. A tap on a make-up cell shows a rewarded ad, and closing it
 * with a reward calls signIn with the tapped day index.
 */
package com.tordelia.pupolar.app.welfare.sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.RewardedAdLoader;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.login.LoginFlowContract;
import com.tordelia.pupolar.app.login.LoginPresenter;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareStateListener;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.view.OnLineVideoActivity;
import com.tordelia.pupolar.app.welfare.view.fallingview.SignInStarAnimView;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.Map;

public class SignActivity extends BaseActivity implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter, WelfareCallbacks.WelfareDataCallback, TaskUtil.OnSignChangedListener {
    private static final String TAG = "SignActivity";
    private Context appContext;
    private LoginFlowContract.LoginFlowView signPresenter;
    private TextView contentText;
    private LinearLayout signButton;
    private ProgressAlertDialog loadingDialog;
    private SignInStarAnimView signAnimView;
    private SignPannel signPannel;
    private TaskBasicPresenter signRequester;
    private TextView signButtonText;
    /**
     * Coin value of today's entry, cached by updateSignViews; the handler opens
     * OnLineVideoActivity only while it is non-zero.
     */
    private int coin = 0;
    /**
     * Id of today's entry, overwritten by updateSignViews and sent as the "taskId" extra.
     */
    private int taskId = 8;
    private int coinAd;
    private TextView addSignTip5;
    private TextView addSignTip;
    /**
     * Set in onCreate; onDestroy turns the time since then into whole seconds for the page-view
     * report.
     */
    private long createTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBar(this, true);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_welfare_sign);
        // Passing this activity as the callback is what routes the sign list back into
        // onSignListLoaded.
        signRequester = new TaskBasicPresenter(getApplicationContext(), this);
        signPresenter = new LoginPresenter(this, this);
        signPresenter.start();
        // Views and the panel callback are wired before refreshSignState, so the first data callback
        // finds them in place.
        onFragmentAction();
        signRequester.refreshSignState();
        createTime = System.currentTimeMillis();
        EventReporter.reportSignActivityShow();
        // Registered here and removed in onDestroy, so sign changes from elsewhere reach
        // onSignChanged only while this screen is alive.
        TaskUtil.getInstance(appContext).addOnSignChangedListener(this);
    }

    private void onFragmentAction() {
        findViewById(R.id.back_arrow).setOnClickListener(this);
        contentText = findViewById(R.id.sign_content);
        signAnimView = findViewById(R.id.sign_animation_layout);
        signButton = findViewById(R.id.immediately_sign);
        signButtonText = findViewById(R.id.immediately_sign_text);
        signButton.setOnClickListener(this);
        addSignTip5 = findViewById(R.id.add_sign_tip_5);
        addSignTip = findViewById(R.id.add_sign_tip);
        // Placeholder count of "0" until the first data callback supplies the real cycle count.
        Spannable text = buildSignText(String.format(getString(R.string.welfare_sign_in_this_cycle), "0"));
        contentText.setText(text);
        signPannel = findViewById(R.id.fragment_sign_layout);
        // Must be set before the first setSignData call, because the panel copies this flag and
        // the callback into the adapter only at that moment.
        signPannel.setClickEnabled(true);
        signPannel.setSignCallBack(new SignAdapter.OnAddSignClickListener() {
            @Override
            public void onAddSignClick(int position) {
                // With no network the ad is not attempted and clickedPosition keeps its old value.
                if (!NetworkUtil2.isNetworkAvailable(appContext)) {
                    Toast.makeText(appContext, appContext.getString(R.string.request_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // Taps within 500 ms of the last accepted tap are dropped, so a double tap cannot
                // request two ads.
                if (System.currentTimeMillis() - lastAdClickTime < 500){
                    return;
                }
                Log.i(TAG, "on Rewarded click video");
                // position is already 1-based here (the adapter passes position + 1), and
                // onAdClosed later hands it to signIn; tapping the third cell gives 3.
                clickedPosition = position;
                lastAdClickTime = System.currentTimeMillis();
                // Whether the ad is loaded decides both the flag passed to showAd and the "show"
                // or "retry" status logged.
                if (rewardedAd.getRewardVideoAd() != null && rewardedAd.isLoaded()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "show");
                    logEvent("rewarded_ad_click_show", bundle);
                    rewardedAd.showAd(false);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "retry");
                    logEvent("rewarded_ad_click_show", bundle);
                    rewardedAd.showAd(true);
                }
            }
        });
        //如果启动了这个界面才加载广告
        loadRewardedAd();
    }

    private RewardedAdLoader.RewardedAd rewardedAd;
    private long lastAdClickTime = 0;
    private long adRequestTime;
    private int clickedPosition = 0;
    /**
     * Builds one rewarded ad for this screen and logs its lifecycle to analytics; only onAdClosed
     * changes sign state, the other callbacks just log. Any exception while building is swallowed.
     */
    private void loadRewardedAd() {
        try {
            // Start time read later by onAdLoaded to log how long loading took.
            adRequestTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
            logEvent("rewarded_ad_request", bundle);
            final String rewardedAdId = AdConfig.getUnitIdFive(appContext);
            rewardedAd = new RewardedAdLoader.RewardedAd(this, rewardedAdId, new RewardedAdLoader.RewardedAdListener() {
                @Override
                public void onAdLoaded(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded loaded");
                    Bundle bundle = new Bundle();
                    bundle.putString("load_time", DefaultAdListener.formatElapsedSeconds(adRequestTime));
                    logEvent("rewarded_ad_load", bundle);
                }

                @Override
                public void onAdCached(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded cached");
                    logEventName("rewarded_ad_cached");

                }

                @Override
                public void onAdShown(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded opened");
                    logEventName("rewarded_ad_show");
                }

                @Override
                public void onVideoError2(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded error");
                    logEventName("rewarded_ad_show_error");
                }

                @Override
                public void onSkippedVideo2(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded skipped");
                    logEventName("rewarded_ad_show_skip");
                }

                @Override
                public void onAdClosed(RewardedAdLoader.RewardedAd ad) {
                    boolean isRewarded = false;
                    // The ad counts as rewarded only when getReward() is non-null; otherwise the
                    // close is logged and nothing is signed.
                    if (ad.getReward() != null) {
                        isRewarded = true;
                    }
                    Log.i(TAG, "on Rewarded closed : " + isRewarded);
                    Bundle bundle = new Bundle();
                    bundle.putString("rewarded", String.valueOf(isRewarded));
                    logEvent("rewarded_ad_close", bundle);
                    if (!isRewarded) {
                        return;
                    }

                    // A separate presenter with a null callback makes the make-up sign-in request,
                    // instead of signRequester, which reports to this activity.
                    TaskBasicPresenter signPresenter = new TaskBasicPresenter(appContext, null);
                    signPresenter.signIn(new WelfareStateListener() {
                        @Override
                        public void onPrimaryToggled(final boolean success) {
                            // Converts the outcome to the reporting code: "0" for success, "1" for
                            // failure.
                            String adResult = success ? "0" : "1"; //0成功，1失败；
                            EventReporter.reportAddSignActivityResult(adResult);
                        }

                        @Override
                        public void onSecondaryToggled(boolean success) {

                        }

                        @Override
                        public void onTertiaryToggled(boolean success) {

                        }
                    }, clickedPosition);
                }

                @Override
                public void onAdBarClicked(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded ad clicked : " + adClicked);
                    // adClicked is never reset, so the "show_and_clicked" event is logged at most
                    // once per activity instance.
                    if (!adClicked) {
                        adClicked = true;
                        logEventName("rewarded_ad_show_and_clicked");
                    }
                }

                @Override
                public void onRewardVerified(RewardedAdLoader.RewardedAd ad, RewardedAdLoader.RewardResult rewardItem) {
                    Log.i(TAG, "on Rewarded ad rewarded");
                    logEventName("rewarded_ad_show_reward");
                }

                @Override
                public void onLoadFailed(RewardedAdLoader.RewardedAd ad, String error) {
                    Log.i(TAG, "on Rewarded load fail");
                    Bundle bundle = new Bundle();
                    bundle.putString("reason", error);
                    logEvent("rewarded_ad_fail", bundle);
                }

                @Override
                public void onVideoComplete2(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded ad complete");
                    logEventName("rewarded_ad_completed");
                }

                @Override
                public void onShowRequested(RewardedAdLoader.RewardedAd ad) {
                    Log.i(TAG, "on Rewarded reload and show");
                    logEventName("rewarded_ad_reload_show");
                }

                @Override
                public void onShowFailed(RewardedAdLoader.RewardedAd ad, String reason) {
                    Log.i(TAG, "on Rewarded reload and fail");
                    logEventName("rewarded_ad_reload_fail");
                    // The Toast is posted to the UI thread; runOnUiThread runs it at once if the
                    // callback is already there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, appContext.getString(R.string.welfare_game_load_ad_failed), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    private boolean adClicked = false;
    private void logEventName(String name) {
        logEvent(name, null);
    }

    /**
     * A null bundle is replaced with a new one, and every event gets the rewarded unit id under
     * "ad_id".
     */
    private void logEvent(String name, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdConfig.getUnitIdFive(appContext));
        AnalyticsUtil.logEvent(name, bundle);
    }



    @Override
    public void onSignListLoaded(ArrayList<SignBean> signList, int cycleCount, int daysCount) {
        updateSignViews(signList, cycleCount, daysCount);
    }

    @Override
    public void onSignChanged(ArrayList<SignBean> signList, int cycleCount, int daysCount) {
        updateSignViews(signList, cycleCount, daysCount);
    }

    /**
     * Shared by both data callbacks. Everything runs on the UI thread because it touches views. A
     * null list skips the panel, button and tips but still refreshes the cycle text.
     */
    private void updateSignViews(final ArrayList<SignBean> signList, final int cycleCount, final int daysCount) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != signList) {
                        //更新签到信息
                        signPannel.setSignData(signList, daysCount);
                        // There is no break, so if several entries have isSignDay == 1, the last
                        // one sets coin, taskId, coinAd and the button state.
                        for (int i = 0; i < signList.size(); i++) {
                            if (signList.get(i).getIsSignDay() == 1) {
                                coin = signList.get(i).getCoin();
                                taskId = signList.get(i).getId();
                                coinAd = signList.get(i).getCoinAd();
                                // Progress 1 on today's entry disables the button and shows the
                                // finished label; any other value re-enables it.
                                if (signList.get(i).getProgress() == 1) {
                                    signButton.setEnabled(false);
                                    signButtonText.setText(appContext.getString(R.string.welfare_invite_task_finish));
                                    signButton.setBackground(getDrawable(R.drawable.welfare_withdraw_unselected_btn));
                                } else {
                                    signButtonText.setText(appContext.getString(R.string.welfare_immediately_sign));
                                    signButton.setEnabled(true);
                                    signButton.setBackground(getDrawable(R.drawable.welfare_sign_big_btn_bg));
                                }
                            }
                        }
                        // The remote make-up limit drives both tips; the adapter compares the same
                        // limit against daysCount to allow make-ups.
                        int signRemoteCount = PushConfigManager.getInstance().getConfig().getAddSignLimit();
                        addSignTip5.setText(String.format(appContext.getString(R.string.welfare_sign_in_tip_5), "" + signRemoteCount));
                        // Remaining make-ups are clamped at zero: a limit of 3 with daysCount 5
                        // gives -2, shown as 0.
                        int restCount = signRemoteCount - daysCount;
                        if (restCount < 0) {
                            restCount = 0;
                        }
                        String restSign = "" + restCount;
                        addSignTip.setText(String.format(appContext.getString(R.string.welfare_sign_in_tip_6), restSign));
                    }

                    // The cycle text uses cycleCount, while the tips and panel use daysCount.
                    String signString = String.format(getString(R.string.welfare_sign_in_this_cycle), cycleCount + "");
                    Spannable text = buildSignText(signString);
                    contentText.setText(text);
                }


            });
        } catch (Exception e) {
            Log.e(TAG, "updataSign the error is " + e.getMessage());
        }
    }

    /**
     * Styles the text in three fixed ranges: characters 0–7 at 16sp, the character at index 8 at
     * 26sp in the accent colour, and the rest at 16sp. The layout assumes the count sits at index
     * 8. A string shorter than nine characters makes setSpan throw, and the catch returns the text
     * with only the spans set before that.
     */
    private Spannable buildSignText(String signString) {
        Spannable spannable = new SpannableString(signString);
        try {
            AbsoluteSizeSpan whiteBlodLeft = new AbsoluteSizeSpan(16, true);
            AbsoluteSizeSpan countNum = new AbsoluteSizeSpan(26, true);
            AbsoluteSizeSpan whiteBlodRight = new AbsoluteSizeSpan(16, true);
            spannable.setSpan(whiteBlodLeft, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(countNum, 8, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(whiteBlodRight, 9, signString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFE200")), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 9, signString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
        return spannable;
    }

    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> sectionList) {
        //签到页面不需要去做
    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> sectionList) {

    }

    @Override
    public void onSignResult(boolean result, CoinBean coinBean) {

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                // The animation plays on every successful sign-in, whether or not the video screen
                // follows.
                signAnimView.startStarAnimation();
                try {
                    // Uses the values cached by the last updateSignViews; with coin 0 only the
                    // animation runs.
                    if (coin != 0) {
                        //显示在线视频任务
                        Intent intent = new Intent(appContext, OnLineVideoActivity.class);
                        // NEW_TASK is required because the launch goes through the application
                        // context rather than an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isSignTask", true);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("progress", 1);
                        intent.putExtra("coin", coin);
                        intent.putExtra("coinAd", coinAd);
                        appContext.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView presenter) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                finish();
                break;
            case R.id.immediately_sign:
                // Without a network, no sign-in request is made and no click event is reported.
                if (!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork((View) null)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_network_unavailable),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                EventReporter.reportSignActivityClick();
                signRequester.signIn(new WelfareStateListener() {

                    @Override
                    public void onPrimaryToggled(boolean result) {
                        String signResult = "1"; //0成功，1失败；
                        if (result) {
                            signResult = "0";
                            // Only success triggers the animation and follow-up; both outcomes are
                            // reported.
                            handler.sendEmptyMessage(1002);
                        }
                        EventReporter.reportSignActivityResult(signResult);
                    }

                    @Override
                    public void onSecondaryToggled(boolean result) {

                    }

                    @Override
                    public void onTertiaryToggled(boolean result) {

                    }
                }, -1);
                break;
        }
    }

    @Override
    public void onBack() {
        // Both dialog handlers run on the main executor and touch the dialog only if it exists and
        // the activity is alive. This one shows it only when it is not already showing.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog && !loadingDialog.isShowing() && ActivityUtil.isActivityAlive(SignActivity.this)) {
                    loadingDialog.show();
                }
            }
        });
    }

    @Override
    public void onAgree() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog && loadingDialog.isShowing() && ActivityUtil.isActivityAlive(SignActivity.this)) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onError(int type) {
        // Type 2 and type 1 each pick a provider name for the error toast; any other type shows
        // nothing.
        if (type == 2) {
            ToastUtil.show(appContext, String.format(appContext.getString(R.string.login_error_tips), appContext.getString(R.string.google)), Toast.LENGTH_SHORT);
        } else if (type == 1) {
            ToastUtil.show(appContext, String.format(appContext.getString(R.string.login_error_tips), appContext.getString(R.string.facebook)), Toast.LENGTH_SHORT);
        }
        // Every error path ends by dismissing the loading dialog.
        onAgree();
    }

    @Override
    public void onDisagree() {
        // Asks the sign presenter to reload sign data, which comes back through the normal data
        // callback.
        signRequester.refreshSignAfterExecute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != signAnimView) {
            signAnimView.clearAnimation();
        }
        // Matches the registration in onCreate; without it TaskUtil would keep calling a destroyed
        // activity.
        TaskUtil.getInstance(appContext).removeOnSignChangedListener(this);
        // Integer division floors the duration; 65 400 ms is reported as "65".
        EventReporter.reportPageView("welfare_sign", (System.currentTimeMillis() - createTime) / 1000 + "");
    }
}

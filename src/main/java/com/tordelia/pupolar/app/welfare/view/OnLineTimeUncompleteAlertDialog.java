/*
 * Blocking notice shown while an online-time reward cannot be collected yet. It loads a native ad,
 * reveals its close control only after a six-second countdown, and shows the remaining time. The
 * remaining seconds start from the timeGap extra. They then come from a local CountDownTimer when
 * timeFrom is timeFromGameTime, or otherwise from TaskUtil callbacks filtered by timeType. The
 * back key is swallowed, so the close layout and the i_get button are the only controls that
 * finish it. onDestroy undoes what onCreate starts: both timers, the TaskUtil listener and the ad
 * views.
 */
package com.tordelia.pupolar.app.welfare.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.AdHelper;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.ad.NativeAdHelper;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.welfare.TaskUtil;

/**
 * 提示线上活跃金币未领取完毕
 */

public class OnLineTimeUncompleteAlertDialog extends BaseActivity implements View.OnClickListener, TaskUtil.OnTimeChangedListener{
    private Context appContext;
    private View closeLayout;
    private TextView closeTextView;
    private TextView iGetButton;
    private LinearLayout adContainer;
    private int taskId ;
    private TaskUtil taskManager;
    /**
     * Matched against record.getCoin() in onTimeChanged, so only callbacks carrying the same value
     * update the display. The value 30 also selects the no-reward branch in onCreate.
     */
    private int timeType;
    private String timeFrom;
    private TextView timeText; // 记录时间
    private boolean rewardAvailable = true; // 小于30s不能领取金币
    /**
     * Shared by onAdClicked and onCreativeClick so that only the first click of either kind is
     * logged, once per screen.
     */
    private boolean adClicked = false;
    private CountDownTimer gameTimeCountDownTimer;
    private CountDownTimer closeCountDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBar(this, false);
        appContext = getApplicationContext();
        taskId = getIntent().getIntExtra("taskId", 0) ;
        Bundle bundle = new Bundle();
        bundle.putString("taskId", String.valueOf(taskId));
        logEvent("welfare_online_incomplete_show", bundle);
        taskManager = TaskUtil.getInstance(appContext);
        // Paired with removeOnTimeChangedListener in onDestroy.
        taskManager.addOnTimeChangedListener(this);
        setContentView(R.layout.welfare_online_video_uncomplete);
        adContainer = (LinearLayout) findViewById(R.id.express_container);
        onFragmentAction();
        closeLayout = findViewById(R.id.dialog_close_layout);
        closeLayout.setOnClickListener(this);
        // Stays hidden until startCloseCountdown finishes six seconds later.
        closeLayout.setVisibility(View.GONE);
        startCloseCountdown(6L);

        iGetButton = (TextView) findViewById(R.id.i_get);
        iGetButton.setOnClickListener(this);

        long timeGap = getIntent().getLongExtra("timeGap", 0L);
        timeType = getIntent().getIntExtra("timeType", 0);
        timeFrom = getIntent().getStringExtra("timeFrom");

        TextView tipText = (TextView)findViewById(R.id.welfare_online_tip);
        TextView tipText2 = (TextView)findViewById(R.id.welfare_online_tip2);
        View tipLayout = findViewById(R.id.welfare_online_tip_layout);

        timeText = (TextView)findViewById(R.id.welfare_online_time);
        // A timeType of 30 with no time left (timeGap 0 or less) turns rewardAvailable false,
        // which also makes onTimeChanged ignore later updates, and hides the timer views.
        if (timeType == 30 && timeGap <=0) { // 线上活跃时小于30s
            rewardAvailable = false;
            if ("timeFromGameTime".equals(timeFrom)) {
                tipText.setText(R.string.sdk_game_time_lower_reward);
            }
            else {
                tipText.setText(R.string.welfare_online_lower_time_tip_complete);
            }
            tipText2.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }
        else {
            // The game-time source gets no TaskUtil updates (see onTimeChanged), so it runs
            // its own countdown.
            if ("timeFromGameTime".equals(timeFrom) ) { // 游戏时需要计时器
                startGameTimeCountdown(timeGap);
            }
            tipText.setText(R.string.welfare_online_lower_time_tip);
            tipLayout.setVisibility(View.VISIBLE);
            // The second tip and the time view are made visible only when time remains.
            // updateTimeText still runs and writes 0:00 for a gap of 0, but nothing for a negative
            // gap.
            if (timeGap > 0) {
                tipText2.setVisibility(View.VISIBLE);
                tipText2.setText(R.string.welfare_online_lower_time_tip2);
                timeText.setVisibility(View.VISIBLE);
            }
            updateTimeText(timeGap);
        }
        Log.e("OnLineTimeUncomplete", "task time record timeGap oncreate : ; " + timeGap + " ; " + timeType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // ignore back key
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * time is in seconds, and the timer counts down time * 1000 ms in 1000 ms steps. Because
     * millisUntilFinished is divided down, 44999 ms left shows 0:44, and onFinish writes 0:00.
     * Keeping it in gameTimeCountDownTimer lets onDestroy cancel it.
     */
    private void startGameTimeCountdown(long time) {
        CountDownTimer countDownTimer = gameTimeCountDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        long timeGap = millisUntilFinished / 1000;
                        updateTimeText(timeGap);
                    }
                });
            }
            @Override
            public void onFinish() {
                updateTimeText(0);
            }
        };
        countDownTimer.start();

    }
    //关闭按钮延时启动
    private void startCloseCountdown(long time) {
        // Each tick writes the whole seconds left into the close text; for example, 3500 ms shows
        // 3. onFinish hides the text and shows the close layout. The timer is kept in
        // closeCountDownTimer so that onDestroy can cancel it before it touches views of a
        // finished screen.
        closeTextView = (TextView)findViewById(R.id.dialog_close_textview);
        CountDownTimer countDownTimer = closeCountDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        long timeGap = millisUntilFinished / 1000;
                        closeTextView.setText(timeGap + "");
                    }
                });
            }
            @Override
            public void onFinish() {
                closeTextView.setVisibility(View.GONE);
                closeLayout.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();

    }

    @Override
    public void onClick(View v) {

        // The close layout and the i_get button both just finish the screen. Neither path sets a
        // result or logs an event.
        int clickId = v.getId();

       if (clickId == R.id.dialog_close_layout) {
           finish();
        }
        else if(clickId == R.id.i_get) { // 我知道了

           finish();
        }

    }



    /**
     * Any exception while requesting the ad is caught and ignored, so the notice still works
     * without an ad. Each callback logs a native_dialog event tagged with from and, through
     * logEvent, ad_id.
     */
    private void onFragmentAction() {
        try {
            // ad
            Bundle bundle = new Bundle();
            bundle.putString("from", "onLieTimeUncomplete");
            logEvent("native_dialog_request", bundle);
            NativeAdHelper nativeAdHelper = new NativeAdHelper(this);
            nativeAdHelper.loadAd(adContainer, new NativeAdHelper.NativeAdCallback() {
                @Override
                public void onAdLoaded(View view) {
                    super.onAdLoaded(view);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "onLieTimeUncomplete");
                    logEvent("native_dialog_load", bundle);
                }

                @Override
                public void onAdFailed(String reason) {
                    super.onAdFailed(reason);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "onLieTimeUncomplete");
                    bundle.putString("reason", reason);
                    logEvent("native_dialog_fail", bundle);
                }

                @Override
                public void onAdShown(View view) {
                    super.onAdShown(view);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "onLieTimeUncomplete");
                    logEvent("native_dialog_show", bundle);
                    if(null != view){
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (!adClicked) {
                        adClicked = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "onLieTimeUncomplete");
                        logEvent("native_dialog_click", bundle);
                    }
                }

                @Override
                public void onCreativeClick() {
                    super.onCreativeClick();
                    Log.i("OnLineTimeUncomplete", "native dialog ad onAdButtonClicked = " + adClicked);
                    if (!adClicked) {
                        adClicked = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "onLieTimeUncomplete");
                        logEvent("native_dialog_button_click", bundle);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Adds ad_id to the given bundle, creating a bundle when null, so every event from this screen
     * carries it. The caller's bundle is changed in place.
     */
    private void logEvent(String event, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdHelper.getUnitIdTwo(this));
        AnalyticsUtil.logEvent(event, bundle);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling both timers keeps their tick and finish callbacks from touching views after
        // destroy. Removing the listener stops TaskUtil from calling back into this screen.
        if (null != gameTimeCountDownTimer) {
            gameTimeCountDownTimer.cancel();
        }
        if (null != closeCountDownTimer) {
            closeCountDownTimer.cancel();
        }
        if (null != taskManager) {
            taskManager.removeOnTimeChangedListener(this);
        }
        if (null != adContainer) {
            adContainer.removeAllViews();
        }

    }

    @Override
    public void onTimeChanged(final DiamondProgressState record) {
        if ("timeFromGameTime".equals(timeFrom)) {
            return; // 来自游戏计时的不需要监听
        }
        Log.i("OnLineTimeUncomplete", "task time record timeGap " + record.getCoin() + "; " + record.getTimestamp() + " ; " + timeType);
        // Only records whose getCoin() equals timeType count, and none count once rewardAvailable
        // is false. getTimestamp() is then shown as the remaining seconds.
        if (timeType != record.getCoin() || !rewardAvailable) {
            return;
        }
        // The update is posted with runOnUiThread because it changes timeText.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {// 更新显示时间
                final long timer = record.getTimestamp();
                updateTimeText(timer);
            }
        });

    }

    /**
     * Formats whole seconds as minutes:seconds with a two-digit seconds part; for example, 125
     * gives 2:05 and 600 gives 10:00. Minutes are not padded. A missing time view or a negative
     * value leaves the text unchanged.
     */
    private void updateTimeText(long timer) {
        if (timeText == null) {
            return;
        }
        if (timer < 0) {
            return;
        }
        int second = (int)timer % 60;
        int minute = (int)timer / 60;

        if (second < 10) {
            timeText.setText(minute + ":0" + second);
        }
        else {
            timeText.setText(minute + ":" + second);
        }
    }
}

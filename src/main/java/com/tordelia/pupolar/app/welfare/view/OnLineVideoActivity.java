package com.tordelia.pupolar.app.welfare.view;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.AdHelper;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.RewardedAdLoader;
import com.tordelia.pupolar.app.ad.NativeAdHelper;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.DefaultAdListener;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.ToggleListener;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.view.fallingview.FallingCoinConfig;
import com.tordelia.pupolar.app.welfare.view.fallingview.FallingView;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Handles clicks for the close layout and both reward buttons itself; of the TaskUtil listener
 * callbacks, only onCoinChanged does any work here.
 */
public class OnLineVideoActivity extends BaseActivity implements View.OnClickListener, TaskUtil.OnContentChangedListener {
    private Context context;
    private View closeLayout;
    private TextView closeCountdownText;
    private TextView congratsText;
    private LinearLayout adContainer;
    private TextView coinNumberText;
    private TextView doubleWatchButton;
    private TextView iGetButton;
    private FallingView fallingView;

    /**
     * Shared TaskUtil instance; registered as a listener at the end of onCreate and unregistered
     * in onDestroy.
     */
    private TaskUtil welfareManager;
    private RewardedAdLoader.RewardedAd rewardedAd;
    private int taskId;
    private int progress;
    /**
     * Replaced by a fresh player from prepareCoinSound before every playback, so this first
     * instance is only released, never played.
     */
    private MediaPlayer coinSound = new MediaPlayer();
    /**
     * Time of the last accepted double-button tap, used to drop repeat taps within 500 ms.
     */
    private long lastClickTime = 0;
    /**
     * Stays -1 when neither the sign extras nor the TaskDao lookup supplied an amount, which
     * switches the double button to its generic label.
     */
    private int coinReward = -1;
    /**
     * Filled from the sign extras or from the task's data1 field, but not read anywhere below.
     */
    private int doubleCoin = -1;
    private String taskTip;
    /**
     * Makes the rewarded-ad click event fire at most once per dialog, however many click callbacks
     * arrive.
     */
    private boolean adClicked = false;
    /**
     * Shared by onAdClicked and onCreativeClick, so only the first of those two callbacks sends
     * its event.
     */
    private boolean nativeAdClicked = false;

    /**
     * Set when the rewarded request starts and read in onAdLoaded to report the load time.
     */
    private long loadStartTime;
    private boolean fromGameDuration;
    private long gameTimeSecond;
    private boolean gameTimeClickable;
    private int coin;
    private int coinAd;
    private boolean isSignTask;
    private FallingCoinConfig coinRainConfig;
    /**
     * Latest balance pushed through onCoinChanged; still null if no update arrived before a button
     * is pressed.
     */
    private CoinBean coinBean;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key on both press and release, so the dialog can only be left through
        // its buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true; //拦截返回键
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarStyle(this, false);
        context = getApplicationContext();
        setContentView(R.layout.welfare_online_video_fuli);
        // Must be found before readIntentExtras, which writes the congratulations text into it.
        congratsText = findViewById(R.id.game_coin_name);
        Intent intent = getIntent();
        taskId = intent.getIntExtra("taskId", 0);
        progress = intent.getIntExtra("progress", 0);
        Bundle bundle = new Bundle();
        bundle.putString("taskId", String.valueOf(taskId));
        bundle.putString("progress", String.valueOf(progress));
        sendEvent("welfare_online_video_show", bundle);
        // Started before any view work so the rewarded video loads while the dialog is being
        // built.
        requestRewardedAd();
        // adContainer has to be assigned here, before loadNativeAd hands it to NativeAdHelper.
        adContainer = findViewById(R.id.express_container);
        adContainer.removeAllViews();
        loadNativeAd();

        closeLayout = findViewById(R.id.dialog_close_layout);
        closeLayout.setOnClickListener(this);
        // The close button stays hidden until the six-second countdown below finishes.
        closeLayout.setVisibility(View.GONE);
        startCloseCountdown(6);
        doubleWatchButton = findViewById(R.id.double_watch_video);
        new TaskBasicPresenter(this, null).loadCoinBalance(false);
        doubleWatchButton.setOnClickListener(this);
        iGetButton = findViewById(R.id.i_get);
        iGetButton.setOnClickListener(this);
        coinNumberText = findViewById(R.id.coin_number);
        TextView coinNumberUnit = findViewById(R.id.coin_number_unit);
        // Fills coin, taskTip, coinReward and the game-time fields that the visibility choice and
        // labels below rely on.
        readIntentExtras(intent);
        if (fromGameDuration && !gameTimeClickable && gameTimeSecond < 30L) {//30s pop iGet button
            doubleWatchButton.setVisibility(View.GONE);
            iGetButton.setVisibility(View.VISIBLE);
            coinNumberText.setVisibility(View.GONE);
            coinNumberUnit.setVisibility(View.GONE);
        } else {
            doubleWatchButton.setVisibility(View.VISIBLE);
            iGetButton.setVisibility(View.GONE);
            coinNumberText.setVisibility(View.VISIBLE);
            coinNumberUnit.setVisibility(View.VISIBLE);
        }

        //签到任务，普通任务和游戏时长任务，都加入掉金币效果
        if (coinReward != -1) {
            // With coinReward 50, the text shows "50" and the double button offers 100.
            coinNumberText.setText("" + coinReward);
            doubleWatchButton.setText(getString(R.string.welfare_double_receive, "" + coinReward * 2));
        } else {
            doubleWatchButton.setText(getString(R.string.welfare_receive_coin_watchvideo));
        }

        // 初始化下落控件
        coinRainConfig = new FallingCoinConfig.FallingCoinConfigBuilder(context.getResources().getDrawable(R.drawable.welfare_coin_rain_icon))
                .setCount(10, true) // 下落的大小图标的个数
                .setSize(80, 80, true) //图标大小
                .setRotation(5, true, true) //旋转角度
                .build();
        // The rain only starts if both the built config and the view exist; 25 is passed to
        // addFallObject as it stands.
        fallingView = findViewById(R.id.fallingView);

        playCoinSound();
        if (coinRainConfig != null && fallingView != null) {
            fallingView.addFallObject(coinRainConfig, 25);
        }

        // Registered last, so onCoinChanged can start filling coinBean for the click handlers.
        welfareManager = TaskUtil.getInstance(context);
        welfareManager.addOnContentChangedListener(this);
    }

    /**
     * Counts down s seconds in one-second ticks, showing the remaining time, then swaps the
     * countdown text for the close layout.
     */
    private void startCloseCountdown(final long s) {
        closeCountdownText = findViewById(R.id.dialog_close_textview);
        new CountDownTimer(s * 1000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division truncates, so 5999 ms left shows as 5.
                        long seconds = millisUntilFinished / 1000;
                        closeCountdownText.setText(seconds + "");
                    }
                });
            }

            @Override
            public void onFinish() {
                // Only at this point can the user close the dialog, since the back key is
                // consumed.
                closeCountdownText.setVisibility(View.GONE);
                closeLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * The sign-task path returns early with the Intent amounts; every other launch looks the task
     * up by id in TaskDao.
     */
    private void readIntentExtras(Intent intent) {
        try {
            //sign
            coin = intent.getIntExtra("coin", 0);
            coinAd = intent.getIntExtra("coinAd", 0);
            isSignTask = intent.getBooleanExtra("isSignTask", false);
            fromGameDuration = intent.getBooleanExtra("GAME_FROM_GAME_DURATION", false);
            // Picks the game-time tip: clickable or at least 120 s gives the two-minute reward
            // tip, under 30 s the thirty-second tip, and 30 to 119 s the below-two-minutes tip.
            if (fromGameDuration) {
                gameTimeSecond = intent.getLongExtra("CurrentGameTimeSecond", 0);
                gameTimeClickable = intent.getBooleanExtra("CurrentGameTimeClickable", false);
                if (gameTimeClickable || gameTimeSecond >= 120L) {
                    taskTip = getResources().getString(R.string.sdk_game_time_reach_2_min_reward);
                } else {
                    if (gameTimeSecond < 30L) {
                        taskTip = getResources().getString(R.string.sdk_game_time_lower_30_seconds_tip);
                    } else {
                        taskTip = getResources().getString(R.string.sdk_game_time_lower_2_min_reward);
                    }
                }
            }
            // A sign task overrides any game-time tip and skips the TaskDao lookup because of the
            // return.
            if (isSignTask) {
                taskTip = getResources().getString(R.string.welfare_sign_reward);
                congratsText.setText(getResources().getString(R.string.welfare_congratulations_tip, taskTip));
                coinReward = coin;
                doubleCoin = coinAd;
                return;
            }
        } catch (Exception e) {
            // An exception in the Intent block is only logged, after which the method falls
            // through to the TaskDao lookup.
            Log.e("OnLineVideoActivity", "initData the error is " + e.getMessage());
        }
        // A missing task or a non-numeric data1 throws inside this try and is only logged, keeping
        // whatever fields were set before the throw.
        TaskBean task = null;
        try {
            task = TaskDao.getTaskById(context, "" + taskId);
            coinReward = task.getCoin();
            congratsText.setText(getResources().getString(R.string.welfare_congratulations_tip, task.getTitle()));
            if (!TextUtils.isEmpty(task.getData1())) {
                doubleCoin = Integer.parseInt(task.getData1());
            }
            // Outside game-time launches, type 2 tasks use their title as the tip and other types
            // their intro; game-time launches replace the tip computed above only for task ids 70
            // and 71.
            if (!fromGameDuration) {
                if (task.getType() == 2) {
                    taskTip = task.getTitle();
                } else {
                    taskTip = task.getIntro();
                }
            } else {
                if (task.getId() == 71 || task.getId() == 70) {
                    taskTip = task.getTitle();
                }
            }
        } catch (Exception exception) {
            Logger2.error("OnLineVideoActivity", exception.getMessage());
        }
    }

    @Override
    public void onCoinChanged(boolean refresh, CoinBean coinBean) {
        this.coinBean = coinBean;
    }

    @Override
    public void onCoinAwarded(int coin, CoinBean coinBean, MediaPlayer player) {

    }

    @Override
    public void onTaskListChanged(Map<Integer, TaskBean> taskBeanMap, ArrayList<TaskSection> taskSectionsList) {

    }

    @Override
    public void onRefreshState(boolean refreshState) {

    }

    @Override
    public void onTaskChanged(int latestFinishedTaskId) {

    }

    /**
     * Releases the previous player before creating a new one, so each playback restarts the coin
     * sound from a fresh MediaPlayer.
     */
    private void prepareCoinSound() {
        try {
            if (coinSound != null) {
                coinSound.release();
                coinSound = null;
            }
            coinSound = MediaPlayer.create(context, R.raw.coin_down);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playCoinSound() {
        prepareCoinSound();
        if (!coinSound.isPlaying()) {
            coinSound.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_layout:
                Log.i("OnLineVideoActivity", "on Rewarded click close");
                sendEvent("welfare_online_video_close");
                // Coins are handed over before the sound plays and the activity finishes.
                welfareManager.notifyCoinAwarded(coinReward, coinBean, coinSound);
                playCoinSound();
                finishWithReward();
                break;
            case R.id.double_watch_video:
                // The network check comes first, so a tap while offline only shows the toast and
                // leaves lastClickTime unchanged.
                if (!NetworkUtil2.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.request_error), Toast.LENGTH_LONG).show();
                    return;
                }

                // For example, a second tap 300 ms after an accepted one is dropped.
                if (System.currentTimeMillis() - lastClickTime < 500) return;
                Log.i("OnLineVideoActivity", "on Rewarded click video");
                lastClickTime = System.currentTimeMillis();

                // Either branch calls showAd; they differ in the status reported and in whether
                // showing waits for the load to finish.
                if (rewardedAd.getRewardVideoAd() == null || !rewardedAd.isLoaded()) {
                    Bundle retryBundle = new Bundle();
                    retryBundle.putString("status", "retry");
                    sendEvent("rewarded_ad_click_show", retryBundle);
                    // 如果没有加载成功就传true，这样表示需要加载完成之后马上show
                    rewardedAd.showAd(true);
                } else {
                    Bundle showBundle = new Bundle();
                    showBundle.putString("status", "show");
                    sendEvent("rewarded_ad_click_show", showBundle);
                    rewardedAd.showAd(false);
                }

                Bundle bundle = new Bundle();
                bundle.putString("taskId", String.valueOf(taskId));
                bundle.putString("progress", String.valueOf(progress));
                bundle.putString("tasktip", taskTip);
                sendEvent("welfare_online_video_click", bundle);
                // The dialog finishes right after asking the ad to show; reward reporting happens
                // later in onAdClosed, using the application context.
                finishWithReward();
                break;
            case R.id.i_get:
                // Same handover as the close button, without the close event.
                welfareManager.notifyCoinAwarded(coinReward, coinBean, coinSound);
                playCoinSound();
                finishWithReward();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rewarded ad with the unit id from AdConfig; most listener callbacks only log and
     * send an analytics event, and any exception during setup is swallowed.
     */
    private void requestRewardedAd() {
        try {
            // Set before the request so that load_time in onAdLoaded measures time from the
            // request.
            loadStartTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            // Records the current network type with the request event.
            bundle.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
            sendEvent("rewarded_ad_request",bundle);

            String unitIdThree = AdConfig.getUnitIdThree(context);
            rewardedAd = new RewardedAdLoader.RewardedAd(this, unitIdThree, new RewardedAdLoader.RewardedAdListener() {
                @Override
                public void onAdLoaded(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded loaded");
                    Bundle b = new Bundle();
                    b.putString("load_time", DefaultAdListener.formatElapsedSeconds(loadStartTime));
                    sendEvent("rewarded_ad_load",b);
                }

                @Override
                public void onAdCached(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded cached");
                    sendEvent("rewarded_ad_cached");
                }

                @Override
                public void onAdShown(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded opened");
                    sendEvent("rewarded_ad_show");
                }

                @Override
                public void onVideoError2(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded error");
                    sendEvent("rewarded_ad_show_error");
                }

                @Override
                public void onSkippedVideo2(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded skipped");
                    sendEvent("rewarded_ad_show_skip");
                }

                @Override
                public void onAdClosed(RewardedAdLoader.RewardedAd rewardedAd) {
                    // The doubled reward is reported only once the ad has verified its reward.
                    boolean success = (rewardedAd.getReward() != null);
                    // success is true only when the ad holds a non-null reward.
                    Log.i("OnLineVideoActivity", "on Rewarded closed : " + success);

                    Bundle b = new Bundle();
                    b.putString("rewarded", String.valueOf(success));
                    sendEvent("rewarded_ad_close",b);
                    // 提交我的奖励
                    if (success) {
                        // reportVideoTask sends this dialog's taskId and progress; its callback
                        // plays the coin sound whatever value it receives.
                        new TaskBasicPresenter(context, null).reportVideoTask(taskId, progress, new ToggleListener() {
                            @Override
                            public void onToggle(boolean on) {
                                playCoinSound();
                            }
                        });
                    }
                }

                @Override
                public void onAdBarClicked(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded ad clicked : " + adClicked);
                    // Later clicks still log, but send no further event.
                    if (!adClicked) {
                        adClicked = true;
                        sendEvent("rewarded_ad_show_and_clicked");
                    }
                }

                @Override
                public void onRewardVerified(RewardedAdLoader.RewardedAd rewardedAd, RewardedAdLoader.RewardResult rewardResult) {
                    Log.i("OnLineVideoActivity", "on Rewarded ad rewarded");
                    sendEvent("rewarded_ad_show_reward");
                }

                @Override
                public void onShowFailed(RewardedAdLoader.RewardedAd rewardedAd, String s) {
                    Log.i("OnLineVideoActivity", "on Rewarded load fail");
                    Bundle b = new Bundle();
                    b.putString("reason", s);
                    sendEvent("rewarded_ad_fail", b);
                }

                @Override
                public void onVideoComplete2(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded ad complete");
                    sendEvent("rewarded_ad_completed");
                }

                @Override
                public void onShowRequested(RewardedAdLoader.RewardedAd rewardedAd) {
                    Log.i("OnLineVideoActivity", "on Rewarded reload and show");
                    sendEvent("rewarded_ad_reload_show");
                }

                @Override
                public void onLoadFailed(RewardedAdLoader.RewardedAd rewardedAd, String s) {
                    Log.i("OnLineVideoActivity", "on Rewarded reload and fail");
                    sendEvent("rewarded_ad_reload_fail");
                    // Posts the toast to the UI thread, whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.welfare_game_load_ad_failed), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shorthand for events without extra parameters.
     */
    private void sendEvent(String type) {
        sendEvent(type, null);
    }

    /**
     * Always adds the rewarded unit id as ad_id, replacing any ad_id already in the bundle.
     */
    private void sendEvent(String type, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdConfig.getUnitIdThree(context));
        AnalyticsUtil.trackEvent(type, bundle);
    }

    /**
     * The game-time broadcast goes out before finish(), on each of the three button paths.
     */
    private void finishWithReward() {
        sendGameTimeBroadcast();
        finish();
    }

    /**
     * Sends a completion code only for game-time launches, using the same thresholds as
     * readIntentExtras.
     */
    private void sendGameTimeBroadcast() {
        if (fromGameDuration) {
            Intent intent = new Intent("com.games.time.coin.receiver");
            // Codes: 0 for clickable or at least 120 s, 2 for under 30 s, 1 for 30 to 119 s; a
            // non-clickable 45 s launch therefore sends 1.
            if (gameTimeClickable || gameTimeSecond >= 120L) {
                intent.putExtra("GameTimeComplete", 0);
            }else{
                if (gameTimeSecond < 30L) {
                    intent.putExtra("GameTimeComplete", 2);
                }else{
                    intent.putExtra("GameTimeComplete", 1);
                }
            }
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared TaskUtil from calling back into this finished activity.
        if (welfareManager != null) {
            welfareManager.removeOnContentChangedListener(this);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * Loads a native ad into adContainer and reports its request, load, failure, show and first
     * click, each tagged "OnlineVideo".
     */
    private void loadNativeAd() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "OnlineVideo");
        sendNativeEvent("native_dialog_request", bundle);

        NativeAdHelper ad = new NativeAdHelper(this);
        ad.loadAd(adContainer, new NativeAdHelper.NativeAdCallback() {
            @Override
            public void onAdLoaded(View nativeExpressAdView) {
                super.onAdLoaded(nativeExpressAdView);
                Bundle bundle = new Bundle();
                bundle.putString("from", "OnlineVideo");
                sendNativeEvent("native_dialog_load", bundle);
            }

            @Override
            public void onAdFailed(String msg) {
                super.onAdFailed(msg);
                Bundle bundle = new Bundle();
                bundle.putString("from", "OnlineVideo");
                bundle.putString("reason", msg);
                sendNativeEvent("native_dialog_fail", bundle);
            }

            @Override
            public void onAdShown(View view) {
                super.onAdShown(view);
                Bundle bundle = new Bundle();
                bundle.putString("from", "OnlineVideo");
                sendNativeEvent("native_dialog_show", bundle);
                // The shown view is made visible explicitly; a null view is skipped.
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Whichever of the two click callbacks comes first sets the flag and blocks the
                // other's event.
                if (!nativeAdClicked) {
                    nativeAdClicked = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "OnlineVideo");
                    sendNativeEvent("native_dialog_click", bundle);
                }
            }

            @Override
            public void onCreativeClick() {
                super.onCreativeClick();
                Log.i("OnLineVideoActivity", "native dialog ad onAdButtonClicked = " + nativeAdClicked);
                if (!nativeAdClicked) {
                    nativeAdClicked = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "OnlineVideo");
                    sendNativeEvent("native_dialog_button_click", bundle);
                }
            }
        });
    }

    /**
     * Unlike sendEvent, tags native events with the native unit id from AdHelper.
     */
    private void sendNativeEvent(String type, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdHelper.getUnitIdTwo(this));
        AnalyticsUtil.trackEvent(type, bundle);
    }
}

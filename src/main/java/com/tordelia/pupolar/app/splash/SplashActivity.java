package com.tordelia.pupolar.app.splash;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tordelia.pupolar.AdConfig;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.ad.AdManager;
import com.tordelia.pupolar.app.channel.ChannelUtil;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginController;
import com.tordelia.pupolar.app.login.LoginPrivacyAgreeActivity;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PrefsUtil;
import com.tordelia.pupolar.app.util.Utilities2;

import java.util.ArrayList;

/**
 * 开屏广告页
 */
public class SplashActivity extends Activity implements SplashHandler.MessageListener {

    /**
     * Entry screen. First launch only records the visit and routes on; later launches may show an
     * ad when batch status is on. Every exit goes through proceedAfterSplash.
     */
    private static final String TAG = "SplashActivity";

    /**
     * Delayed messages and the posted finish both go through this handler, so
     * removeCallbacksAndMessages(null) cancels both.
     */
    private final SplashHandler handler = new SplashHandler(this);

    private TTAdNative ttAdNative;

    private FrameLayout splashContainer;
    private View splashParent;
    private ImageView splashImage;
    /**
     * splashHandled is set once any load callback arrives, so a later message 1 no longer
     * proceeds. wasStopped makes onResume leave the screen after the user has been away.
     */
    private boolean splashHandled, wasStopped;
    /**
     * Request ids already reported, so repeated show or click callbacks for one ad send one event
     * each.
     */
    private ArrayList<String> shownRequestIds = new ArrayList<>();
    private ArrayList<String> clickedRequestIds = new ArrayList<>();

    /**
     * skipped limits the skip event to one report. proceeded makes proceedAfterSplash run only
     * once, however many paths reach it.
     */
    private boolean skipped = false;
    private boolean proceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁屏时也显示该页面
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_splash_layout);
        splashParent = findViewById(R.id.splash_parent_container);
        splashContainer = findViewById(R.id.splash_container);
        splashImage = findViewById(R.id.splash_image);
        try {
            boolean privacyPageShown = AccountManager.getInstance().isPrivacyPageShown();
            if (privacyPageShown) {
                AdManager.getInstance(this).init(this);
                ttAdNative = AdManager.getInstance(this).getAdNative();
                ensureDesktopIconEnabled();
                String action = getIntent().getAction();
                ChannelUtil.dispatchAction(action);
                EventReporter.reportSplashEnter("0");
            }
        } catch (Exception igone) {
        }

        // The ad path is only possible once "has_entered_splash" is stored. The first launch
        // stores it below and never loads an ad.
        if (hasEnteredSplash() && AccountManager.getInstance().isPrivacyPageShown()) {
            EventReporter.reportSplashEnter("3");
            Log.d(TAG, "is batch status : " + Utilities2.getBatchStatus());
            if (Utilities2.getBatchStatus()) {
                loadSplashAd();
            } else {
                proceedAfterSplash();
            }
        } else {
            // Marked before routing, so even a launch that goes to the privacy page counts as
            // entered.
            markEnteredSplash();
            if (!AccountManager.getInstance().isPrivacyPageShown()) {
                Logger2.info(TAG, "startLoginActivity");
                startLoginActivity();
                EventReporter.reportSplashEnter("1");
            } else {
                Logger2.info(TAG, "startGameMainActivity");
                proceedAfterSplash();
                EventReporter.reportSplashEnter("2");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //消费按下事件，屏蔽点击
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reads the flag through the application object, while markEnteredSplash writes it through
     * getApplicationContext(). Both must use the same key.
     */
    private boolean hasEnteredSplash() {
        return PrefsUtil.getBoolean(AppContext.getApplication(), "has_entered_splash");
    }

    private void markEnteredSplash() {
        PrefsUtil.putBoolean(getApplicationContext(), "has_entered_splash", true);
    }

    /**
     * Any exception while building or requesting the ad goes to the game screen, so this never
     * leaves the user stuck here.
     */
    private void loadSplashAd() {
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getUnitIdFour(this))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(width, height * 5 / 6)
                    .build();


            Bundle bundle = new Bundle();
            bundle.putString("net_type", String.valueOf(Utilities2.getNetworkType2(AppContext.getApplication())));
            sendAdEvent("splash_ad_request", bundle);
            ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                @MainThread
                public void onError(int code, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        Log.e(TAG, message);
                    }
                    // Marked handled before proceeding, so a pending message 1 finds nothing to
                    // do.
                    splashHandled = true;
                    proceedAfterSplash();

                    Bundle bundle = new Bundle();
                    bundle.putString("splash_code", code + "");
                    bundle.putString("reason", message);
                    sendAdEvent("splash_ad_response", bundle);
                }

                @Override
                @MainThread
                public void onTimeout() {
                    splashHandled = true;
                    proceedAfterSplash();

                    Bundle bundle = new Bundle();
                    bundle.putString("splash_code", -1 + "");
                    bundle.putString("reason", "time out");
                    sendAdEvent("splash_ad_response", bundle);
                }

                @Override
                @MainThread
                public void onSplashAdLoad(TTSplashAd ad) {
                    splashHandled = true;
                    // Drops any pending fallback message, because this callback now owns the exit.
                    handler.removeCallbacksAndMessages(null);
                    if (ad == null) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("splash_code", 0 + "");
                    bundle.putString("reason", "load success");
                    sendAdEvent("splash_ad_response", bundle);

                    splashParent.setBackground(getDrawable(R.drawable.splash_logo_second));
                    splashImage.setImageDrawable(getDrawable(R.drawable.splash_logo_play_slago));
                    //获取SplashView
                    View view = ad.getSplashView();

                    //splashContainer为父布局容器
                    if (view != null && splashContainer != null && !SplashActivity.this.isFinishing()) {
                        // Clears earlier content so only one splash view is ever attached.
                        splashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        splashContainer.addView(view);
                    } else {
                        proceedAfterSplash();
                    }

                    //设置广告互动监听回调
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            // Deduplicated by the ad's request_id, so repeated callbacks for the
                            // same ad count once.
                            String key = (String) ad.getMediaExtraInfo().get("request_id");
                            if (!clickedRequestIds.contains(key)) {
                                clickedRequestIds.add(key);
                                Log.d(TAG, "onAdClicked " + key);
                                Bundle bundle = new Bundle();
                                sendAdEvent("splash_ad_click", bundle);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            String key = (String) ad.getMediaExtraInfo().get("request_id");
                            if (!shownRequestIds.contains(key)) {
                                shownRequestIds.add(key);
                                Log.d(TAG, "onAdShow");
                                Bundle bundle = new Bundle();
                                sendAdEvent("splash_ad_show", bundle);
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d(TAG, "onAdSkip");
                            // Stops further taps on the container once the user has skipped.
                            if (splashContainer != null) {
                                splashContainer.setClickable(false);
                            }
                            // A second skip callback returns here and reports nothing more.
                            if (!skipped) {
                                skipped = true;
                                proceedAfterSplash();
                            } else {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            sendAdEvent("splash_ad_skip", bundle);
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d(TAG, "onAdTimeOver");
                            proceedAfterSplash();
                            Bundle bundle = new Bundle();
                            sendAdEvent("splash_ad_time_over", bundle);
                        }
                    });
                    //这里是下载的监听代码
                    if (ad.getInteractionType() == 4) {
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            boolean active = false;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!active) {
                                    active = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d(TAG, "onDownloadFailed " + appName);
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                Log.d(TAG, "onDownloadFinished " + appName);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                Log.d(TAG, "onInstalled the appName is " + appName);
                            }
                        });
                    }
                }
            }, 3500);
        } catch (Exception e) {
            Log.e(TAG, "loadSplashAd the error is " + e.getMessage());
            proceedAfterSplash();
        }
    }

    /**
     * A null bundle is replaced. ad_id is always set, and it overwrites any ad_id the caller put
     * in.
     */
    private void sendAdEvent(String event, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ad_id", AdConfig.getUnitIdFour(this));
        AnalyticsUtil.track(event, bundle);
    }

    @Override
    protected void onResume() {
        // Coming back after onStop, e.g. from an ad click, goes straight on instead of leaving the
        // user on the splash.
        if (wasStopped) {
            handler.removeCallbacksAndMessages(null);
            proceedAfterSplash();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after super.onStop(), and never cleared, so every later onResume takes the exit
        // path.
        wasStopped = true;
    }

    private void startLoginActivity() {
        // Finishing here keeps Back from returning to the splash.
        startActivity(new Intent(this, LoginPrivacyAgreeActivity.class));
        finish();
    }

    /**
     * Idempotent: only the first caller logs in. Success, failure and error all open the game
     * screen, and each is reported with source "6".
     */
    private void proceedAfterSplash() {
        if (proceeded) return;
        proceeded = true;
        LoginController.loginWithCurrentAccount(new LoginController.LoginCallback() {
            @Override
            public void onSuccess(int status, Object data) {
                EventReporter.reportLoginSuccess(String.valueOf(6));
                openGameMain();
            }

            @Override
            public void onFailed(int errorCode, Object data) {
                // A null data becomes an empty reason.
                LoginController.reportLoginFailure(String.valueOf(6), String.valueOf(errorCode), data == null ? "" : (String) data);
                openGameMain();
            }

            @Override
            public void onError(int errorCode, Object data) {
                LoginController.reportLoginFailure(String.valueOf(6), String.valueOf(errorCode), data == null ? "" : (String) data);
                openGameMain();
            }
        });
    }

    /**
     * The splash is finished one second after the game screen starts. Because this runs on
     * handler, removeCallbacksAndMessages(null) within that second also cancels the finish.
     */
    private void openGameMain() {
        startActivity(new Intent(this, GameMainActivity.class));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        }, 1000);
    }

    private void ensureDesktopIconEnabled() {
        if (!"p_os".equals("noicon")) return;
        try {
            ComponentName componentName = new ComponentName(getPackageName(), "com.tordelia.pupolar.app.splash.LaunchActivity");
            PackageManager pm = getPackageManager();
            int state = pm.getComponentEnabledSetting(componentName);
            Logger2.debug(TAG, "desktop icon state = " + state);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the ad view when the activity is destroyed.
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1 counts, and only if no ad load callback has come yet.
        if (msg.what == 1 && !splashHandled) {
            proceedAfterSplash();
        }
    }
}

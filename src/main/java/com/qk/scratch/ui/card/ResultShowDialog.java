/*
 * An Android activity shown as a dialog that presents a scratch-card result. A positive "addCoin"
 * extra gets a win message and a double-reward offer; otherwise a no-prize message is shown. While
 * open, it sends stat events, loads a native banner, runs a coin rain and plays a sound. A
 * five-second countdown runs before the close button appears. The card presenter must be set
 * through setCardPresenter before launch: the double-reward button hands off to it with
 * showCached(0), and closing after a win calls showCoinAnim and backStack. onDestroy releases the
 * timer, player and banner views, and clears the static presenter.
 */
package com.qk.scratch.ui.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qk.scratch.R;
import com.qk.scratch.ad.Banner;
import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.ui.BaseActivity;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.StatusBarUtil;
import com.qk.scratch.view.FallObject;
import com.qk.scratch.view.FallingView;
import com.qk.scratch.widget.HQToast;

public class ResultShowDialog extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ResultShowDialog.class.getSimpleName();

    private LinearLayout mBannerContaioner;
    /**
     * Read from the "welfareId" extra, -1 when absent; sent as "task_id" in every stat bundle this
     * class sends.
     */
    private int mTaskId;
    /**
     * Read from the "addCoin" extra, -1 when absent; only values above zero count as a win, which
     * picks the texts and whether closeDlg runs the presenter's coin animation.
     */
    private int mAddCoin;
    private TextView mCoinText;
    private CountDownTimer mTimer;
    private TextView mThreeTimerView;
    private View mClose;
    /**
     * Becomes true once the presenter has taken the double reward; a later tap only shows a toast.
     */
    private boolean mDoubleRewardClicked = false;

    /**
     * Shared by onAdButtonClicked and onAdClicked, so only the first of either sends a click
     * event.
     */
    private boolean isBannerClicked = false;
    /**
     * Static, so it outlives this instance and is shared by all of them; onDestroy sets it to
     * null, so each launch needs a fresh setCardPresenter call.
     */
    private static CardContract.Presenter mCardPresenter;
    private FallingView fallingView;
    private FallObject fallObject;
    private MineCoin mMineInfo;

    public static void setCardPresenter(CardContract.Presenter ptr) {
        mCardPresenter = ptr;
    }

    private MediaPlayer mediaPlayer = new MediaPlayer();

    private void startMediaPlayer() {
        initMediaPlayer();
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Releases any previous player before creating a new one for the coin sound, so two players
     * never hold resources at once; exceptions are printed and swallowed.
     */
    private void initMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.coin_down);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBarMode(this, false);
        CLog.i(TAG, "onCreate");
        mTaskId = getIntent().getIntExtra("welfareId", -1);
        mAddCoin = getIntent().getIntExtra("addCoin", -1);
        setContentView(R.layout.result_show_dialog_layout);
        TextView mMessageText = findViewById(R.id.tv_message);
        mCoinText = findViewById(R.id.tv_double);
        // Example: addCoin 30 shows the message with "30" highlighted and the button text
        // formatted with 60; 0 or -1 shows the no-prize text and an acknowledge label.
        if (mAddCoin > 0) {
            mMessageText.setText(buildMessage());
            mCoinText.setText(getString(R.string.double_reward_text, mAddCoin * 2));
        } else {
            mMessageText.setText(R.string.result_not_win_prize_content);
            mCoinText.setText(getString(R.string.ad_native_iknow));
        }
        mBannerContaioner = findViewById(R.id.ad_layout);

        CLog.v(TAG, "onCreateView ... ");
        //统计弹窗出现
        Bundle bundle = new Bundle();

        bundle.putString("task_id", mTaskId + "");
        StatAction.onEvent("reward_dialog_show", bundle);
        loadBanner(this);

        findViewById(R.id.double_reward_bg).setOnClickListener(this);

        // Coin rain of 25 objects using the coin drawable, with speed 10, size 80 by 80 and wind 5
        // passed to the builder.
        fallObject = new FallObject.Builder(getResources().getDrawable(R.drawable.welfare_coin_rain_icon, null))
                .setSpeed(10, true)
                .setSize(80, 80, true)
                .setWind(5, true, true)
                .build();

        fallingView = findViewById(R.id.fallingView);
        // Skips the rain when the layout has no falling view.
        if (fallObject != null && fallingView != null) {
            fallingView.addFallObject(fallObject, 25);
        }
        mClose = findViewById(R.id.iv_close_dlg_layout);
        mClose.setOnClickListener(this);
        mThreeTimerView = findViewById(R.id.tv_three_countdown);
        initTimer();
        if (mTimer != null) {
            mTimer.start();
        }
        startMediaPlayer();
    }

    /**
     * Consumes the back key, so the dialog can only be left through the close or double-reward
     * buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void initTimer() {
        // Counts five seconds in one-second ticks; the tick shows whole seconds left by integer
        // division, for example 4999 ms shows 4. When it ends, the countdown text is hidden and
        // the close button shown.
        mTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mThreeTimerView.setText(String.valueOf(millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                mThreeTimerView.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Logs a request event, then asks Banner to build a native ad inside the container; each
     * callback logs its own event with the same task_id and ad_id.
     */
    private void loadBanner(Context ctx) {
        Bundle bundle = new Bundle();
        bundle.putString("task_id", mTaskId + "");
        bundle.putString("ad_id", "YOUR_AD_ID");
        StatAction.onEvent("scratch_banner_ad_request", bundle);
        new Banner().createNativeBannerAd(ctx, mBannerContaioner, new Banner.NativeBannerAdListener() {
            @Override
            public void onAdLoaded(View view) {
                super.onAdLoaded(view);
                CLog.i(TAG, "onAdLoaded");
                Bundle bundle1 = new Bundle();
                bundle1.putString("task_id", mTaskId + "");
                bundle1.putString("ad_id", "YOUR_AD_ID");
                StatAction.onEvent("scratch_banner_ad_load", bundle1);
                // Starts the countdown again on the UI thread once the ad loads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the timer is cleared once the dialog is destroyed
                        if (mTimer != null) {
                            mTimer.start();
                        }
                    }
                });


            }

            @Override
            public void onAdShow(View view) {
                super.onAdShow(view);
                CLog.i(TAG, "onAdShow view: " + view);
                Bundle bundle2 = new Bundle();
                bundle2.putString("task_id", mTaskId + "");
                bundle2.putString("ad_id", "YOUR_AD_ID");
                StatAction.onEvent("scratch_banner_ad_show", bundle2);
                // Null-checked because the callback may pass no view.
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(String error) {
                super.onAdFailedToLoad(error);
                Bundle bundle3 = new Bundle();
                bundle3.putString("task_id", mTaskId + "");
                bundle3.putString("ad_id", "YOUR_AD_ID");
                bundle3.putString("reason", error);
                StatAction.onEvent("scratch_banner_ad_fail", bundle3);
                // Hides the empty banner area on the UI thread; the null check covers a callback
                // arriving after onDestroy cleared the container.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBannerContaioner != null) {
                            mBannerContaioner.setVisibility(View.GONE);
                        }
                    }
                });

            }

            @Override
            public void onAdButtonClicked() {
                super.onAdButtonClicked();
                CLog.i(TAG, "scratch onAdButtonClicked = " + isBannerClicked);
                // Reports only the first click of either kind.
                if (!isBannerClicked) {
                    isBannerClicked = true;
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("task_id", mTaskId + "");
                    bundle4.putString("ad_id", "YOUR_AD_ID");
                    StatAction.onEvent("scratch_banner_ad_button_click", bundle4);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                CLog.i(TAG, "scratch onAdClicked = " + isBannerClicked);
                if (!isBannerClicked) {
                    isBannerClicked = true;
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("task_id", mTaskId + "");
                    bundle5.putString("ad_id", "YOUR_AD_ID");
                    StatAction.onEvent("scratch_banner_ad_click", bundle5);
                }
            }
        });
    }

    /**
     * Returns at once for a null coin record; otherwise animates an integer from the remaining
     * total to total plus addCoin over two seconds, for example 100 to 130.
     */
    private void updateHeadAnim(MineCoin mineCoin, int addCoin) {
        if (mineCoin == null) {
            return;
        }
        int remainCoin = mineCoin.getTotalRemainCoin();
        CLog.w(TAG, addCoin + " <--addCoin updateHeadAnim total--> " + remainCoin);
        ValueAnimator animator = ValueAnimator.ofInt(remainCoin, remainCoin + addCoin);
        animator.setDuration(2000);
        animator.addUpdateListener(animation -> {
            ((Integer) animation.getAnimatedValue()).intValue();
            mineCoin.getExRate();
        });
        animator.start();
    }

    /**
     * Formats the total text with value and rate, then colours everything from the first "=" to
     * the end orange. The text must contain "=": indexOf returns -1 otherwise, and setSpan rejects
     * a negative start.
     */
    private SpannableStringBuilder buildAmount(int value, float rate) {
        String text = String.format(getString(R.string.head_total_text), value, rate);
        int index = text.indexOf("=");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF5612")), index, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Colours the coin amount pale yellow, assuming it starts at character 8 of the formatted
     * text. The span covers as many characters as the amount has digits, so 150 colours characters
     * 8 to 10.
     */
    private SpannableStringBuilder buildMessage() {
        String text = String.format(getString(R.string.result_win_prize_content), mAddCoin);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFEC91")), 8, 8 + String.valueOf(mAddCoin).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        CLog.i(TAG, "onClick == " + id);
        // Routes the two clickable views: the double-reward background and the close icon.
        if (id == R.id.double_reward_bg) {
            if (mDoubleRewardClicked) {
                HQToast.makeText(getApplicationContext(), R.string.had_double_reward);
            } else {
                //点击领取双倍按钮
                Bundle bundle = new Bundle();
                bundle.putString("task_id", mTaskId + "");
                StatAction.onEvent("double_reward_btn_click", bundle);
                // Without a presenter the tap is logged but the flag stays false and the dialog
                // stays open.
                if (mCardPresenter != null) {
                    mCardPresenter.showCached(0);
                    mDoubleRewardClicked = true;
                    finish();
                }
            }
        } else if (id == R.id.iv_close_dlg_layout) {
            //点击关闭弹窗
            Bundle bundle = new Bundle();
            bundle.putString("task_id", mTaskId + "");
            StatAction.onEvent("reward_dialog_close_click", bundle);
            closeDlg();
        }
    }

    /**
     * finish only schedules the close, so onDestroy has not yet cleared the static presenter when
     * it is read below. A losing result just closes; a win also runs the coin animation and goes
     * back.
     */
    private void closeDlg() {
        finish();
        CLog.i(TAG, mCardPresenter + " <-closeDlg->" + mAddCoin);
        if (mCardPresenter != null && mAddCoin > 0) {
            mCardPresenter.showCoinAnim(mAddCoin);
            mCardPresenter.backStack();
        }
    }


    /**
     * Cancels the timer and releases the player, so pending ticks and sound stop with the
     * activity. Clears the banner container and the static presenter, which later callbacks and
     * the next launch both rely on seeing as null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBannerContaioner != null) {
            mBannerContaioner.removeAllViews();
            mBannerContaioner = null;
        }
        CLog.i(TAG, "onDestroy ");
        if (mCardPresenter != null) {
            mCardPresenter = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

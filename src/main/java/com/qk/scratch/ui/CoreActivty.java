package com.qk.scratch.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qk.scratch.R;
import com.qk.scratch.ad.AdControl;
import com.qk.scratch.ui.card.CardPresenter;
import com.qk.scratch.ui.card.CardfaceFragment;
import com.qk.scratch.ui.welfare.WelfareFragment;
import com.qk.scratch.ui.welfare.WelfarePresenter;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.DeviceUtil;
import com.qk.scratch.utils.StatusBarUtil;

/**
 * Host screen of the scratch cards, started by ScratchManager.showScratch. It shows the card list
 * (WelfareFragment) and, for a chosen card, the card face (CardfaceFragment) on the back stack.
 * The header views (close, countdown, coin total) belong to this screen and are driven by the
 * fragments.
 */
public class CoreActivty extends BaseActivity implements WelfareFragment.onWelfareSelectedListener,
        CardfaceFragment.OnRewardCoinListener {

    private static final String TAG = "CoreActivty";
    public static final String EXTRA_FROM = "FROM";
    private static final String TAG_WELFARE = "welfare";
    private static final String TAG_CARD = "card";

    private String mFrom;
    private TextView mTvAddCoin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBarMode(this, false);
        setContentView(R.layout.scratch_core_layout);
        mFrom = getIntent().getStringExtra(EXTRA_FROM);
        CLog.i(TAG, "onCreate from = " + mFrom);
        mTvAddCoin = findViewById(R.id.tv_add_coin);

        DeviceUtil.getInstance().init(this);
        // The rewarded videos and the result banner load only once the ad native exists.
        AdControl.getInstance().createAdNative(this);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            WelfareFragment welfareFragment = new WelfareFragment();
            new WelfarePresenter(this, welfareFragment);
            fm.beginTransaction()
                    .add(R.id.scratch_fragment_container, welfareFragment, TAG_WELFARE)
                    .commit();
        } else {
            // Restored fragments get fresh presenters before their views are made again.
            Fragment welfare = fm.findFragmentByTag(TAG_WELFARE);
            if (welfare instanceof WelfareFragment) {
                new WelfarePresenter(this, (WelfareFragment) welfare);
            }
            Fragment card = fm.findFragmentByTag(TAG_CARD);
            if (card instanceof CardfaceFragment) {
                new CardPresenter(this, (CardfaceFragment) card);
            }
        }
    }

    public String getFrom() {
        return mFrom;
    }

    /**
     * Opens the card face for the chosen card. The list passes the card's (welfare) id.
     */
    @Override
    public void onSelected(int welfareId) {
        CLog.i(TAG, "onSelected welfareId = " + welfareId);
        CardfaceFragment cardFragment = new CardfaceFragment();
        Bundle args = new Bundle();
        args.putInt("weafare_id", welfareId);
        cardFragment.setArguments(args);
        new CardPresenter(this, cardFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.scratch_fragment_container, cardFragment, TAG_CARD)
                .addToBackStack(TAG_CARD)
                .commitAllowingStateLoss();
    }

    /**
     * Shows "+coin" over the coin total, then fades it out.
     */
    @Override
    public void onCoinAddedAnim(int coin) {
        CLog.i(TAG, "onCoinAddedAnim " + coin);
        if (mTvAddCoin == null || coin <= 0) {
            return;
        }
        mTvAddCoin.animate().cancel();
        mTvAddCoin.setText(getString(R.string.scratch_add_coin_text, coin));
        mTvAddCoin.setAlpha(1f);
        mTvAddCoin.setTranslationY(0f);
        mTvAddCoin.setVisibility(View.VISIBLE);
        mTvAddCoin.animate()
                .alpha(0f)
                .translationY(-mTvAddCoin.getHeight())
                .setStartDelay(800)
                .setDuration(1200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTvAddCoin.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * On the card face, back is refused until the card is scratched; then it leaves the card.
     */
    @Override
    public void onBackPressed() {
        Fragment card = getSupportFragmentManager().findFragmentByTag(TAG_CARD);
        if (card instanceof CardfaceFragment && card.isVisible()) {
            if (((CardfaceFragment) card).onBackPressed()) {
                getSupportFragmentManager().popBackStack();
            }
            return;
        }
        super.onBackPressed();
    }
}

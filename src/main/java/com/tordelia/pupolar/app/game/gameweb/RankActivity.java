/*
 * Shows the leaderboard for one game. start packs the game id and name into the intent; onCreate
 * reads them back, logs the player-count event when a name is present, and places a
 * BattleRankFragment for that game in R.id.layout_battle in portrait. The fragment last passed to
 * showFragment gets the first say over back presses, then the back stack does, then the default
 * handling.
 */
package com.tordelia.pupolar.app.game.gameweb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.battle.FragmentSwitcher;
import com.tordelia.pupolar.app.game.battle.BattleGameBean;
import com.tordelia.pupolar.app.game.battle.BattleRankFragment;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;

public class RankActivity extends BaseActivity implements BattleView, FragmentSwitcher {

    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil2.setStatusBarStyle(this, false);
        setContentView(R.layout.activity_battle);

        loadRankFromIntent();
    }

    private void loadRankFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Missing extras give a null id and name, and the fragment is still shown.
        String gameId = intent.getStringExtra("gameId");
        String gameName = intent.getStringExtra("gameName");

        if (!TextUtils.isEmpty(gameName)) {
            Bundle bundle = new Bundle();
            bundle.putString("game_name", gameName);
            bundle.putString("game_id", gameId);
            AnalyticsUtil.logEvent("game_player_num", bundle);
        }

        BattleGameBean gameInfo = new BattleGameBean();
        gameInfo.setGameId(gameId);
        gameInfo.setGameName(gameName);

        showRankFragment(gameInfo);
    }

    public void showRankFragment(BattleGameBean gameInfo) {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A fragment already in the container, such as one restored after recreation, is put back
        // instead of being replaced with a new one.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_battle);
        if (baseFragment == null) {
            Log.i("RankActivity", "onRankFragment baseFragment == null");
            // commitAllowingStateLoss keeps the commit from throwing when the state has already
            // been saved.
            switchFragment(BattleRankFragment.newInstance(gameInfo)).commitAllowingStateLoss();
        } else {
            Log.i("RankActivity", "onRankFragment baseFragment != null");
            switchFragment(baseFragment).commitAllowingStateLoss();
        }
    }

    private FragmentTransaction switchFragment(BaseFragment fragment) {
        Logger2.debug("Battle", "switchFragment: " + fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's class name is used as its tag.
        transaction.replace(R.id.layout_battle, fragment, fragment.getClass().getName());
        return transaction;
    }

    public static void start(Context context, String id, String name) {
        Intent intent = new Intent(context, RankActivity.class);
        intent.putExtra("gameId", id);
        intent.putExtra("gameName", name);
        context.startActivity(intent);
    }

    public void setOrientation(int orientation) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        setRequestedOrientation(orientation);
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void onFragmentAction() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void showFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // When the current fragment's initPresenter returns true, the press counts as handled and
        // nothing else happens.
        if (currentFragment != null) {
            boolean isInContent = currentFragment.initPresenter();
            if (isInContent) {
                return;
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        final boolean isStateSaved = fm.isStateSaved();
        if (isStateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Ignore back presses after the state was saved on API 25 and lower
            return;
        }
        // Popping requires unsaved state; when there is nothing to pop, the press falls through to
        // the default back handling.
        if (!isStateSaved && fm.popBackStackImmediate()) {
            return;
        }

        super.onBackPressed();
    }
}

/*
 * Hosts one game session, driven by the launch URI: handleIntent reads the game id from the last
 * path segment and the game JSON, file URL and screen type from query parameters. It builds a
 * shared BattleGameBean from these and opens the first screen. The loading, match, running,
 * game-over and rank screens are all shown through switchFragment, which tracks the visible
 * fragment in currentFragment. Back presses go first to the fragment registered through
 * showFragment, and the volume keys are taken over while the running screen is shown. A
 * running-game flag in MemCache is set in onCreate and cleared in onDestroy.
 */
package com.tordelia.pupolar.app.game.battle;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.battle.FragmentSwitcher;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.MemCache;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.data.GameContract;

/**
 * 当前游戏页面
 *
 */

public class BattleActivity extends BaseActivity implements BattleView, FragmentSwitcher {

    /**
     * Filled with the parsed game info and file URL in handleIntent and exposed to other code
     * through getBattleSession.
     */
    private BattleParticipant battleSession;

    /**
     * Set only by showFragment; onBackPressed offers the back key to this fragment before the
     * FragmentManager.
     */
    private BaseFragment backHandlerFragment;
    /**
     * The last fragment passed to switchFragment, which hides it on the next switch; permission
     * results and volume-key handling also depend on it.
     */
    private BaseFragment currentFragment;
    private static final String TAG = "BattleActivity";

    /**
     * Built once in handleIntent and handed to every screen fragment's newInstance; it stays null
     * when the activity finishes for lack of URI data.
     */
    private BattleGameBean battleParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so it already exists if anything reached during the base
        // class setup calls getBattleSession.
        battleSession = new BattleParticipant();
        super.onCreate(savedInstanceState);
        Logger2.debug(TAG, "onCreate savedInstanceState is null: " + String.valueOf(savedInstanceState == null) + ", instance: " + Integer.toHexString(hashCode()));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil2.applyStatusBar(this, false);
        setContentView(R.layout.activity_battle);

        // Runs after setContentView so the R.id.layout_battle container exists when the first
        // fragment transaction is committed.
        handleIntent();
        EmojiManager.getInstance(BattleActivity.this).loadEmojis();

        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_PLAYED_GAME", true);
        // Asks the app's content provider to record that a game has been played, passing the flag
        // in the extras bundle.
        getContentResolver().call(GameContract.CONTENT_URI, "method_set_is_played_game", null, bundle);

        // Paired with the reset in onDestroy, so the flag is true only while this activity is
        // alive.
        MemCache.setGameRunning(this, true);

        // 统计用户的基础数据
        EventReporter.reportBaseDataAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil2.applyStatusBar(this);
    }

    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String gameId = uri.getLastPathSegment();
            String game = uri.getQueryParameter("game");
            String fileUrl = uri.getQueryParameter("fileUrl");
            String fragmentType = uri.getQueryParameter("fragmentType");
            // The whole GameInfo2 travels as a JSON string in the "game" query parameter.
            GameInfo2 gameInfo = new Gson().fromJson(game, GameInfo2.class);
            battleSession.assign(gameInfo, fileUrl);
            String gameName = gameInfo.getName();
            String gameInfoUrl = gameInfo.getIconUrl();
            String gameLayout = String.valueOf(gameInfo.getRunType());
            int rctStatus = gameInfo.getRctStatusOrigin();
            int rctStatusLocal = gameInfo.getRctStatusLocal();
            Logger2.debug(TAG, "rctStatus : " + rctStatus + "; " + rctStatusLocal);
            Logger2.debug(TAG, "intent, FileUrl" + fileUrl);

            if (!TextUtils.isEmpty(gameName)) {
                Bundle bundle = new Bundle();
                bundle.putString("game_name", gameName);
                bundle.putString("game_id", gameId);
                AnalyticsUtil.trackEvent("game_player_num", bundle);
            }
            // The orientation is compared as text, so a value of 2 gives portrait and any other
            // value, for example 1, gives landscape.
            int orientation = "2".equals(String.valueOf(gameInfo.getOrientation())) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setScreenOrientation(orientation);

            battleParams = new BattleGameBean();
            battleParams.setGameId(gameId);
            battleParams.setGamePath(fileUrl);
            battleParams.setGameName(gameName);
            battleParams.setRuntimeType(orientation);
            battleParams.setGameIcon(gameInfoUrl);
            battleParams.setGameTag(gameLayout);
            // A local status of zero or more wins over the original; for example, local -1 and
            // original 3 give rank 3, while local 0 and original 3 give rank 0.
            battleParams.setRank(rctStatusLocal >= 0 ? rctStatusLocal : rctStatus);
            // battleParams must be complete before this point, because each branch builds its
            // fragment from it; an unknown or missing fragmentType opens the loading screen.
            if ("match".equals(fragmentType)) {
                onFragmentAction();
            } else if ("running".equals(fragmentType)) {
                hideLoading();
            } else if ("over".equals(fragmentType)) {
                onBack();
            } else if ("rank".equals(fragmentType)) {
                showRankFragment();
            }
            else {
                showLoadingFragment();
            }
            // 断开当前的 BattleSession 链接
            try {
                BattleSession session = BattleManager.get(BattleSession.class);
                session.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveGameRecord(gameId);
        } else {
            finish();
        }
    }

    public BattleParticipant getBattleSession() {
        return battleSession;
    }


    /**
     * Both writes run on the disk I/O executor, off the main thread, and use the application
     * context, which outlives this activity.
     */
    private void saveGameRecord(final String gameId) {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameDao.updateLastPlayTime(BattleActivity.this.getApplicationContext(), gameId);
                MyGameDao.recordPlay(BattleActivity.this.getApplicationContext(), 0, gameId);
            }
        });
    }

    public void setScreenOrientation(int orientation) {
        // Skipped once the activity is finishing, so a screen switch during shutdown does not
        // request a new rotation.
        if (isFinishing()) return;
        setRequestedOrientation(orientation);
    }

    /**
     * Returns an uncommitted transaction; every caller commits it with commitAllowingStateLoss,
     * which does not throw when the activity state has already been saved, though the switch can
     * be lost if state is restored.
     */
    private FragmentTransaction switchFragment(BaseFragment fragment, String tag) {
        Logger2.debug("Battle", "switchFragment: " + tag);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.replace(R.id.layout_battle, fragment, tag);
        } else {
            ft.hide(currentFragment).show(fragment);
        }
        // Updated before the commit runs, so the next switch hides this fragment even if the
        // transaction is still pending.
        currentFragment = fragment;
        return ft;
    }

    public void showLoadingFragment() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseFragment fragment = GameLoadingFragment.newInstance(battleParams);
        switchFragment(fragment, "loading").commitAllowingStateLoss();
    }

    @Override
    public void onFragmentAction() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseFragment fragment = BattleMatchFragment.newInstance(battleParams);
        switchFragment(fragment, "match").commitAllowingStateLoss();
    }

    @Override
    public void onBack() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseFragment fragment = BattleGameOverFragment.newInstance(battleParams);
        switchFragment(fragment, "over").commitAllowingStateLoss();
    }

    @Override
    public void showError() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The ready flag is set on the shared bean before the match screen is built from it, which
        // is the only difference from onFragmentAction.
        battleParams.setReady(true);
        BaseFragment fragment = BattleMatchFragment.newInstance(battleParams);
        switchFragment(fragment, "match").commitAllowingStateLoss();
    }

    @Override
    public void hideLoading() {
        // runtimeType holds the orientation chosen in handleIntent, so only the running game may
        // be landscape; every other screen forces portrait.
        setScreenOrientation(battleParams.getRuntimeType());
        BaseFragment fragment = GameRunningFragment.newInstance(battleParams);
        switchFragment(fragment, "running").commitAllowingStateLoss();
    }

    public void showRankFragment() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BaseFragment fragment = BattleRankFragment.newInstance(battleParams);
        switchFragment(fragment, "rank").commitAllowingStateLoss();
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void showFragment(BaseFragment fragment) {
        // Only registers the back handler; it does not change which fragment is displayed.
        backHandlerFragment = fragment;
    }

    // 监听返回键
    @Override
    public void onBackPressed() {
        // 执行各个Fragment自己返回操作，返回true表明该Fragment处理了back操作
        if (backHandlerFragment == null || !backHandlerFragment.initPresenter()) {
            // popBackStackImmediate is called only when state is not saved; if it pops an entry
            // the activity stays, otherwise super closes it. With state saved, super runs directly
            // above API 25, and nothing happens at 25 or lower.
            FragmentManager fm = getSupportFragmentManager();
            boolean stateSaved = fm.isStateSaved();
            // 没有执行各个Fragment自己的返回操作，则由FragmentManager自己处理back
            if ((!stateSaved || Build.VERSION.SDK_INT > 25)
                    && (stateSaved || !fm.popBackStackImmediate())) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared after super.onDestroy, including when onConfigurationChanged finished the
        // activity.
        MemCache.setGameRunning(this, false);
        Logger2.debug(TAG, "onDestroy, instance: " + Integer.toHexString(hashCode()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (currentFragment != null) {
            // Results go only to the visible screen fragment.
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 配置变化时直接关闭页面
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.debug(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // onDestroy then clears the running flag, so no screen state carries over into the new
        // configuration.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream and show the system volume UI only while a
        // GameRunningFragment is current, consuming the event; all other keys and screens fall
        // through to super.
        if (currentFragment != null && currentFragment instanceof GameRunningFragment) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Hosts one running battle game inside BattleActivity: it picks an Egret or H5 engine from the
 * bean's numeric tag, loads the game URL the presenter supplies, and relays engine callbacks such
 * as messages, results, actions and emojis to the RunningPresenter, while applying presenter
 * updates like chat, emoji, mic and speaker state back to the engine. onViewCreated depends on
 * gameDao from bindHost, runtimeType from createPresenter and presenter5 from setPresenter.
 * Listeners registered in onViewCreated are removed in onDetach. A guard overlay covers loading
 * with a 5 s fallback, and onDestroy reports play time and whether the exit was normal or a
 * give-up.
 */
package com.tordelia.pupolar.app.game.battle;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.game.battle.egret.EgretRunningEnvImpl;
import com.tordelia.pupolar.app.game.battle.h5.H5BattleEnvImpl;
import com.tordelia.pupolar.app.game.battle.presenter.BattleContract;
import com.tordelia.pupolar.app.game.battle.presenter.GameRunningPresenter;
import com.tordelia.pupolar.app.game.gameweb.RankActivity;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.profile.PersonProfileDialog;
import com.tordelia.pupolar.app.recommend.GameQuitDialog;
import com.tordelia.pupolar.app.recommend.QuitListener;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.EventTracker;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.welfare.WelfareRewardTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRunningFragment extends BaseFragment implements View.OnClickListener, BattleContract.RunningView, BattleListener {
    private final String TAG = "GameRunningFragment";
    private RelativeLayout loadingGuard;
    private TextView loadingTip;
    private FrameLayout gameContainer;
    private BattleView engine;
    private ImageView forceQuitButton;
    private ImageView micButton;
    private FrameLayout actionView;
    private Context context;
    /**
     * The host activity cast to the battle package's BattleView interface; it is cleared in
     * onDetach, so finishRound does nothing after detach.
     */
    private com.tordelia.pupolar.app.battle.BattleView battleListener;
    /**
     * Session taken from BattleActivity, used here only to fetch the opponent game when the Egret
     * engine is chosen.
     */
    private BattleParticipant gameDao;
    private BattleGameBean battleGameBean;
    /**
     * Counts forceQuit calls; from the fourth call on, result 4 is posted without waiting for the
     * engine's script callback.
     */
    private int quitCount;
    /**
     * 1 when the local voice channel is on, else 0; it drives the mic icon and decides which way a
     * tap on the mic button toggles.
     */
    private int micState;
    /**
     * 1 when the opponent side reports ready, else 0; pushed to the engine against the host
     * player's account id.
     */
    private int speakerState;
    private long startTime;
    private BattleContract.RunningPresenter presenter5;
    private int runtimeType;
    /**
     * Reset in setGameId, so the load time logged in onEnd covers the game load rather than the
     * time since fragment construction.
     */
    private long loadStartTime = System.currentTimeMillis();
    private LottieAnimationView loadingAnimation;
    /**
     * Cleared when the player confirms a give-up, so onDestroy skips the normal game-end report.
     */
    private boolean normalExit = true;
    /**
     * Set in onDestroy so the delayed refresh scheduled in initView skips touching the views of a
     * torn-down fragment.
     */
    private boolean destroyed = false;
    /**
     * Becomes true 500 ms after initView; until then mic and speaker state are not sent to the
     * engine.
     */
    private boolean gameReady = false;
    /**
     * Set when the quit dialog is cancelled; it makes the next finishRound close the activity
     * instead of calling onBack, then resets.
     */
    private boolean halfwayReached = false;

    QuitListener recommendListener = new QuitListener() {
        // Confirming quits the match: the engine is asked to end, a give-up is logged, normalExit
        // is cleared and a halfway game-end is reported with milliseconds elapsed since
        // onViewCreated.
        @Override
        public void onConfirm() {
            forceQuit();
            reportGiveUp();
            normalExit = false;
            long duration = System.currentTimeMillis() - startTime;
            if (battleGameBean != null) {
                EventReporter.reportGameEnd("", battleGameBean.getGameName(), "Battle", "halfway", String.valueOf(duration), "platform");
            }
        }

        @Override
        public void onCancel() {
            halfwayReached = true;
        }
    };

    /**
     * Stores the bean under the same key that onCreateView and createPresenter read back.
     */
    public static GameRunningFragment newInstance(BattleGameBean battleGame) {

        Bundle args = new Bundle();
        args.putParcelable("battle_game_bean", battleGame);

        GameRunningFragment fragment = new GameRunningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            battleGameBean = (BattleGameBean) BundleUtils.getParcelable(bundle, "battle_game_bean");
        }

        // A missing bean is fatal because later callbacks such as onEnd and reportGiveUp read the
        // game name and id from it without checking.
        if (battleGameBean == null) {
            throw new RuntimeException("mBattleGameBean must not null");
        }
        // Inflated with no parent, so the layout's root attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_battle_game_run, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameContainer = view.findViewById(R.id.game_run);
        loadingGuard = view.findViewById(R.id.loading_guard);
        loadingTip = view.findViewById(R.id.loading_tip);
        forceQuitButton = view.findViewById(R.id.force_quit);
        micButton = view.findViewById(R.id.mike);
        actionView = view.findViewById(R.id.action_view);
        loadingAnimation = view.findViewById(R.id.lottie_animation);
        loadingAnimation.setAnimation("loading_motion.json");
        loadingAnimation.playAnimation();

        forceQuitButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        Logger2.info(TAG, "mRuntimeType == " + runtimeType);
        // KIND_THREE selects the Egret engine, which needs the opponent's GameInfo2 from the
        // session bound in bindHost; any other kind runs the H5 engine.
        if (runtimeType == GameInfo2.KIND_THREE) {
            long start = System.currentTimeMillis();
            GameInfo2 game = gameDao.getOpponent();
            Logger2.debug(TAG, "GameDao.getGame take times: " + (System.currentTimeMillis() - start));
            engine = new EgretRunningEnvImpl(getActivity(), game);
        } else {
            engine = new H5BattleEnvImpl(getActivity());
        }
        // The listener is attached before reload so callbacks raised while loading reach this
        // fragment.
        engine.setListener(this);
        engine.reload();

        // Listeners registered here are unregistered in onDetach; startTime marks the start of
        // play for the duration reports on quit and destroy.
        presenter5.registerListeners();
        startTime = System.currentTimeMillis();
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        bindHost(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only releases before M bind through this Activity variant; newer releases bind in
        // onAttach(Context), which avoids binding twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bindHost(activity);
        }
    }

    /**
     * Both checks throw, so the fragment only works inside a BattleActivity that also implements
     * the battle BattleView interface. destroyed is reset so a reattached fragment lets its
     * delayed refreshes run again.
     */
    protected void bindHost(Context context) {
        destroyed = false;
        this.context = context;
        if (context instanceof com.tordelia.pupolar.app.battle.BattleView) {
            battleListener = (com.tordelia.pupolar.app.battle.BattleView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof BattleActivity) {
            gameDao = ((BattleActivity) context).getBattleSession();
        } else {
            throw new RuntimeException(context.toString() + " the fragment must be only in BattleActivity");
        }
    }

    @Override
    protected BasePresenter2 createPresenter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            battleGameBean = (BattleGameBean) BundleUtils.getParcelable(bundle, "battle_game_bean");
        }
        if (battleGameBean != null) {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric tag;
            // onViewCreated later chooses the engine from this value.
            runtimeType = Integer.valueOf(battleGameBean.getGameTag());
        }
        return new GameRunningPresenter(getActivity(), this, battleGameBean);
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine follows the fragment lifecycle, so the game is paused while the screen is not
        // in the foreground.
        engine.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed is set before teardown so a pending initView refresh sees it and leaves the
        // views alone.
        destroyed = true;
        engine.stop();
        engine.destroy();
        gameContainer.removeAllViews();

        long duration = System.currentTimeMillis() - startTime;
        // Seconds for the page view and welfare tracker, e.g. 65432 ms gives 65; the play-time
        // event below keeps the raw milliseconds.
        long total = duration / 1000;
        EventReporter.reportPageView("game_start_battle_page", "" + total);

        if (battleGameBean != null) {
            WelfareRewardTracker.getInstance().trackActivity(battleGameBean.getGameId(), (int) (total));
            WelfareRewardTracker.getInstance().trackChallengeGame(getActivity(), battleGameBean.getGameId());
            Bundle bundle = new Bundle();
            bundle.putString("play_time", String.valueOf(duration));
            bundle.putString("game_id", battleGameBean.getGameId());
            bundle.putString("game_name", battleGameBean.getGameName());
            EventTracker.logEvent("game_play_time", bundle);
            // Only a normal exit reports here; a confirmed give-up has already reported 'halfway'
            // from the quit dialog.
            if (normalExit) {
                EventReporter.reportGameEnd("", battleGameBean.getGameName(), "Battle", "normal", String.valueOf(duration), "platform");
            }
        }
    }

    @Override
    public void onDetach() {
        battleListener = null;
        // Pairs with registerListeners in onViewCreated so the presenter stops calling a detached
        // fragment.
        presenter5.unregisterListeners();
        super.onDetach();
    }

    @Override
    public String initView() {
        // The finally block schedules the 500 ms readiness step even if getBattleInfo throws;
        // gameReady is set even after destroy, but the buttons are refreshed only while the
        // fragment is alive.
        try {
            return presenter5.getBattleInfo();
        } finally {
            AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameReady = true;
                    if (!destroyed) {
                        refreshMicButton();
                        refreshSpeakerButton();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onStart2() {
        presenter5.postReady();
    }

    @Override
    public void onMessage(String message) {
        Logger2.debug("Battle", "postMessage: " + message);
        presenter5.postMessage(message);
    }

    @Override
    public void onError(String resultJson) {
        Logger2.debug("Battle", "postResult: " + resultJson);
        int result;
        try {
            // optInt gives 0 when 'result' is absent, and malformed JSON also falls back to 0, so
            // the presenter receives a result in every case.
            result = new JSONObject(resultJson).optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
            result = 0;
        }
        presenter5.postResult(result);
    }

    @Override
    public void onScoreChanged(final int progress) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because the TextView must be changed there; e.g.
                // progress 45 shows the loading string followed by '   45%'.
                loadingTip.setText(context.getString(R.string.game_loading) + "   " + progress + "%");
            }
        });
    }

    @Override
    public void onEnd() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.cancelAnimation();
                hideLoadingGuard();
            }
        });
        // Load time runs from the loadStartTime reset in setGameId to this end-of-loading
        // callback.
        Bundle bundle = new Bundle();
        bundle.putString("load_time", String.valueOf(System.currentTimeMillis() - loadStartTime));
        bundle.putString("game_name", battleGameBean.getGameName());
        bundle.putString("game_id", battleGameBean.getGameId());
        EventTracker.logEvent("game_load_time", bundle);
    }

    @Override
    public void onStateChanged(final boolean portrait) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The activity can be gone by the time the posted task runs.
                if (getActivity() == null) {
                    return;
                }
                if (portrait) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    @Override
    public void onRoundChanged(int type) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Any round change hides the action view, whatever the type.
                actionView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDismiss() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Opens the rank screen for this game only while a context and bean are both
                // present.
                if (context != null && battleGameBean != null) {
                    RankActivity.start(context, battleGameBean.getGameId(), battleGameBean.getGameName());
                }
            }
        });
    }

    @Override
    public void onAction(String action) {
        presenter5.reportAction(action);
    }

    @Override
    public void setPlayerId(String userId) {
        Logger2.debug(TAG, "onOpenUserInfoCard userId: " + userId);
        try {
            // The argument is JSON, not a bare id: its 'uid' field is read, 0 if missing, and the
            // profile dialog then opens on the main thread.
            JSONObject jsonObject = new JSONObject(userId);
            final long uid = jsonObject.optLong("uid");
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PersonProfileDialog.showProfile(context, uid, null, 1, battleGameBean.getGameName());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotify(String data) {
        presenter5.sendGameData(data);
    }

    @Override
    public void onEvent(String eventName, Bundle data) {
        EventTracker.logEvent(eventName, data);
    }

    @Override
    public void onLog(String data) {
        presenter5.sendEmoji(data);
    }

    /**
     * presenter5 must be set before onViewCreated and the relay methods run, since none of them
     * check it for null.
     */
    @Override
    public void setPresenter(BattleContract.RunningPresenter presenter) {
        presenter5 = presenter;
    }

    @Override
    public void setGameId(String gameId) {
        Logger2.debug(TAG, "loadGame fileUrl" + gameId);
        // An empty id ends the battle while the activity is alive; otherwise the value is loaded
        // as the engine URL.
        if (TextUtils.isEmpty(gameId) && ActivityUtil.isAlive(getActivity())) {
            getActivity().finish();
            return;
        }
        loadStartTime = System.currentTimeMillis();
        engine.loadUrl(gameId);
        // The engine's view goes into the game container only after loadUrl has been called.
        gameContainer.addView(engine.getView());

        // 加载超时
        AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If onEnd has not already hidden the guard within 5 s, it is removed anyway so
                // the game view is not left covered.
                if (loadingGuard.getVisibility() == View.VISIBLE) {
                    Logger2.debug(TAG, "Force close the loading guard");
                    hideLoadingGuard();
                }
            }
        }, 5000);

        if (battleGameBean != null) {
            EventReporter.reportGameStart("", battleGameBean.getGameName(), "Battle", "platform");
        }
    }

    @Override
    public void closeBattle() {
        engine.clearCache();
    }

    @Override
    public void showChatMessage(String data) {
        engine.postMessage(data);
    }

    @Override
    public void showEmoji(String emojiUrl) {
        engine.setUrl(emojiUrl);
    }

    @Override
    public void showGameData(String emojiUrl) {
        engine.showToast2(emojiUrl);
    }

    public void forceQuit() {
        // The engine's script callback posts result 4, the value that marks a forced quit here and
        // in the dialog path.
        engine.evaluateScript(new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                Logger2.debug(TAG, "forceQuit Callback");
                presenter5.postResult(4);
            }
        });
        // Post-increment: calls 1 to 3 see 0, 1 and 2 and skip, while call 4 sees 3 and posts
        // result 4 directly, as do all later calls.
        if (quitCount++ >= 3) {
            presenter5.postResult(4);
        }
    }

    @Override
    public void finishRound() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // After onDetach the listener is null and nothing happens. A cancelled quit dialog
                // turns this round end into finishing the activity.
                if (battleListener != null) {
                    if (!halfwayReached) {
                        battleListener.onBack();
                    } else {
                        halfwayReached = false;
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void setSpeakerEnabled(boolean state) {
        if (!ActivityUtil.isAlive(getActivity())) {
            return;
        }
        // Only enabling is handled, and false is ignored. Enabling opens the mic through the
        // presenter when RECORD_AUDIO is already granted, else it shows a toast without requesting
        // the permission.
        if (!state) {
            return;
        }
        if (PermissionUtil.hasPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            presenter5.onReady(); // 去打开麦克风
        } else {
            ToastUtil.show(getActivity(), R.string.no_voice_permission, Toast.LENGTH_SHORT);
        }
    }

    private void requestVoicePermission() {
        if (!PermissionUtil.hasPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            Logger2.debug(TAG, "now requestPermission!");
            // Request code 100 is matched in onRequestPermissionsResult, which calls onReady once
            // the permission is granted.
            PermissionUtil.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        } else {
            presenter5.onReady(); // 去打开麦克风
        }
    }

    @Override
    public void setReadyState(boolean state) {
        micState = state ? 1 : 0;
        refreshMicButton();
    }

    @Override
    public void setOpponentReady(boolean state) {
        speakerState = state ? 1 : 0;
        refreshSpeakerButton();
    }

    @Override
    public void showStartError() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean initPresenter() {
        // Shows the quit dialog and always reports success.
        showRecommendDialog();
        return true;
    }

    private void showRecommendDialog() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GameQuitDialog dialog = new GameQuitDialog(getActivity());
                dialog.showWithListener(recommendListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.force_quit:
                showRecommendDialog();
                break;
            case R.id.mike:
                // Rapid repeat taps are dropped, and without a network the toggle is refused with
                // a toast.
                if (ActionThrottle.isDuplicate(v.getId())) {
                    Logger2.debug(TAG, "click too fast!");
                    return;
                }
                if (!NetworkUtil2.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), R.string.error_network_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
                // micState 1 means the channel is on, so a tap turns it off; otherwise permission
                // is checked or requested before opening.
                if (micState == 1) {
                    presenter5.onCancel();
                    reportRtcChat(false);
                } else {
                    requestVoicePermission();
                    reportRtcChat(true);
                }
                break;

        }
    }

    private void refreshMicButton() {
        // Nothing changes until the session is ready, including the icon and the button's
        // visibility.
        if (!BattleManager.get(BattleSession.class).isReady()) {
            return;
        }
        if (micButton.getVisibility() != View.VISIBLE) {
            micButton.setVisibility(View.VISIBLE);
        }
        int resId = micState == 1 ? R.drawable.ic_games_voice_on : R.drawable.ic_games_voice_off;
        micButton.setImageResource(resId);
        // The engine gets the mic state keyed by the guest's account id, and only after initView's
        // 500 ms delay has set gameReady.
        if (!TextUtils.isEmpty(getMicRoomId()) && gameReady) {
            engine.loadUrlWithTimeout(getMicRoomId(), micState);
        }
    }

    private void refreshSpeakerButton() {
        // Same as the mic push, but sends speakerState keyed by the host's account id.
        if (!TextUtils.isEmpty(getSpeakerRoomId()) && gameReady) {
            engine.loadUrlWithTimeout(getSpeakerRoomId(), speakerState);
        }
    }

    private void hideLoadingGuard() {
        loadingGuard.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // Empty, null or length-mismatched result arrays are ignored.
            if (permissions == null || grantResults == null || grantResults.length <= 0
                    || grantResults.length != permissions.length) {
                return;
            }
            for (int idx = 0; idx < permissions.length; idx++) {
                if (Manifest.permission.RECORD_AUDIO.equals(permissions[idx])) {
                    if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                        presenter5.onReady();
                    } else if (PermissionUtil.shouldShowRationale(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                        PermissionUtil.showPermissionTips(getContext(), getContext().getString(R.string.pls_open_voice_permission));
                    }
                }
            }
        }
    }

    private String getMicRoomId() {
        // Null when the bean has no guest player, which makes refreshMicButton skip the engine
        // push.
        BattlePlayer guestPlayer = battleGameBean.getGuestPlayer();
        if (guestPlayer == null) {
            return null;
        }
        return guestPlayer.accountId;
    }

    private String getSpeakerRoomId() {
        BattlePlayer hostPlayer = battleGameBean.getHostPlayer();
        if (hostPlayer == null) {
            return null;
        }
        return hostPlayer.accountId;
    }


    private void reportGiveUp() {
        Bundle bundle = new Bundle();
        bundle.putString("game_name", battleGameBean.getGameName());
        EventTracker.logEvent("battle_give_up", bundle);
    }

    private void reportRtcChat(boolean open) {
        Bundle bundle = new Bundle();
        bundle.putString("action_type", open ? "open" : "close");
        bundle.putString("game_name", battleGameBean.getGameName());
        EventTracker.logEvent("rtc_chat", bundle);
    }
}

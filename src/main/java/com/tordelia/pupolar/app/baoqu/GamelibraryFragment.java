/*
 * Runs the home game hall screen: a rotating banner whose games can be downloaded and opened, a
 * draggable "my games" button that opens a horizontal popup list, a coin and money header, a row
 * of welfare entry buttons, and a floating game-time progress view. onCreate, onCreateView and
 * onActivityCreated run in that order; the later steps use the presenter and views built by the
 * earlier ones, and the fragment registers itself with the profile model, the task model, two
 * broadcast receivers, a content observer and the static a_2 overloads. Play time is tracked by a
 * countdown that writes gameTimeSeconds each second while a two-minute animator fills the floating
 * bar; game callbacks upload that count unless timeRecordPaused is set. A Handler chains delayed
 * first-run popups through message codes 100, 101 and 102. onDestroy reports the dwell time and
 * undoes the registrations.
 */
package com.tordelia.pupolar.app.baoqu;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.d_2;
import com.cmcm.cmgame.e_2;
import com.cmcm.cmgame.f_2;
import com.cmcm.cmgame.g_2;
import com.cmcm.cmgame.h_2;
import com.qk.scratch.ScratchManager;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.baoqu.gamehall.GameHallPresenter;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.game.gamelist.LoginStateHelper;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.game.mygames.MyGamesActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.MyGameDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.util.DebugFlags;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.GuideHelper;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.LocationManagerUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.ShakeAnimator;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.DimensionUtils;
import com.tordelia.pupolar.app.view.LoadingView;
import com.tordelia.pupolar.app.view.RoundCornerView;
import com.tordelia.pupolar.app.view.SlideAlertDialog;
import com.tordelia.pupolar.app.welfare.Refreshable;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.TaskTimerManager;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareConfig;
import com.tordelia.pupolar.app.welfare.WelfareRewardTracker;
import com.tordelia.pupolar.app.welfare.WelfareStateListener;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.view.NewUserGoldActivity;
import com.tordelia.pupolar.app.welfare.view.OnLineTimeUncompleteAlertDialog;
import com.tordelia.pupolar.app.welfare.view.fallingview.CoinFallingView;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;
import com.tordelia.pupolar.data.GameContract;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements the short-named interfaces so that registerGameListeners can pass this
 * same object to each a_2 overload with a cast; the overriding methods named a and b further down
 * implement members of these interfaces.
 */
public class GamelibraryFragment extends Fragment implements View.OnClickListener, com.cmcm.cmgame.b_2,
        com.cmcm.cmgame.c_2, d_2, e_2, f_2,
        g_2, h_2, GameListCallback,
        LoginStateHelper.LoginStateListener, ProfileUtil.ContentChangedListener, WelfareCallbacks.WelfareDataCallback, TaskUtil.OnContentChangedListener {
    private static final String TAG = "GamelibraryFragment";
    /**
     * Package-private container that CoinFallingView draws into in showDiamondFall.
     */
    RelativeLayout rcLayout;
    private Banner banner;
    private GameHallPresenter presenter;
    private RecyclerView gameRecyclerView;
    private RelativeLayout emptyListLayout;
    private GameGridAdapter gameGridAdapter;
    private View myGameView;
    // cash layout
    private TextView diamondTotalText;
    private TextView moneyTotalText;
    private OnFragmentInteractionListener listener;
    private View cashTipView;
    private View redDotView;
    private View newRedDotView;
    private int tempCounter = 0;
    /**
     * Set by updateProgress once the floating bar reaches 100; the floating view click reads it to
     * choose between showing the time-left dialog and uploading game time.
     */
    private boolean progressFinished = false;
    /**
     * The countdown returned by startCountDown. resetGameTimer cancels it, and both places that
     * start a new one call resetGameTimer first, so only one timer writes gameTimeSeconds at a
     * time.
     */
    private CountDownTimer gameTimer;
    /**
     * Whole seconds since the current countdown started. It is rewritten on each tick, zeroed by
     * resetGameTimer, and it is the value uploaded and tracked when a game reports play time.
     */
    private long gameTimeSeconds;
    /**
     * Set when a click on the full bar has already uploaded time. The next play-time callback then
     * resets the timer instead of uploading again; a game start or onDestroy clears it.
     */
    private boolean timeRecordPaused = false;
    private DownloadReceiver downloadReceiver;
    /**
     * Banner entries keyed by page position. The download receiver and the page listener both
     * return early while this is null.
     */
    private HashMap<Integer, BannerBean> bannerBeans;
    /**
     * Wall-clock millis of the last accepted floating view click; clicks less than 1500 ms after
     * it are dropped.
     */
    private long lastClickTime = 0;
    /**
     * Kept in step with onHiddenChanged; playScaleAnimation only runs while this is true.
     */
    private boolean fragmentVisible = true;
    /**
     * Player handed over by onCoinAwarded and released in onDestroy.
     */
    private MediaPlayer coinPlayer;
    private ImageView diamondMoneyIcon;
    private LoadingView loadingView;
    private ProgressBar gameProgressBar;

    /**
     * Set when the my-games popup opens, so that onFailed can report how many seconds it stayed
     * open.
     */
    private long popupShowTime;

    private SlideAlertDialog myGamesPopup;

    /**
     * Set by the game-start callback so that the game-exit callback can store its rank under the
     * same game id.
     */
    private String currentGameId;
    private BannerObserver bannerObserver;
    /**
     * Position of the selected banner page; download events for any other page are ignored.
     */
    private int currentBannerPosition = 0;
    private GameView gameView;
    private ProfileUtil userModel;
    private TaskUtil welfareModel;
    private ImageView userPhoto;
    /**
     * Window coordinates of the diamond icon, filled once layout is done; the falling-coin effect
     * starts from this point.
     */
    int[] iconLocation = new int[2];
    /**
     * Taken in onActivityCreated; onDestroy turns the difference into the seconds reported for the
     * home page.
     */
    private long startTime;
    private ValueAnimator progressAnimator;
    private CoinTimeReceiver coinReceiver;
    private WelfareConfig newUserManager;
    private Animation shakeAnimation;
    /**
     * Raised when the scratch entry is opened; onResume then reloads the coin balance once and
     * lowers it again.
     */
    private boolean needsRefresh = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userModel = ProfileUtil.getInstance(getContext());
        welfareModel = TaskUtil.getInstance(getContext());
        userModel.addListener(this);
        welfareModel.addOnContentChangedListener(this);
        welfareModel.addOnContentChangedListener(this);

        // The same timestamp drives the daily reset check, the sign-in check in showWelfareDialog
        // and the dwell time reported in onDestroy.
        startTime = System.currentTimeMillis();
        TaskTimerManager.getInstance().checkDailyReset(startTime, getActivity());
        loadUserAvatar();
        refreshWelfareData();
        registerGameListeners();
        registerDownloadReceiver();
        GamesRepository.getInstance(getContext()).loadRemoteBannerGroup();
        // With a null handler, onChange runs on the thread that delivers the notification, not on
        // the main thread.
        bannerObserver = new BannerObserver(null);
        // Both registrations use the same observer object, so one unregisterContentObserver call
        // in onDestroy removes it from both URIs.
        bannerObserver.registerBannerObserver(getContext());
        bannerObserver.registerMyGamesObserver(getContext());

        // Passing this as callback routes the task presenter's coin and sign results to
        // onCoinChanged, onCoinAwarded and onSignResult.
        welfareTaskManager = new TaskBasicPresenter(getContext(), this);
        welfareTaskManager.loadTaskList(false);
        welfareTaskManager.loadCoinBalance(false);
        setupWelfareCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is raised only by the scratch button, so coming back from the scratch screen
        // reloads the balance while other resumes skip it.
        if (needsRefresh) {
            needsRefresh = false;
            welfareTaskManager.loadCoinBalance(false);
        }
    }

    private void setupWelfareCallback() {
        // Only the tertiary toggle acts. New users, or a requested pop, get message 101 (new-user
        // gold screen); everyone else gets 102 (history check). Both are sent after a 1 s delay.
        welfareTaskManager.checkNewbieTask(new WelfareStateListener() {
            @Override
            public void onTertiaryToggled(boolean isPopShow) {
                if (DebugFlags.isNewUser() || isPopShow) {
                    handler.sendEmptyMessageDelayed(101, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(102, 1000);
                }
            }

            @Override
            public void onSecondaryToggled(boolean show) {

            }

            @Override
            public void onPrimaryToggled(boolean show) {
            }
        });
    }

    private void showWelfareDialog() {
        // A true result schedules message 100 a second later, which opens the first pending task;
        // a false result is only logged.
        TaskTimerManager.getInstance().checkAndShowSignIn(startTime, getActivity(), presenter, listener, new SignDialogCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    Log.e(TAG, "show sign or novel dialog");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 10000 is the request code that case 101 uses to start NewUserGoldActivity, so closing
        // that screen continues the chain with message 102 after a second. Any other result is
        // ignored.
        if (requestCode == 10000) {
            handler.sendEmptyMessageDelayed(102, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Messages are sent with a delay, and the fragment may have been detached in the
                // meantime; without an activity every case is skipped.
                if (null == getActivity()) {
                    return;
                }
                switch (msg.what) {
                    case 100:
                        // Looks up the first pending task and runs the same click handling as the
                        // task list, using a throwaway presenter that has no callback.
                        TaskBean bean = TaskDao.getFirstPendingTask(getActivity());
                        if (bean != null) {
                            TaskBasicPresenter basicPresenter = new TaskBasicPresenter(getActivity(), null);
                            basicPresenter.handleTaskClick(getActivity(), bean, basicPresenter);
                        }
                        break;
                    case 101:
                        Intent intent = new Intent(getActivity(), NewUserGoldActivity.class);
                        startActivityForResult(intent, 10000);
                        // Task "69" gets status 2 as soon as the gold screen is launched, before
                        // any result comes back.
                        TaskDao.updateTaskStatus(getActivity(), String.valueOf(69), 2);
                        break;
                    case 102:
                        try {
                            // Three outcomes: no play history and a newbie leads to the sign-in
                            // dialog; no history and not a newbie shows the guide with empty
                            // listeners; any history leads to the sign-in dialog.
                            List<GameInfo2> list = GameDao.getGamesSortByLastPlayTime();
                            if (list == null || list.size() == 0) {
                                if (TaskTimerManager.getInstance().isNewbie()) {
                                    showWelfareDialog();
                                } else {
                                    GuideHelper.getInstance().showGuide(getActivity(), new GuideHelper.GuideListener() {
                                        @Override
                                        public void onShown() {
                                        }

                                        @Override
                                        public void onFinished() {
                                        }
                                    });
                                }
                            } else {
                                showWelfareDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Returns the time tracking to its idle state but does not restart it; callers that want it
     * running call startCountDown and startProgressAnimation afterwards.
     */
    private void resetGameTimer() {
        gameTimeSeconds = 0;
        progressFinished = false;
        if (null != gameTimer) {
            gameTimer.cancel();
        }

        if (null != progressAnimator) {
            progressAnimator.cancel();
        }

        if (null != gameProgressBar) {
            gameProgressBar.setProgress(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.games.time.coin.receiver");
        coinReceiver = new CoinTimeReceiver();
        // On API 33 and above the receiver is registered as not exported, so only broadcasts sent
        // from inside this app reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(coinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(coinReceiver, filter);
        }
        // The scratch manager asks for location and account data through these callbacks each time
        // it needs them, rather than taking copies at init time.
        ScratchManager.get().init(getContext().getApplicationContext(), new ScratchManager.Callback() {
            @Override
            public float onGetLongitude() {
                return LocationManagerUtil.getInstance().getSavedLongitude();
            }

            @Override
            public float onGetLatitude() {
                return LocationManagerUtil.getInstance().getSavedLatitude();
            }

            @Override
            public String onGetUserAccountId() {
                // Concatenating with an empty string turns the account id into a String, whatever
                // type the DAO returns.
                return "" + LoginInfoDao.getAccountId(AppContext.appContext);
            }

            @Override
            public String onGetPlatformToken() {
                return LoginInfoDao.getGToken(AppContext.appContext);
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_lib_layout, container, false);
        gameView = (GameView) (view.findViewById(R.id.gameView));

        presenter = new GameHallPresenter(getContext(), this);
        initViews(view);
        newUserManager = new WelfareConfig();
        initWelfareViews(view);
        // The icon has no position until layout, so the lookup is posted to run after the view is
        // measured.
        cacheIconLocation(getActivity());
        initMyGamesPopup();

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setLodingTextColor(getContext().getColor(R.color.battle_loading_text));

        // The loading view stays visible until this delayed runnable has called gameView.a with
        // the activity, 100 ms after the decor view posts it.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                gameView.a(activity);
                loadingView.stopAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }, 100);

        // Listener registration comes before onRefresh, so the first refresh already has its
        // listeners in place.
        presenter.registerListeners();
        presenter.onRefresh();
        return view;
    }

    /**
     * The post defers getLocationInWindow until diamondMoneyIcon is laid out; read earlier,
     * iconLocation would still hold zeros. The context argument is not read.
     */
    private void cacheIconLocation(Context context) {
        diamondMoneyIcon.post(new Runnable() {
            @Override
            public void run() {
                diamondMoneyIcon.getLocationInWindow(iconLocation);
            }
        });
    }

    private void loadUserAvatar() {
        UserAvatarTask task = new UserAvatarTask();
        task.execute();
    }

    /**
     * Called from onActivityCreated and again from onFinished, so the task query, my-games list,
     * coin balance and batch status are reloaded on both paths.
     */
    private void refreshWelfareData() {
        TaskTimerManager.getInstance().queryTasks(getContext());
        presenter.start();
        presenter.refreshMyGames();
        presenter.queryCoin();
        presenter.updateBatchStatus();
    }

    @Override
    public void onDestroy() {
        if (null != coinPlayer) {
            coinPlayer.release();
            coinPlayer = null;
        }

        // Whole seconds on screen, truncated. For example, 125,400 ms since startTime gives 125.
        long recordSeconds = (System.currentTimeMillis() - startTime) / 1000;
        EventReporter.reportPageView("home_page", "" + recordSeconds);
        TaskTimerManager.getInstance().stopAndSaveTime(recordSeconds);
        Log.e(TAG, "task time record current time:" + recordSeconds);

        if (null != downloadReceiver) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }

        if (null != coinReceiver && null != getActivity()) {
            getActivity().unregisterReceiver(coinReceiver);
        }

        if (null != userModel) {
            userModel.removeListener(GamelibraryFragment.this);
        }
        if (null != welfareModel) {
            welfareModel.removeOnContentChangedListener(GamelibraryFragment.this);
        }

        unregisterGameListeners();
        presenter.destroy();
        bannerObserver.unregisterObserver();
        timeRecordPaused = false;
        resetGameTimer();
        // Passes null to the same a_2 overload that received sdkGameFloating in initGameTimeFloat.
        com.cmcm.cmgame.a_2.a((com.cmcm.cmgame.view.a_2) null);
        super.onDestroy();
    }

    // initMyGamesPopup
    private void initMyGamesPopup() {
        // The popup layout is inflated with no parent because SlideAlertDialog hosts it rather
        // than this fragment's view tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mygame_pop, null);
        gameRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_app_list);
        emptyListLayout = (RelativeLayout) view.findViewById(R.id.empty_list_layout);
        TextView txtNodata = view.findViewById(R.id.txt_loading);
        txtNodata.setText(getString(R.string.no_data_tips));

        view.findViewById(R.id.all_mygame_layout).setOnClickListener(this);

        gameGridAdapter = new GameGridAdapter(getContext(), presenter);
        gameRecyclerView.setAdapter(gameGridAdapter);
        // A span count of 1 in horizontal orientation gives a single row that scrolls sideways.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        gameRecyclerView.setLayoutManager(gridLayoutManager);
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setNestedScrollingEnabled(false);
        // With no item animator, the notifyItemRangeChanged call in onGamesLoaded redraws the
        // items without change animations.
        gameRecyclerView.setItemAnimator(null);

        myGamesPopup = new SlideAlertDialog(getContext(), view);
        myGamesPopup.setIcon(0);
        myGamesPopup.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Only acts on "download.action", and only for the game shown on the currently selected banner
     * page while the download manager still marks it as downloading. Other actions in the filter
     * pass through with no effect.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("download.action".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // The position is read once, so the banner lookup and the later position checks
                // all use the same page.
                int position = currentBannerPosition;

                if (null == bannerBeans) {
                    return;
                }

                BannerBean bannerBean = bannerBeans.get(position);
                String gameId = bundle.getString("gameId");
                String fileUrl = bundle.getString("info");
                int progress = bundle.getInt("percent");
                int state = bundle.getInt("state");

                // An event with no game id, or a page with no banner entry or source id, is
                // dropped before any comparison.
                if (TextUtils.isEmpty(gameId) || bannerBean == null || TextUtils.isEmpty(bannerBean.mSourceId)) {
                    return;
                }

                final String sourceId = bannerBean.mSourceId;
                // Downloads of other games also broadcast here; only the game on the selected page
                // changes the UI.
                if (!sourceId.equals(gameId)) {
                    return;
                }

                if (!DownloadStateManager.getInstance().isDownloading(sourceId)) {
                    return;
                }

                // State 3 moves the progress bar, state 1 finishes the download and state 2
                // reports a failure; any other state does nothing.
                if (state == 3) {
                    updateBannerProgress(progress, position);
                } else if (state == 1) {
                    onDownloadComplete(fileUrl, position, bannerBean);
                } else if (state == 2) {
                    onDownloadFailed(position, bannerBean.mSourceId);
                }
            }
        }
    }

    /**
     * Shows and fills the banner's bar only if the event's page is still selected; otherwise it
     * hides the bar.
     */
    private void updateBannerProgress(final int progress, int position) {
        if (position == currentBannerPosition) {
            banner.getProgressBar().setVisibility(View.VISIBLE);
            banner.getProgressBar().setProgress(progress);
        } else {
            banner.getProgressBar().setVisibility(View.GONE);
        }
    }

    private void onDownloadComplete(String filePath, int position, BannerBean bannerBean) {
        Logger2.debug("GameCard", "onDownloadComplete..." + filePath);
        if (position == currentBannerPosition) {
            bannerBean.mFileUrl = filePath;
            banner.getProgressBar().setVisibility(View.GONE);
            DownloadStateManager.getInstance().clearDownloading(bannerBean.mSourceId);
            if (3 == DownloadEventBroadcaster.getInstance(getContext()).getConcurrency()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(bannerBean.mDeepLink).buildUpon().appendQueryParameter("fileUrl", filePath).build());
                getContext().startActivity(intent);
                EventReporter.reportHomeCardClick(String.valueOf(2), "4");
            }
        }
    }

    /**
     * Clears the downloading mark so the same game can be started again, and shows a short error
     * toast; nothing happens if the page has changed.
     */
    private void onDownloadFailed(int position, String sourceId) {
        if (position == currentBannerPosition) {
            banner.getProgressBar().setVisibility(View.GONE);
            DownloadStateManager.getInstance().clearDownloading(sourceId);
            ToastUtil.show(getContext(), getContext().getString(R.string.download_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onTagsLoaded(final ArrayList<String> images, final ArrayList<String> titles, final ArrayList<String> urls) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (images != null && images.size() > 0) {
                        banner.c(images);
                        banner.b(titles);
                        banner.a(urls);
                        banner.a();
                        banner.setVisibility(View.VISIBLE);
                    } else {
                        banner.setVisibility(View.GONE);
                        Log.i(TAG, "updateBanners the images list size is 0");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateBanners the images error is " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onGamesLoaded(final List<MyGameResponse> games) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (games != null && games.size() > 0) {
                        gameGridAdapter.setItems(games);
                        // Only positions 0 to size-1 are marked as changed; this call does not
                        // announce added or removed items.
                        gameGridAdapter.notifyItemRangeChanged(0, games.size());
                        emptyListLayout.setVisibility(View.GONE);
                        gameRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyListLayout.setVisibility(View.VISIBLE);
                        gameRecyclerView.setVisibility(View.GONE);
                        Log.i(TAG, "updateMyGames the game list size is 0");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateMyGames the error is " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onFailed() {
        if (null != myGamesPopup && myGamesPopup.isShowing()) {
            myGamesPopup.dismiss();
            EventReporter.reportPageView("recently_game", "" + (System.currentTimeMillis() - popupShowTime) / 1000);
        }
    }

    @Override
    public void onFinished() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_game_lib_layout, null);
            GameView gameView = (GameView) (view.findViewById(R.id.gameView));
            gameView.a(activity);
        }
        refreshWelfareData();
    }

    /**
     * The banner setters are called in this fixed sequence before the banner is hidden;
     * onTagsLoaded makes it visible once images arrive.
     */
    private void initViews(View view) {
        rcLayout = ((RelativeLayout) view.findViewById(R.id.rc_layout));
        View welfareCashLayout = view.findViewById(R.id.sdk_welfare_diamond_layout);
        diamondTotalText = (TextView) welfareCashLayout.findViewById(R.id.sdk_welfare_diamond_total_num);
        moneyTotalText = (TextView) welfareCashLayout.findViewById(R.id.sdk_welfare_money_total);
        diamondMoneyIcon = (ImageView) welfareCashLayout.findViewById(R.id.sdk_welfare_diamond_money);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        welfareCashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WelfareWithdrawalActivity.class));
            }
        });
        banner = (Banner) view.findViewById(R.id.banner);
        banner.d(0);
        banner.a(new GlideBannerLoader());
        banner.d(1);
        banner.b(7);
        banner.setVisibility(View.GONE);
        banner.a(4000);
        // A banner click passes the page position to the presenter, which resolves the entry.
        banner.a(new com.youth.banner.a.b_2() {
            @Override
            public void a(int position) {
                presenter.onBannerItemClick(position);
            }
        });

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                presenter.reportBannerExposure(position);
                currentBannerPosition = position;
                if (null == bannerBeans) {
                    return;
                }

                BannerBean bannerBean = bannerBeans.get(position);
                if (bannerBean == null) {
                    return;
                }
                // The bar is hidden for games already on the device. For the rest it shows only
                // when the presenter's banner map has an entry for this position.
                if (GameLauncher.isDownloaded(getContext(), bannerBean.mSourceId)) {
                    banner.getProgressBar().setVisibility(View.GONE);
                } else {
                    if (presenter.getBannerMap().containsKey(position)) {
                        banner.getProgressBar().setVisibility(View.VISIBLE);
                    } else {
                        banner.getProgressBar().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initGameTimeFloat();
    }

    /**
     * Builds the floating game-time view. Its click handler decides between the time-left dialog
     * and a time upload; its second listener starts the timer and the two-minute progress fill.
     */
    private void initGameTimeFloat() {
        final View floatView = LayoutInflater.from(getActivity()).inflate(R.layout.sdk_game_time_float, null);
        com.cmcm.cmgame.view.a_2 sdkGameFloating = new com.cmcm.cmgame.view.a_2(floatView, new com.cmcm.cmgame.view.a_2.a_3() {
            @Override
            public void a(View view) {
                // Without a network nothing can be uploaded, so the click is ignored.
                if (getActivity() == null || !NetworkUtil2.isNetworkAvailable(getActivity())) {
                    return;
                }

                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    //click too fast
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // The list must hold at least two values. When element 1 is at least element 0,
                // the dialog opens for task 70 with timeType 30 and a gap of 0, and the game-time
                // flow is skipped.
                List<Integer> resultList = TaskDao.getTaskLimitAndProgress(getActivity(), String.valueOf(70));
                if (resultList.get(1) >= resultList.get(0)) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getActivity(), OnLineTimeUncompleteAlertDialog.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("timeFrom", "timeFromAppTime");
                                intent.putExtra("timeGap", 0);
                                intent.putExtra("taskId", 70);
                                intent.putExtra("timeType", 30);
                                getActivity().startActivity(intent);
                            }
                        });
                        return;
                    }
                }
                // While the bar is not full, the dialog is told the seconds left in the current
                // 120-second cycle.
                if (!progressFinished) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 250 seconds played gives 250 % 120 = 10, so the timeGap
                            // extra becomes 110.
                            long eclipseTime = gameTimeSeconds % 120;
                            Log.e(TAG, "game time click eclipse : " + eclipseTime);
                            Intent intent = new Intent(getActivity(), OnLineTimeUncompleteAlertDialog.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("timeFrom", "timeFromGameTime");
                            intent.putExtra("timeGap", 120 - eclipseTime);
                            intent.putExtra("timeType", 5);
                            intent.putExtra("taskId", 70);
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    // A full bar uploads right away with -1 as the time, and the pause flag makes
                    // the next play-time callback reset instead of uploading again.
                    timeRecordPaused = true;
                    welfareTaskManager.uploadGameTime(getActivity(), true, -1);
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = 0;
        // The floating view sits at the end edge, 122 dp below the top, converted to pixels for
        // the current display.
        layoutParams.topMargin = DimensionUtils.toPx(getActivity(), 122);
        sdkGameFloating.a(layoutParams);
        sdkGameFloating.b(true);
        sdkGameFloating.a(true);
        sdkGameFloating.a(new com.cmcm.cmgame.view.a_2.b_2() {
            @Override
            public void a() {
                // Looks up the progress bar each time this runs, then resets and, when online,
                // starts a fresh countdown and two-minute fill.
                gameProgressBar = (ProgressBar) floatView.findViewById(R.id.sdk_game_progress_bar);
                resetGameTimer();
                if (progressAnimator != null && progressAnimator.isRunning()) {

                } else {
                    if (getActivity() == null || !NetworkUtil2.isNetworkAvailable(getActivity())) {
                        return;
                    }
                    gameTimer = startCountDown();
                    startProgressAnimation();
                }
            }

            @Override
            public void a(MotionEvent event) {

            }

            @Override
            public void b(MotionEvent event) {

            }
        });

        com.cmcm.cmgame.a_2.a(sdkGameFloating);
    }

    private void startProgressAnimation() {
        // Linear from 0 to 100 over 120,000 ms, so the bar gains one percent every 1.2 seconds.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                updateProgress(value);
            }
        });
        progressAnimator.setDuration(2000 * 60);
        progressAnimator.start();
    }

    /**
     * Only moves the bar forward, and stops once it holds 100. A value below the current progress
     * is ignored, and progressFinished becomes true exactly when 100 is written.
     */
    private void updateProgress(int progress) {
        if (null == gameProgressBar) {
            return;
        }

        if (progress >= gameProgressBar.getProgress() && gameProgressBar.getProgress() < 100) {
            gameProgressBar.setProgress(progress);
            if (progress >= 100) {
                progressFinished = true;
            } else {
                progressFinished = false;
            }
        }
    }

    private CountDownTimer startCountDown() {
        // The total of 60,000,000 ms (about 16.7 hours) acts as an open-ended counter. The timer
        // ticks once a second, and its onFinish does nothing.
        CountDownTimer gameCountDown = new CountDownTimer(2000 * 60 * 500L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds from the remaining time. For example, 59,995,000 ms left gives
                // (60,000,000 - 59,995,000) / 1000 = 5.
                gameTimeSeconds = (2000 * 60 * 500L - millisUntilFinished) / 1000;
            }

            @Override
            public void onFinish() {

            }
        };
        gameCountDown.start();
        return gameCountDown;
    }

    private void initWelfareViews(View view) {
        userPhoto = view.findViewById(R.id.home_user_photo);

        View cashView = view.findViewById(R.id.welfare_cash_view_layout);
        cashView.setOnClickListener(this);

        View giftView = view.findViewById(R.id.welfare_gift_view_layout);
        giftView.setOnClickListener(this);

        View signView = view.findViewById(R.id.welfare_sign_view_layout);
        signView.setOnClickListener(this);

        view.findViewById(R.id.welfare_gift_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_newgame_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_gua_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_sign_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_withdraw_view_layout_new).setOnClickListener(this);

        cashTipView = view.findViewById(R.id.welfare_cash_view_tip);
        redDotView = view.findViewById(R.id.welfare_red_dot_view);
        newRedDotView = view.findViewById(R.id.welfare_new_red_dot_view);
        // The red dot on the new-function row follows a flag stored by WelfareConfig; the scratch
        // click clears both the flag and the dot.
        if (newUserManager.isShowRedDot(getActivity())) {
            newRedDotView.setVisibility(View.VISIBLE);
        } else {
            newRedDotView.setVisibility(View.GONE);
        }

        myGameView = view.findViewById(R.id.my_game);
        myGameView.setVisibility(View.GONE);
        myGameView.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        // Every move drags the button through the presenter. Returning true on ACTION_UP consumes
        // the event, so a drag does not also fire the click.
        myGameView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The count starts at -1 on each press, so it reaches 9, and beats the
                        // limit of 8, only after ten move events; any shorter gesture still counts
                        // as a click.
                        touchMoved = false;
                        touchMoveCount = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        presenter.moveFloatingView(getActivity(), view, event);
                        touchMoved = true;
                        touchMoveCount++;
                        break;
                    case MotionEvent.ACTION_UP:
                        presenter.moveFloatingView(getActivity(), view, event);
                        break;
                    default:
                        touchMoveCount = -1;
                        touchMoved = false;
                        break;
                }
                // The gesture is consumed only on the final up event, and only after more than
                // eight moves.
                return event.getAction() == MotionEvent.ACTION_UP
                        && touchMoved && touchMoveCount > 8;
            }
        });
    }

    /**
     * Each cast picks a different a_2 overload, so the same fragment is passed once for each of
     * the seven interfaces.
     */
    private void registerGameListeners() {
        com.cmcm.cmgame.a_2.a((com.cmcm.cmgame.b_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((g_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((d_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((com.cmcm.cmgame.c_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((e_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((h_2) GamelibraryFragment.this);
        com.cmcm.cmgame.a_2.a((f_2) GamelibraryFragment.this);

    }

    /**
     * Called from onDestroy; it pairs with registerGameListeners and also passes null to the view
     * overload.
     */
    private void unregisterGameListeners() {
        com.cmcm.cmgame.a_2.c();
        com.cmcm.cmgame.a_2.a((com.cmcm.cmgame.view.a_2) (null));
        com.cmcm.cmgame.a_2.d();
        com.cmcm.cmgame.a_2.f();
        com.cmcm.cmgame.a_2.g();
        com.cmcm.cmgame.a_2.o();
        com.cmcm.cmgame.a_2.e();
        com.cmcm.cmgame.a_2.h();
    }

    @Override
    public void a(final String gameName, final String gameId) {
        Log.d(TAG, gameId + "----" + gameName);

        timeRecordPaused = false;
        if (null != gameProgressBar) {
            gameProgressBar.setProgress(0);
        }
        currentGameId = gameId;
        MyGameDao.recordPlay(getContext(), 1, gameId);
        // The report runs off the calling thread, and any exception it throws is dropped so it
        // cannot stop the game start.
        Thread clickReportThread = new Thread() {
            @Override
            public void run() {
                try {
                    EventReporter.reportGameBaoquClick(gameName, gameId);
                } catch (Exception e) {

                }
            }
        };
        clickReportThread.start();
    }

    @Override
    public void a(String gameId, int time) {
        if (!timeRecordPaused) {
            if (getActivity() == null || !NetworkUtil2.isNetworkAvailable(getActivity())) {
                //do nothing;
            } else {
                welfareTaskManager.uploadGameTime(getActivity(), false, gameTimeSeconds);
            }
        } else {
            resetGameTimer();
        }
        Log.d(TAG, "play game ：" + gameId + "playTimeInSeconds : " + time + " ;my record :" + gameTimeSeconds);
        WelfareRewardTracker.getInstance().trackActivity(gameId, gameTimeSeconds);
    }

    @Override
    public void a(String gameId, int adType, int adAction, String t) {
        Log.d(TAG, "onGameAdAction gameId: " + gameId + " adType: " + adType + " adAction: " + adAction);
    }

    @Override
    public void a(String loginInfo) {
        // the login info carries account data, so it is not written to the log
        Log.d(TAG, "onGameAccount");
    }

    @Override
    public void b(String gameResult) {

        Log.d(TAG, "gameExitInfoCallback: " + gameResult);
        try {
            JSONObject jsonObject = new JSONObject(gameResult);
            int rankValue = 1;
            String rankResult = jsonObject.optString("level");
            if (TextUtils.isEmpty(rankResult)) {
                rankValue = 2;
                rankResult = jsonObject.optString("score");
            }
            // The rank goes under the id saved by the last game-start callback.
            MyGameDao.updateRank(getContext(), 1, currentGameId, rankValue, rankResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(int i) {
        Log.d(TAG, "gameStateCallback: " + i);
    }

    @Override
    public void a() {
        Log.d(TAG, "onGameListReady");
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onContentChanged() {
        loadUserAvatar();
    }

    @Override
    public void onCoinChanged(final boolean isShowCoinAnim, final CoinBean balance) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int diamond = 0;
                    if (null == balance || 0 == balance.getExRate()) {
                        diamondTotalText.setText("0");
                        moneyTotalText.setText(AppContext.getApplication().getResources().getString(R.string.welfare_diamond_money_str, "0"));
                        return;
                    }
                    balance.getTodayCoin();
                    diamond = balance.getTotalRemainCoin();
                    // When the count animation ends, its callback starts the falling-coin effect.
                    Utilities2.animateCount(isShowCoinAnim, diamond, diamondTotalText, new Refreshable() {
                        @Override
                        public void onRefresh() {
                            showDiamondFall();
                        }
                    });
                    moneyTotalText.setText(AppContext.getApplication().getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(diamond, balance.getExRate())));

                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onCoinAwarded(final int type, final CoinBean balance, MediaPlayer player) {
        coinPlayer = player;
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities2.animateRemainCoin(type, balance, diamondTotalText, false, new Refreshable() {
                    @Override
                    public void onRefresh() {
                        showDiamondFall();
                    }
                });

                // The diamond animation runs first; the money text is skipped when the balance is
                // null.
                if (null == moneyTotalText || null == balance) {
                    return;
                }
                moneyTotalText.setText(getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(balance.getTotalRemainCoin(), balance.getExRate())));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentAction();
    }

    private void registerDownloadReceiver() {
        // The null check keeps a second call from registering the receiver twice. It is registered
        // with LocalBroadcastManager, so only broadcasts sent through that manager reach it.
        if (null == downloadReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("download.action");
            intentFilter.addAction("BROADCAST_GAME_CARD_CLICK_ACTION");
            downloadReceiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_game:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ((GameMainActivity) getActivity()).showLoginDialog();
                    return;
                }
                presenter.onRefresh();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // The popup slides in from the side the button is on. On a 1080-pixel-wide
                // display, a left edge at 500 is at most 540, so it comes from the left.
                if (v.getLeft() <= width / 2) {
                    myGamesPopup.setFromLeft(true);
                } else {
                    myGamesPopup.setFromLeft(false);
                }
                popupShowTime = System.currentTimeMillis();
                myGamesPopup.show();

                break;
            case R.id.welfare_cash_view_layout:
                TaskTimerManager.getInstance().onAppClick(getActivity());
                break;

            case R.id.welfare_gift_view_layout:
                presenter.notifyFragmentListener(listener);
                break;

            case R.id.welfare_gift_view_layout_new:
                Bundle giftBundle = new Bundle();
                giftBundle.putString("from", "mainPage");
                giftBundle.putString("type", "welfare");
                reportFunctionEnter("new_function_enter", giftBundle);
                presenter.notifyFragmentListener(listener);
                break;

            case R.id.welfare_gua_view_layout_new:
                // Marks the balance for a reload in onResume after the scratch screen closes, and
                // clears the red dot both in storage and on screen.
                needsRefresh = true;
                newUserManager.setShowRedDot(getActivity(), false);
                newRedDotView.setVisibility(View.GONE);
                Bundle guaBundle = new Bundle();
                guaBundle.putString("from", "mainPage");
                guaBundle.putString("type", "scratch");
                reportFunctionEnter("new_function_enter", guaBundle);

                ScratchManager.get().showScratch(getActivity(), "mainPage");
                break;

            case R.id.welfare_newgame_view_layout_new:
                Bundle newgameBundle = new Bundle();
                newgameBundle.putString("from", "mainPage");
                newgameBundle.putString("type", "newgame");
                reportFunctionEnter("new_function_enter", newgameBundle);

                com.cmcm.cmgame.a_2.a(getActivity());
                break;

            case R.id.welfare_sign_view_layout:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;

            case R.id.welfare_sign_view_layout_new:
                Bundle signBundle = new Bundle();
                signBundle.putString("from", "mainPage");
                signBundle.putString("type", "sign");
                reportFunctionEnter("new_function_enter", signBundle);

                startActivity(new Intent(getActivity(), SignActivity.class));
                break;

            case R.id.welfare_withdraw_view_layout_new:
                Bundle wdBundle = new Bundle();
                wdBundle.putString("from", "mainPage");
                wdBundle.putString("type", "withdraw");
                reportFunctionEnter("new_function_enter", wdBundle);

                startActivity(new Intent(getActivity(), WelfareWithdrawalActivity.class));
                break;

            case R.id.home_user_photo:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ((GameMainActivity) getActivity()).showLoginDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), PersonProfileActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.all_mygame_layout:
                // Reuses onFailed to close the popup and report its duration before opening the
                // full list.
                onFailed();
                startActivity(new Intent(getActivity(), MyGamesActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * A null bundle is replaced by an empty one, so the event is always logged with a bundle.
     */
    private void reportFunctionEnter(String event, Bundle bundle) {
        AnalyticsUtil.logEvent(event, bundle == null ? new Bundle() : bundle
        );
    }

    @Override
    public void onRefreshState(final boolean isTipShow) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isTipShow) {
                        redDotView.setVisibility(View.VISIBLE);
                        shakeAnimation = ShakeAnimator.createShakeAnimation(6);
                        cashTipView.setAnimation(shakeAnimation);
                    } else {
                        redDotView.setVisibility(View.GONE);
                        cashTipView.clearAnimation();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onSignResult(final boolean isShowCoinAnim, final CoinBean balance) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int diamond = 0;
                    if (null == balance || 0 == balance.getExRate()) {
                        diamondTotalText.setText("0");
                        moneyTotalText.setText(getResources().getString(R.string.welfare_diamond_money_str, "0"));
                        return;
                    }
                    balance.getTodayCoin();
                    diamond = balance.getTotalRemainCoin();
                    Utilities2.animateCount(isShowCoinAnim, diamond, diamondTotalText, new Refreshable() {
                        @Override
                        public void onRefresh() {
                            showDiamondFall();
                        }

                    });
                    moneyTotalText.setText(getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(diamond, balance.getExRate())));

                } catch (Exception e) {

                }
            }
        });
    }

    private void showDiamondFall() {
        // Coins fall from the cached icon position for 1000 ms, and the icon pulses after the same
        // delay. Errors, such as a missing activity, are swallowed.
        try {
            new CoinFallingView(getActivity()).play(rcLayout, iconLocation, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playScaleAnimation();
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    private void playScaleAnimation() {
        // Grows the icon from 80% to full size around its centre. A repeat count of 6 gives seven
        // plays of 160 ms, about 1.1 s, and fillAfter leaves it at full size.
        if (fragmentVisible) {
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(160);
            animation.setFillAfter(true);
            animation.setRepeatCount(6);
            if (null != diamondMoneyIcon) {
                diamondMoneyIcon.startAnimation(animation);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            fragmentVisible = false;
        } else {
            fragmentVisible = true;

        }
    }

    /**
     * This and the empty overrides after it belong to the task, sign and login callback
     * interfaces; these events are ignored on this screen.
     */
    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> sections) {

    }

    @Override
    public void onSignListLoaded(ArrayList<SignBean> sections, int todaySign, int allCount) {

    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLoginSucceeded() {

    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> taskMap) {

    }

    @Override
    public void onTaskChanged(int taskId) {

    }

    @Override
    public void onTaskListChanged(Map<Integer, TaskBean> taskMap, ArrayList<TaskSection> sections) {

    }

    /**
     * Watches the banner and my-games content URIs. Only a banner change makes the presenter
     * register its listeners again; my-games changes are only logged.
     */
    class BannerObserver extends ContentObserver {

        private Context context;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public BannerObserver(Handler handler) {
            super(handler);
        }

        /**
         * The context is kept because unregisterObserver needs it later. The second register call
         * replaces it, which is harmless when both calls pass the same context.
         */
        public void registerBannerObserver(Context context) {
            this.context = context;
            this.context.getContentResolver().registerContentObserver(GameContract.BannerContract.CONTENT_URI, false, this);
        }

        public void registerMyGamesObserver(Context context) {
            this.context = context;
            this.context.getContentResolver().registerContentObserver(GameContract.MyGamesContract.CONTENT_URI, false, this);
        }

        public void unregisterObserver() {
            context.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Logger2.debug(TAG, "onChanged uri = " + uri);
            // The match is on the URI's text ending in "banner", so any URI with that ending
            // triggers it.
            if (uri.toString().endsWith("banner")) {
                presenter.registerListeners();
            }
        }
    }

    /**
     * Both view factories return a RoundCornerView. Images load without animation, use the same
     * drawable as placeholder and on error, and cache every variant on disk.
     */
    public class GlideBannerLoader extends com.youth.banner.b.a_2 {
        @Override
        public ImageView b(Context context) {
            return createImageView(context);
        }

        @Override
        public View c(Context context) {
            return createImageView(context);
        }

        @Override
        public void a(Context context, Object path, ImageView imageView) {
            try {
                // A Glide failure here is logged and leaves the image view as it was, so one bad
                // page cannot break the banner.
                Glide.with(context).load(path)
                        .dontAnimate()
                        .placeholder(R.drawable.navbar_bg)
                        .error(R.drawable.navbar_bg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            } catch (Exception e) {
                Log.e(TAG, "GlideImageLoader displayimage error is " + e.getMessage());
            }
        }

        public RoundCornerView createImageView(Context context) {
            return new RoundCornerView(context);
        }
    }

    /**
     * Reads the current profile on a background thread and sets the avatar on the main thread
     * through the AsyncTask callbacks.
     */
    private class UserAvatarTask extends AsyncTask<Void, Integer, ProfileInfo> {
        @Override
        protected ProfileInfo doInBackground(Void... params) {
            return loadUserInfo(params);
        }

        @Override
        protected void onPostExecute(ProfileInfo profileInfo) {
            onUserInfoLoaded(profileInfo);
        }

        protected ProfileInfo loadUserInfo(Void... params) {
            return userModel.getCurrentProfile();
        }

        protected void onUserInfoLoaded(ProfileInfo profileInfo) {
            super.onPostExecute(profileInfo);
            setAvatar(profileInfo.getHeaderImg(), profileInfo.getSex());
        }

        private void setAvatar(String headerUrl, int sex) {
            // A sex value of 1 uses the female placeholder; every other value uses the male one.
            ImageUtil.loadCircleImage(getContext(), headerUrl, userPhoto, sex == 1 ? R.drawable.avatar_female : R.drawable.avatar_male);
        }
    }

    /**
     * These touch fields are shared between the events of one gesture; ACTION_DOWN resets them.
     */
    private boolean touchMoved = false;
    private int touchMoveCount = -1;
    /**
     * Assigned in onActivityCreated, which is before onResume, the floating view clicks or the
     * play-time callback read it.
     */
    private TaskBasicPresenter welfareTaskManager;

    /**
     * Each broadcast stops and resets the game timer. A value of 0 restarts the countdown and
     * fill; 1 or 2, and any other value including the -1 default for a missing extra, leave it
     * stopped.
     */
    class CoinTimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.games.time.coin.receiver".equals(intent.getAction())) {
                Log.d(TAG, "BROADCAST_GAMES_TIME_COIN");
                int timeComplete = intent.getIntExtra("GameTimeComplete", -1);
                resetGameTimer();
                if (timeComplete == 1 || timeComplete == 2) {
                    return;
                }
                if (timeComplete == 0) {
                    gameTimer = startCountDown();
                    startProgressAnimation();
                }
            }

        }
    }

    /**
     * Callback through which the sign-in check reports whether its dialog flow finished with a
     * true result.
     */
    public interface SignDialogCallback {
        void onResult(boolean result);
    }
}

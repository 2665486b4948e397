/*
 * Drives the game home screen: a three-column grid of game cards fed by a list presenter, a
 * snapping horizontal row of the user's recently played games with a score panel for the card in
 * view, and an optional full-screen interstitial drawn over the activity window. Presenter
 * callbacks, broadcasts and network listeners hand results to one main-thread handler, which
 * debounces selection updates and applies recent-game and talent data. The loading view is swapped
 * for the main layout only once both the card list and the recent-games result have arrived.
 * onCreate registers the refresh receiver and starts both recent-games and talent requests before
 * any view exists, onCreateView builds the widgets those results later fill, and onActivityCreated
 * starts the avatar load and, one second later, the interstitial check. onDestroy unregisters the
 * receivers and observers added earlier, stops the presenter and card adapter, and sends page-view
 * and home-page analytics.
 */
package com.tordelia.pupolar.app.game.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseExitReceiver;
import com.tordelia.pupolar.app.friend.FriendCache;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.battle.AvatarDrawables;
import com.tordelia.pupolar.app.game.gamelist.GameHomePresenter;
import com.tordelia.pupolar.app.game.gamelist.GameListConfig;
import com.tordelia.pupolar.app.game.gamelist.GameListContract;
import com.tordelia.pupolar.app.game.gamelist.GameRecyclerAdapter;
import com.tordelia.pupolar.app.game.gamelist.LoginStateHelper;
import com.tordelia.pupolar.app.game.gamelist.MineGameRecyclerAdapter;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.layout.GameMenuPopup;
import com.tordelia.pupolar.app.game.layout.HomeTopLayout;
import com.tordelia.pupolar.app.game.mygames.MyGamesActivity;
import com.tordelia.pupolar.app.game.mygames.MyGamesContract;
import com.tordelia.pupolar.app.game.mygames.MyGamesPresenterImpl;
import com.tordelia.pupolar.app.im.pulling.JobIntentPullingService;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginActivity;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.network.entity.TalentGameRequest;
import com.tordelia.pupolar.app.rank.all.AllRankActivity;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.splash.InterstitialConfig;
import com.tordelia.pupolar.app.splash.InterstitialConfigStore;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.DateUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.util.UrlUtil;
import com.tordelia.pupolar.app.view.LoadingView;
import com.tordelia.pupolar.app.welfare.WelfareRewardTracker;
import com.tordelia.pupolar.data.GameContract;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the game-list presenter and the recent-games presenter, as the listener for
 * login outcomes, and as the listener for profile changes, so each contract's callbacks land on
 * this one fragment.
 */
public class GameListFragment extends Fragment implements View.OnClickListener,
		GameListContract.GameListView,
		LoginStateHelper.LoginStateListener,
		MyGamesContract.MyGamesView,ProfileUtil.ContentChangedListener {
	/**
	 * Message codes for the shared handler: recent games arrived, talent data arrived, reload
	 * recent games, and show the newly selected recent game.
	 */
	private static final int MINE_GAMES_LOADED = 10002;
	private static final int TALENT_GAMES_LOADED = 10003;
	private static final int RELOAD_MY_GAMES = 10004;
	private static final int UPDATE_SLECTED = 10005;

	/**
	 * Game id taken from the activity's "start_game" extra in initComponents; showCards launches
	 * it once the card list exists and then clears it, so it fires at most once.
	 */
	private String startGameId = null;

	/**
	 * Replaced by reference in showCards; the span lookup and startGameImmediately read this
	 * field, so they see whatever list the presenter passed last.
	 */
	private List<BaseCardBean> gameCards = new ArrayList<>();

	private View mainLayout;

	//游戏卡片RecycleView，初始化为三列
	private RecyclerView gameRecyclerView;

	// 游戏卡片LayoutManager
	private GridLayoutManager gameLayoutManager;

	// 游戏卡片RecycleView的Adapter
	private GameRecyclerAdapter gameAdapter;

	// 是否在滚动
	private boolean isScrolling;

	private ImageView homeAvatar;

	//个人资料点击区域
	private View photoClickView;

	/**
	 * Shared by the grid layout manager and the span lookup; a full-width card returns this value
	 * so it fills a whole row of three.
	 */
	private static int spanCount = 3;

	//渲染数据的接口
	private GameListContract.GameListPresenter gamePresenter;

	/**
	 * Created lazily by loadMyGames on first use and reused for every later start or stop.
	 */
	private MyGamesPresenterImpl myGamesPresenter;

	//我的游戏详情
	private View cardInfoLayout;

	//我的最近游戏RecycleView的adapter
	private MineGameRecyclerAdapter mineGameAdapter;

	// 我的最近游戏LayoutManager
	private GridLayoutManager mineGameLayoutManager;

	//我的最近游戏RecycleView
	private RecyclerView cardRecyclerView;

	private ImageView talentIcon;

	private ImageView mineIcon;

	private TextView talentName;
	private TextView talentScore;

	private TextView mineName;
	private TextView mineScore;

	private TextView mineRank;

	private ImageView mineCornerImage;

	private Resources resources;

	private GameMenuPopup popupView;

	private List<MyGameResponse> mineGames;

	/**
	 * Static, so the value written in the grid scroll listener is shared by every instance of this
	 * fragment.
	 */
	private static int windowTop = 0;

	private HomeTopLayout homeTopLayout;

	private View noDataView;

	private View noDataLayout1;
	private View noDataLayout2;
	private View noDataLayout3;
	private ImageView noDataIcon1;
	private ImageView noDataIcon2;
	private ImageView noDataIcon3;
	private TextView noDataName1;
	private TextView noDataName2;
	private TextView noDataName3;

	private View moreButton;

	//标记服务器是否返回数据
	private boolean gamesLoaded = false;
	/**
	 * Set when a MINE_GAMES_LOADED message is handled, including the empty case, so an empty
	 * result still ends the loading state.
	 */
	private boolean mineGamesLoaded = false;

	/**
	 * Filled with three fixed entries in onCreate; the no-data panel binds icons, names and clicks
	 * only when the list holds exactly three.
	 */
	private List<GameEntry> defaultGames = new ArrayList<>(4);

	private GameRefreshReceiver gameRefreshReceiver = null;

	//退出的广播
	private BaseExitReceiver exitReceiver;

	// 游戏列表登录的处理类
	private LoginStateHelper gameListPresenter;

	//发送广播
	private LocalBroadcastManager localBroadcastManager;

	//加载页面
	private LoadingView loadingView2;

	/**
	 * Count of recent games last shown, read by SpacesItemDecoration to find the last card that
	 * needs right-hand spacing.
	 */
	private int mineGameCount = 0;

	//高分呼唤的时间埋点
	private long createdTime;
	/**
	 * Reset to false by every start of the recent-games presenter; showEmpty uses it to stop the
	 * presenter on the first empty report and only post the empty result on the second.
	 */
	private boolean myGamesRequested = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Selection tracking for the recent-games row: with a pager snap helper one card settles fully
	 * in view, and that card becomes the selected game whose scores fill the info panel.
	 */
	RecyclerView.OnScrollListener mineScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Scroll callbacks can arrive after the activity is finishing; the check stops tracker
			// and flag updates in that case.
			if(!ActivityUtil.isAlive(getActivity())){
				return;
			}
			gameTracker.setScrollState(newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
				isScrolling = true;
			} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				isScrolling = false;
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();


			// Both calls return -1 when no card is completely visible, such as mid-swipe between
			// two pages.
			int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

			// Equal positions mean exactly one card is fully shown; the second check rules out the
			// -1/-1 case, which would also compare equal.
			if (firstCompletelyVisibleItemPosition == lastCompletelyVisibleItemPosition) {
				if (firstCompletelyVisibleItemPosition >= 0 && lastCompletelyVisibleItemPosition >= 0) {
					if (selectedPosition != firstCompletelyVisibleItemPosition) {
						selectedPosition = firstCompletelyVisibleItemPosition;
						selectedGame = mineGameAdapter.getGame(selectedPosition);

						// Any pending selection message is dropped and a new one is posted 200 ms
						// later, so a quick series of swipes updates the info panel only for the
						// card the row stops on.
						Message message = handler.obtainMessage();
						message.what = UPDATE_SLECTED;
						message.obj = selectedGame;
						handler.removeMessages(UPDATE_SLECTED);
						handler.sendMessageDelayed(message, 200);

					}

					// Passed on every scroll event that ends with one fully visible card, even
					// when the selection did not change.
					mineGameAdapter.setVisiblePosition(firstCompletelyVisibleItemPosition);
				}
			}


		}
	};

	/**
	 * Grid scroll handling: records the scroll state for the tracker, refreshes all cards once
	 * scrolling stops, and tells the adapter which range of cards to highlight.
	 */
	RecyclerView.OnScrollListener gameScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if(!ActivityUtil.isAlive(getActivity())){
				return;
			}
			gameTracker.setScrollState(newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
				isScrolling = true;
			} else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				isScrolling = false;

				// Rebinds every card once the grid comes to rest, so cards bound while scrolling
				// are redrawn in their idle state.
				gameAdapter.notifyDataSetChanged();

			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();


			if (homeTopLayout!=null) {
				// The top layout may follow the scroll only while the first card is fully visible,
				// that is, while the grid sits at its very top.
				if (lastCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == 0){
					homeTopLayout.setFollowerCanScroll(true);
				}else {
					homeTopLayout.setFollowerCanScroll(false);
				}

				// The callback is replaced on every scroll event and captures that event's visible
				// range, so closing the top layout highlights the range from the most recent
				// scroll.
				homeTopLayout.setOnClosedCallback(new FragmentRefreshCallback() {
					@Override
					public void onRefresh() {
						gameAdapter.setHighlightRange(firstVisibleItemPosition, lastVisibleItemPosition);
					}
				});

			}

			int[] locations = new int[2];
			GameListFragment.windowTop = locations[1];
			gameRecyclerView.getLocationInWindow(locations);


			// When the grid's top edge lies more than 72 dp below the window top, cards 0 to 6 are
			// highlighted; otherwise the visible range is. At 3x density the limit is 216 px, so a
			// grid top at 300 px gives the fixed 0 to 6 range.
			if (locations[1] > ScreenUtil.dp2px(getActivity(), 72)) {
				gameAdapter.setHighlightRange(0, 6);
			} else {
				gameAdapter.setHighlightRange(firstVisibleItemPosition, lastVisibleItemPosition);
			}
		}
	};

	/**
	 * Shifts cards sideways by the direction stored in the GameBean tag and insets banners on both
	 * sides; views with any other tag keep the zero offsets RecyclerView resets before each call.
	 */
	private RecyclerView.ItemDecoration gameItemDecoration = new RecyclerView.ItemDecoration() {
		/**
		 * 子布局在边框内渲染之前
		 */
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);

		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int pageMargin = 0;
			Object cardView = view.getTag();
			if (cardView instanceof GameBean) {
				GameBean cardBanner = (GameBean) cardView;
				pageMargin = ScreenUtil.dp2px(context, 4f);
				// Direction 1 adds 8 dp on the left and removes 8 dp on the right, moving the card
				// right without changing its width; direction 2 mirrors that. At 3x density 4 dp
				// is 12 px, so the shift is 24 px.
				if (cardBanner.mDirection == 1) {
					outRect.set(pageMargin * 2, 0, -pageMargin * 2, 0);
				} else if (cardBanner.mDirection == 2) {
					outRect.set(-pageMargin * 2, 0, pageMargin * 2, 0);
				} else {
					outRect.set(0, 0, 0, 0);
				}

			} else if (cardView instanceof BannerBean) {
				pageMargin = ScreenUtil.dp2px(context, 4f);
				// Banners get an 8 dp inset on both sides, making them 16 dp narrower than the
				// row.
				outRect.set(2 * pageMargin, 0, 2 * pageMargin, 0);

			}
		}
	};

	/**
	 * 处理我的游戏
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the fragment, the main thread, so views
		// are only touched here even when results come from other threads.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//我的游戏界面
			if (msg.what == MINE_GAMES_LOADED) { // 更新我的游戏数据
				mineGamesLoaded = true;
				// Whichever of the two loads finishes last reveals the main layout; the card list
				// sets its own flag in showCards.
				if (gamesLoaded && mineGamesLoaded) {
					loadingView2.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				}
				// An empty list is treated the same as null, and updateMineGames then shows the
				// default no-data panel.
				if (msg.obj != null && ((List<MyGameResponse>) msg.obj).size() > 0) {
					updateMineGames((List<MyGameResponse>) msg.obj);
				} else {
					updateMineGames(null);
				}
			} else if (msg.what == TALENT_GAMES_LOADED) { // 更新游戏达人数据
				updateTalentGames((Map<String, GameTalentResponse>) msg.obj);
			} else if (msg.what == RELOAD_MY_GAMES) { // 刷新我的游戏
				// Reached from the refresh receiver two seconds after its broadcast; restarts the
				// recent-games presenter and resets its empty-report flag.
				loadMyGames(true);
			} else if (msg.what == UPDATE_SLECTED) {
				// Both the scroll listener and updateMineGames post the selected MyGameResponse as
				// the payload; anything else is only logged.
				if (msg.obj instanceof MyGameResponse) {
					showSelectedGameInfo((MyGameResponse) msg.obj);
				} else {
					Log.e(TAG, "there exists an exception of msg.obj");
				}
			}
		}
	};

	//最近的游戏广播的中转站
	class GameRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.refresh.my.game.receiver".equals(intent.getAction())) {
				Log.d(TAG, "game exist refresh my game");
				handler.sendEmptyMessageDelayed(RELOAD_MY_GAMES, 2000);
				requestTalentGames();
			}
		}
	}

	private static final String TAG = "GameListFragment";
	private Context context;

	private GameListConfig gameTracker;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroy; the register call must run
	 * first because unregister uses the context it stores.
	 */
	private LoginStateObserver loginObserver;

	private ProfileUtil userInfoService;

	/**
	 * Created once by initWindowParams; null until the first interstitial is built, which
	 * removeInterstitial checks.
	 */
	private WindowManager windowManager;

	private WindowManager.LayoutParams windowParams;

	/**
	 * True between addView and removeViewImmediate; it stops a second add and makes a remove
	 * without a prior add do nothing.
	 */
	private boolean interstitialShowing;

	private RelativeLayout interstitialLayout;

	/**
	 * Registered only for web interstitials, and at most once, since registerCloseReceiver checks
	 * for an existing receiver.
	 */
	private BroadcastReceiver closeReceiver;

	private String interstitialTag;
	private long interstitialStartTime;

	/**
	 * Reset in onResume; onPause reports the time since then as how long the page was shown.
	 */
	private long resumeTime = System.currentTimeMillis();
	/**
	 * Index of the recent-game card fully in view; -1 until the row has settled on a card.
	 */
	private int selectedPosition = -1;
	private MyGameResponse selectedGame;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		defaultGames.add(new GameEntry("象棋对战", "10115540993560001017", "https://cdn.example/icon/202005141048575865/29e632c5621ff49f009690855125caaa.jpg"));
		defaultGames.add(new GameEntry("跳跳舞", "10115531531840001010", "https://cdn.example/icon/202005141057304889/06fc77d9f0911188680a4f7a90ac9d27.jpg"));
		defaultGames.add(new GameEntry("蛇棋", "10115673913673311273", "https://cdn.example/icon/202002271528097370/969116866151866e412e2bf300c62753.jpg"));
		//注册我的游戏广播的中转站
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.refresh.my.game.receiver");
		gameRefreshReceiver = new GameRefreshReceiver();
		getActivity().registerReceiver(gameRefreshReceiver, intentFilter);

		initComponents();

		// Both requests start before onCreateView, so their results can arrive before the views
		// exist; the handler and view methods run only when the main looper processes them.
		loadMyGames(true);

		requestTalentGames();

		createdTime = System.currentTimeMillis();

	}

	/**
	 * Sets up the game-list presenter, login checking, the background sync job and the exit
	 * receiver; gameTracker must be set here because onCreateView calls it.
	 */
	private void initComponents() {
		final Activity context = getActivity();

		//请求游戏的开始代码

		gamePresenter = new GameHomePresenter(context, this);
		gamePresenter.start();

		// 登录处理的代码
		gameListPresenter = new LoginStateHelper(context);
		gameListPresenter.setListener(this);

		// An existing login is verified here; a user who is not logged in gets no check until they
		// act on a login-guarded control.
		if (AccountManager.getInstance().isLoggedIn()) {
			gameListPresenter.checkLogin();
		}

		//上传游戏记录和获取
		Intent workIntent = new Intent();
		// Work type 1 is sent at startup and work type 2 in onDestroy, so the pulling service is
		// told which phase the screen is in.
		workIntent.putExtra("WORK_TYPE", 1);
		JobIntentPullingService.startJobIntentPullingService(context.getApplicationContext(), workIntent);

		exitReceiver = new BaseExitReceiver(context);
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		//退出详情页面的广播
		registerExitReceiver();

		gameTracker = GameListConfig.getInstance();

		FriendCache.getInstance().requestLoad();

		startGameId = getActivity().getIntent().getStringExtra("start_game");

	}

	/**
	 * Shows the interstitial only if the config exists, is enabled, the current time lies within
	 * its start and end times, and the frequency cap allows it.
	 */
	private void showInterstitial(InterstitialConfig config) {
		if (config == null) {
			return;
		}

		if (!config.getShow()) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime < config.getStartTime() || currentTime > config.getEndTime()) {
			Logger2.debug(TAG, "there interstitial config is not in available time");
			return;
		}

		//检查显示次数
		int maxTimes = config.getMaxTimes();
		// A zero or negative cap turns off both the interval check and the recording of show
		// times.
		if (maxTimes > 0) {
			// A null result means a recorded show is newer than the required interval. Example:
			// cap 3, two records older than the interval and less than a day old gives size 2, so
			// now is added and three records are saved; the next check sees 3 and stops.
			Set<String> showTimes = filterSplashRecords(config.getInterval(), config.getShowTimes());
			if (showTimes == null) {
				Logger2.debug(TAG, "there config reminds interval is " + config.getInterval());
				return;
			}

			if (showTimes.size() >= maxTimes) {
				Logger2.debug(TAG, "there config max show splash is " + maxTimes);
				return;
			}

			//记录时间，一天内
			showTimes.add(String.valueOf(System.currentTimeMillis()));

			// The updated record set is written on the disk executor, so the main thread does not
			// wait on storage.
			saveSplashRecords(showTimes);
		}

		buildInterstitial(config);

	}

	private void saveSplashRecords(final Set<String> records) {
		AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
			@Override
			public void run() {
				InterstitialConfigStore.saveShowTimes(context, records);
			}
		});
	}

	/**
	 * Builds the overlay: action type 3 loads a web page that closes through a local broadcast,
	 * and every other type shows an image with its own close button; both inflate into the same
	 * container.
	 */
	private void buildInterstitial(final InterstitialConfig config) {

		initWindowParams();

		interstitialTag = config.getTag();

		//插页广告
		interstitialLayout = new RelativeLayout(context) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// The back key closes the overlay while it is shown and is consumed; otherwise it
				// passes on normally.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && interstitialShowing) {
					removeInterstitial();
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};

		interstitialLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		//渲染插页广告
		if (config.getActionType() == 3) {
			buildWebInterstitial(config);
			registerCloseReceiver();
		} else {
			buildImageInterstitial(config);
		}

		// The overlay is added only if the window token captured in initWindowParams is non-null;
		// the token is null when the activity's decor view had not yet been attached, and then
		// nothing is shown.
		if (!interstitialShowing && windowManager != null && windowParams.token != null) {
			windowManager.addView(interstitialLayout, windowParams);
			interstitialShowing = true;

			interstitialStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Removes the overlay synchronously and reports its display time; calls when nothing is shown,
	 * including the one from onDestroy, do nothing.
	 */
	private void removeInterstitial() {
		if (interstitialShowing && interstitialLayout != null && windowManager != null) {
			windowManager.removeViewImmediate(interstitialLayout);
			interstitialShowing = false;

			reportInterstitialShown();
		}
	}

	private void reportInterstitialShown() {
		// Display time in milliseconds, measured from the moment addView succeeded.
		long showTime = System.currentTimeMillis() - interstitialStartTime;
		Bundle bundle = new Bundle();
		bundle.putLong("show_interstitial_time", showTime);
		if (!TextUtils.isEmpty(interstitialTag)) {
			bundle.putString("tag", interstitialTag);
		}
		AnalyticsUtil.logEvent("show_interstitial", bundle);
	}

	private void reportInterstitialClick() {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(interstitialTag)) {
			bundle.putString("tag", interstitialTag);
		}
		AnalyticsUtil.logEvent("click_interstitial", bundle);
	}

	/**
	 * Returns the input set with stale entries removed, a new empty set for null input, or null
	 * when any record is newer than the interval. Example: interval 3,600,000 ms and a record
	 * 600,000 ms old gives a difference below the interval, so the result is null.
	 */
	private Set<String> filterSplashRecords(long interval, Set<String> records) {
		if (records == null) {
			return new HashSet<>();
		}

		//被动间隔
		Iterator<String> iterator = records.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			if (TextUtils.isEmpty(next)) {
				iterator.remove();
				continue;
			}

			long current = System.currentTimeMillis();
			// Records are millisecond timestamps stored as strings; entries older than one day by
			// DateUtils are dropped so they stop counting toward the cap.
			long promoted = Long.valueOf(next);

			if (current - promoted < interval) {
				return null;
			}

			if (DateUtils.daysBetween(current, promoted) > 1) {
				iterator.remove();
			}
		}

		return records;
	}

	/**
	 * Builds the window parameters once; the attached-dialog type needs the activity window's
	 * token, and a transparent format lets the overlay's translucent background show.
	 */
	private void initWindowParams() {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowParams = new WindowManager.LayoutParams();
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			windowParams.token = getActivity().getWindow().getDecorView().getWindowToken();
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_FULLSCREEN;

			windowParams.format = PixelFormat.TRANSPARENT;
		}
	}

	/**
	 * With a non-null root, inflate attaches the layout to the overlay container and returns that
	 * container, so the views are looked up inside it.
	 */
	private View buildWebInterstitial(InterstitialConfig config) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.screen_ad_layout, interstitialLayout);
		ImageView imageView = layout.findViewById(R.id.ad_image);
		ImageView close = layout.findViewById(R.id.ad_close);
		WebView webView = layout.findViewById(R.id.webview);

		imageView.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.loadUrl(UrlUtil.buildUrl(config.getActionUrl()));

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = String.valueOf(request.getUrl());
				// Links that start with the app's dispatch prefix are opened as ACTION_VIEW
				// intents instead of loading in the web view; other links follow the default
				// WebViewClient behavior.
				if (url.startsWith("qiqudispatch")) {
					Intent dispatchIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
					GameListFragment.this.startActivity(dispatchIntent);

					return true;
				}

				return super.shouldOverrideUrlLoading(view, request);
			}
		});

		return layout;
	}

	/**
	 * Lets the web interstitial's content close the overlay by sending the local
	 * "close_interstitial" broadcast; onDestroy unregisters the receiver if it was created.
	 */
	private void registerCloseReceiver() {
		if (closeReceiver == null) {
			closeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					removeInterstitial();
				}
			};

			IntentFilter filter = new IntentFilter("close_interstitial");
			LocalBroadcastManager.getInstance(context.getApplicationContext()).
					registerReceiver(closeReceiver, filter);
		}
	}

	/**
	 * Shows the image variant; the URL field may hold a local file path, which is loaded from disk
	 * when that file exists, and otherwise it is loaded as a remote address.
	 */
	private View buildImageInterstitial(final InterstitialConfig config) {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.screen_ad_layout, interstitialLayout);

		interstitialLayout.setBackgroundColor(context.getColor(R.color.text_normal_translate));
		ImageView imageView = interstitialLayout.findViewById(R.id.ad_image);
		ImageView close = interstitialLayout.findViewById(R.id.ad_close);
		WebView webView = interstitialLayout.findViewById(R.id.webview);

		imageView.setVisibility(View.VISIBLE);
		close.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		final String imageUrl = config.getImageUrl();
		File file = new File(imageUrl);
		if (file.exists()) {
			Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
		} else {
			Glide.with(context).load(imageUrl).into(imageView);
		}


		//处理点击行为
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action type 1 opens a game page, 2 opens a titled web page, and any other value
				// opens a deep link; the click is reported and then the overlay is closed.
				if (config.getActionType() == 1) {
					NavigateUtil.openGamePage(context, config.getActionUrl());
				} else if (config.getActionType() == 2) {
					NavigateUtil.openWebPage(context, config.getActionUrl(), config.getActionTitle());
				} else {
					NavigateUtil.openDeepLink(context, config.getActionUrl());
				}

				reportInterstitialClick();
				removeInterstitial();
			}
		});

		//处理关闭行为
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeInterstitial();
			}
		});

		return interstitialLayout;
	}

	/**
	 * The exit receiver listens on the local broadcast manager, so only broadcasts sent through
	 * LocalBroadcastManager reach it; onDestroy unregisters it there.
	 */
	private void registerExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECEIVER_EXIT_ACTION");

		localBroadcastManager.registerReceiver(exitReceiver, filter);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.game_home_fragment, container, false);

		loadingView2 = (LoadingView) rootView.findViewById(R.id.loading_view);
		loadingView2.setVisibility(View.VISIBLE);
		loadingView2.setLodingTextColor(getContext().getColor(R.color.battle_loading_text));
		//没有数据界面，数据改由默认值加载
		noDataView = rootView.findViewById(R.id.battle_mine_game_no_data);

		noDataLayout1 = noDataView.findViewById(R.id.nodata_game_layout_1);
		noDataIcon1 = noDataLayout1.findViewById(R.id.nodata_game_icon);
		noDataName1 = noDataLayout1.findViewById(R.id.nodata_game_name);

		noDataLayout2 = noDataView.findViewById(R.id.nodata_game_layout_2);
		noDataIcon2 = noDataLayout2.findViewById(R.id.nodata_game_icon);
		noDataName2 = noDataLayout2.findViewById(R.id.nodata_game_name);

		noDataLayout3 = noDataView.findViewById(R.id.nodata_game_layout_3);
		noDataIcon3 = noDataLayout3.findViewById(R.id.nodata_game_icon);
		noDataName3 = noDataLayout3.findViewById(R.id.nodata_game_name);


		mainLayout = rootView.findViewById(R.id.game_home_main_layout);
		homeTopLayout = (HomeTopLayout) rootView.findViewById(R.id.game_home_top_layout);
		moreButton = rootView.findViewById(R.id.game_top_more_btn);

		gameRecyclerView = rootView.findViewById(R.id.game_list);
		gameAdapter = new GameRecyclerAdapter(getActivity(), gameCards);
		// Stable ids let the adapter keep item views across full refreshes, such as the one fired
		// each time scrolling stops.
		gameAdapter.setHasStableIds(true);
		gameLayoutManager = new GridLayoutManager(getActivity(), spanCount);
		//设置占位
		gameLayoutManager.setSpanSizeLookup(spanSizeLookup);

		gameRecyclerView.setLayoutManager(gameLayoutManager);
		gameRecyclerView.setAdapter(gameAdapter);
		gameRecyclerView.addItemDecoration(gameItemDecoration);

		gameRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// Scroll state 0 is RecyclerView.SCROLL_STATE_IDLE, so the tracker starts in the idle
		// state before any scroll event.
		gameTracker.setScrollState(0);
		gameRecyclerView.addOnScrollListener(gameScrollListener);

		homeAvatar = rootView.findViewById(R.id.home_photo);
		photoClickView = rootView.findViewById(R.id.photo_click_view);
		photoClickView.setOnClickListener(this);
		gamePresenter.registerListeners();

		//高分呼唤初始化控件

		cardInfoLayout = rootView.findViewById(R.id.game_card_recycler_info);
		cardInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllRankActivity.start(getContext(), null, null);
			}
		});

		//游戏达人icon
		talentIcon = rootView.findViewById(R.id.game_card_recycler_talent_icon);
		//游戏达人
		talentName = rootView.findViewById(R.id.game_card_talent_name);
		//游戏达人分数
		talentScore = rootView.findViewById(R.id.game_card_talent_score);

		mineIcon = rootView.findViewById(R.id.game_card_recycler_mine_icon);
		mineName = rootView.findViewById(R.id.game_card_mine_name);

		//我的分数
		mineScore = rootView.findViewById(R.id.game_card_mine_score);
		//我的排行
		mineRank = rootView.findViewById(R.id.game_card_recycler_mine_rank);

		resources = context.getResources();
		mineCornerImage = rootView.findViewById(R.id.home_card_mine_corner_img);

		cardRecyclerView = rootView.findViewById(R.id.game_card_recycler_view);
		cardRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// The snap helper stops the row on one card at a time, which is what lets the recent-games
		// scroll listener find a single fully visible card.
		PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
		pagerSnapHelper.attachToRecyclerView(cardRecyclerView);
		mineGameAdapter = new MineGameRecyclerAdapter(getActivity());
		// A one-span grid laid out horizontally works as a single scrolling row of cards.
		mineGameLayoutManager = new GridLayoutManager(getActivity(), 1);
		mineGameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		cardRecyclerView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dp2px(context, 14f)));
		cardRecyclerView.setLayoutManager(mineGameLayoutManager);
		cardRecyclerView.setAdapter(mineGameAdapter);

		cardRecyclerView.addOnScrollListener(mineScrollListener);

		mineCornerImage.setPaddingRelative(ScreenUtil.dp2px(context, 14f), 0, ScreenUtil.dp2px(context, 14f), 0);

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup is built on every tap; its listener closes that popup after
				// opening my games or ranks, or sharing the selected game's rank.
				popupView = new GameMenuPopup(getContext());
				popupView.toggle(v);
				popupView.setListener(new GameMenuPopup.MenuItemClickListener() {
					@Override
					public void onItemClick(View v) {
						switch (v.getId()) {
							case R.id.tv_popview_mygame:
								MyGamesActivity.launch(getContext());
								popupView.dismiss();
								break;
							case R.id.tv_popview_rank:
								AllRankActivity.start(getContext(), null, null);
								popupView.dismiss();
								break;
							case R.id.tv_popview_share:
								// selectedGame may still be null before the row has settled;
								// shareScore returns early in that case.
								shareScore(selectedGame);
								popupView.dismiss();
								break;
							default:
								break;
						}
					}
				});
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loginObserver = new LoginStateObserver(null);
		loginObserver.register(context);

		userInfoService = ProfileUtil.getInstance(context.getApplicationContext());
		userInfoService.addListener(this);
		loadUserAvatar();

		AvatarDrawables.getInstance(getActivity()).loadRemoteAvatars();

		// The interstitial check waits one second after the activity is created and then loads its
		// config off the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//检查闪屏配置信息，展示插页式广告
				new SplashConfigTask().execute();
			}
		}, 1000);
	}

	private void loadUserAvatar() {
		new UserInfoTask().execute();
	}

	/**
	 * Profile changes reported by ProfileUtil reload the home avatar through the same background
	 * task.
	 */
	@Override
	public void onContentChanged() {
		loadUserAvatar();
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle params = new Bundle();
		params.putString("show_num", String.valueOf(1));
		AnalyticsUtil.logEvent("home_page_num", params);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with onPause, which reports the time between the two as the page's show time.
		resumeTime = System.currentTimeMillis();

		gameAdapter.startCards();
	}

	/**
	 * Only logs; the presenter is built directly in initComponents and is not taken from this
	 * call.
	 */
	@Override
	public void setPresenter(GameListContract.GameListPresenter presenter) {
		Logger2.debug(TAG, "setPresenter");
	}

	@Override
	public void showCards(List<BaseCardBean> cards) {
		Logger2.debug(TAG, "refreshGames : " + cards.size());
		if (cards.size() > 0) {
			IdPairCache.setEnabled(true);
		}
		gamesLoaded = true;

		if (gamesLoaded && mineGamesLoaded) {
			loadingView2.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}
		gameCards = cards;

		RecyclerView.ItemAnimator itemAnimator = gameRecyclerView.getItemAnimator();
		if (itemAnimator != null) {

			//防止刷新时，item出现闪烁
			((SimpleItemAnimator) itemAnimator)
					.setSupportsChangeAnimations(false);
		}
		gameAdapter.setCards(cards);

		// 需要及时启动游戏
		if (!TextUtils.isEmpty(startGameId)) {
			AppExecutors2.getMainThreadExecutor().executeDelayed(new Runnable() {
				@Override
				public void run() {
					startGameImmediately(startGameId);
					startGameId = null;
				}
			}, 500);
		}
	}

	/**
	 * Broadcasts a card-click action for the id, then scrolls the grid to each GameBean whose
	 * source id matches; with several matches the last one decides the final position.
	 */
	private void startGameImmediately(String gameId) {
		Logger2.info(TAG, "startGameImmediately " + " gameID = " + gameId);
		Intent intent = new Intent("BROADCAST_GAME_CARD_CLICK_ACTION");
		intent.putExtra("gameId", gameId);
		LocalBroadcastManager.getInstance(AppContext.application).sendBroadcast(intent);

		for (int i = 0; i < gameCards.size(); i ++) {
			BaseCardBean cardBean = gameCards.get(i);
			if (cardBean instanceof GameBean) {
				String sourceId = ((GameBean) cardBean).mSourceId;
				if (!TextUtils.isEmpty(gameId) && gameId.equals(sourceId)) {
					gameRecyclerView.scrollToPosition(i);
				}
			}
		}
	}

	/**
	 * Three of the four login outcomes send the user to the login screen; a failed check does so
	 * only if the account manager says the user is not logged in.
	 */
	@Override
	public void onLoginRequired() {
		Logger2.debug(TAG, "onUnloginEver");

		redirectToLogin();
	}

	@Override
	public void onLoginFailed() {
		Logger2.debug(TAG, "onLoginFail");

		if (!AccountManager.getInstance().isLoggedIn()) {
			Logger2.info(TAG, "onLoginFail and not logined.");
			//重新进入登录。
			redirectToLogin();
		}
	}

	@Override
	public void onLoginSucceeded() {
		Logger2.debug(TAG, "onLoginSuccess");

		SocketServiceHelper.start(getActivity());
	}

	@Override
	public void onLoginCancelled() {
		Logger2.debug(TAG, "onLoginExpired");

		redirectToLogin();
	}

	/**
	 * Opens the login screen and finishes the hosting activity, so back does not return to this
	 * screen without a login.
	 */
	private void redirectToLogin() {
		Activity activity = this.getActivity();
		Intent intent = new Intent(activity, LoginActivity.class);
		startActivity(intent);
		activity.finish();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged can run before onCreateView has built the adapter, so the null check
		// avoids using it too early.
		if(this.gameAdapter == null){
			return;
		}
		if (hidden) {
			this.gameAdapter.pauseCards();
		} else {
			this.gameAdapter.startCards();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.loadingView2.stopAnimation();
		this.gameAdapter.pauseCards();

		long playTime = System.currentTimeMillis() - resumeTime;
		Bundle params = new Bundle();
		params.putString("show_time", String.valueOf(playTime));
		AnalyticsUtil.logEvent("home_page_time", params);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Request code 10001 with matching array lengths loads more cards whatever the individual
		// grant results are.
		if (requestCode == 10001 && permissions != null && grantResults != null
				&& permissions.length == grantResults.length) {
			gamePresenter.loadMore();
		}
	}

	@Override
	public void onClick(View v) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			((GameMainActivity) context).showLoginDialog();
			return;
		}

		Intent intent = new Intent(context, PersonProfileActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		Logger2.debug(TAG, "onDestroy");

		if (exitReceiver != null) {
			localBroadcastManager.unregisterReceiver(exitReceiver);
		}
		if (gameRefreshReceiver != null){
			context.unregisterReceiver(gameRefreshReceiver);
		}
		gameListPresenter.setListener(null);

		//首页展示埋点
		EventReporter.reportPageView("the_arena", "" + (System.currentTimeMillis() - this.createdTime) / 1000 );

		//游戏记录的上传和拉取
		Intent workIntent = new Intent();
		workIntent.putExtra("WORK_TYPE", 2);
		JobIntentPullingService.startJobIntentPullingService(context, workIntent);

		gamePresenter.destroy();
		gameAdapter.destroyCards();
		loginObserver.unregister();

		if (userInfoService != null) {
			userInfoService.removeListener(this);
		}

		if (closeReceiver != null) {
			LocalBroadcastManager.getInstance(context.getApplicationContext())
					.unregisterReceiver(closeReceiver);
		}

		removeInterstitial();

		boolean hasNetwork = NetworkUtil2.isNetworkAvailable(AppContext.application);


		// The first value says whether the card list ever arrived non-empty, since only showCards
		// enables IdPairCache; the second says whether a network is available now.
		if (IdPairCache.isEnabled()) {
			if (hasNetwork) {
				EventReporter.reportHomePageShow("1", "1");
			} else {
				EventReporter.reportHomePageShow("1", "0");
			}
		} else {
			if (hasNetwork) {
				EventReporter.reportHomePageShow("0", "1");
			} else {
				EventReporter.reportHomePageShow("0", "0");
			}
		}


		super.onDestroy();
	}

	/**
	 * Shows the recent-games row with its info panel and menu, or hides them and shows the panel
	 * of default games.
	 */
	private void setMineGameVisible(boolean hasMineGame) {
		if (hasMineGame) {
			cardRecyclerView.setVisibility(View.VISIBLE);
			mineCornerImage.setVisibility(View.VISIBLE);
			cardInfoLayout.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		} else {
			cardRecyclerView.setVisibility(View.GONE);
			mineCornerImage.setVisibility(View.GONE);
			cardInfoLayout.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);

			// The three default slots are filled from list positions 0, 1 and 2 and their clicks
			// bound only if exactly three entries exist; otherwise the panel shows unfilled.
			if (defaultGames.size() == 3) {
				//绑定数据
				Glide.with(context.getApplicationContext())
						.load(defaultGames.get(0).iconUrl)
						.bitmapTransform(new ImageUtil.CenterCropTransform(context))
						.dontTransform()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(noDataIcon1);
				noDataName1.setText(defaultGames.get(0).title);

				Glide.with(context.getApplicationContext())
						.load(defaultGames.get(1).iconUrl)
						.bitmapTransform(new ImageUtil.CenterCropTransform(context))
						.dontTransform()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(noDataIcon2);
				noDataName2.setText(defaultGames.get(1).title);

				Glide.with(context.getApplicationContext())
						.load(defaultGames.get(2).iconUrl)
						.bitmapTransform(new ImageUtil.CenterCropTransform(context))
						.dontTransform()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(noDataIcon3);
				noDataName3.setText(defaultGames.get(2).title);

				bindNoDataClicks();
			}
		}
	}

	/**
	 * 检查登录状态和网络
	 */
	private boolean checkLoginAndPermission() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			Context tempContext = this.context;
			Activity activity = (Activity) tempContext;
			if (activity instanceof GameMainActivity) {
				((GameMainActivity) activity).showLoginDialog();
			}
			EventReporter.reportHomeCardClick(String.valueOf(2), "1");
			return false;
		}

		if (!ConnectivityMonitor.getInstance(this.context).checkNetwork((View) null)) {
			return false;
		}

		return true;
	}

	//绑定没有数据的点击事件
	public void bindNoDataClicks() {
		if (defaultGames.size() == 3) {
			noDataLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检测登录和权限
					if (!checkLoginAndPermission()) {
						return;
					}

					GameEntry gameBean = defaultGames.get(0);
					if (gameBean != null) {
						startGame(gameBean.gameId, gameBean.iconUrl);
					} else {
						Log.e(TAG, "setOnclick game bean is null - 0");
					}
				}
			});

			noDataLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!checkLoginAndPermission()) {
						return;
					}

					GameEntry gameBean = defaultGames.get(1);
					if (gameBean != null) {
						startGame(gameBean.gameId, gameBean.iconUrl);
					} else {
						Log.e(TAG, "setOnclick game bean is null - 1");
					}
				}
			});

			noDataLayout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!checkLoginAndPermission()) {
						return;
					}

					//跳转游戏
					GameEntry gameBean = defaultGames.get(2);
					if (gameBean != null) {
						startGame(gameBean.gameId, gameBean.iconUrl);
					} else {
						Log.e(TAG, "setOnclick game bean is null - 2");
					}
				}
			});
		}
	}

	/**
	 * Opens the game page by id after the network check; the icon URL is not used.
	 */
	private void startGame(String gameId, String iconUrl) {
		if (!ConnectivityMonitor.getInstance(context).checkNetwork((View) null)) {
			return;
		}


		NavigateUtil.openGamePage(context, gameId);

	}

	/**
	 * Update the games info.
	 *
	 * @param games GameInfo list.
	 */
	public void updateMineGames(List<MyGameResponse> games) {
		mineGames = games;
		if (mineGames != null && mineGames.size() > 0) {
			setMineGameVisible(true);
			mineGameAdapter.setGames(mineGames);
			mineGameAdapter.notifyDataSetChanged();
			mineGameCount = mineGames.size();

			if (selectedPosition == -1) {
				selectedGame = mineGameAdapter.getGame(0);
			} else if (selectedPosition < mineGameAdapter.getItemCount()) {
				selectedGame = mineGameAdapter.getGame(selectedPosition);
			} else {
				selectedGame = mineGameAdapter.getGame(0);
			}

			Message message = handler.obtainMessage();
			message.what = UPDATE_SLECTED;
			message.obj = selectedGame;
			handler.removeMessages(UPDATE_SLECTED);
			// The one-second delay gives the row time to lay out; any pending selection message is
			// replaced, so only the newest selection is shown.
			handler.sendMessageDelayed(message, 1000);
		} else {
			//默认展示
			setMineGameVisible(false);

			Logger2.error(TAG, "there recent play games data is error!");
		}
	}

	private void showSelectedGameInfo(MyGameResponse selectedGame) {
		// The message may be handled after the fragment has left its activity, when getString
		// would fail, so the panel is skipped then.
		if (!isAdded()) {
			Log.e(TAG, "Fragment not added to its activity");
			return;
		}

		if (selectedGame == null) {
			Log.e(TAG, "current selected item is null");
			return;
		}

		int currentRankType = selectedGame.getRankType();
		int currentGameType = selectedGame.getGameType();

		GameTalentResponse self = selectedGame.getMySelf();

		GameTalentResponse talent = selectedGame.getGameTalent();

		int talentScoreI = talent.getScore();
		int selfScoreI = self.getScore();
		int selfRankI = self.getRank();

		String selfRank = selfRankI + "";

		// Ranks 1 to 99 are shown as numbers; zero, negative and three-digit ranks are shown as
		// "99+", so 42 shows "42" and 150 shows "99+".
		if (selfRankI >= 100 || selfRankI <= 0) {
			selfRank = "99+";
		}

		String defalutInfo = getString(R.string.game_info_defalut);

		Log.d(TAG, "showGameInfo:game name" + selectedGame.getName() + "; " + currentGameType);

		//加载mine icon ,我
		Glide.with(context.getApplicationContext())
				.load(self.getHeaderImg())
				.bitmapTransform(new ImageUtil.CircleTransform(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.profile_avatar_female)
				.error(R.drawable.profile_avatar_female)
				.into(mineIcon);

		String selfNickName = "我";
		mineName.setText(selfNickName);
		// Game types 1 and 2 format scores the same way: rank type 1 uses the level string with a
		// floor of 1, and other rank types use the battle string with 800 shown for a zero or
		// negative score; other game types show default text.
		if (currentGameType == 1) {

			if (currentRankType == 1) {  //闯关级别
				if (selfScoreI <= 0) {
					selfScoreI = 1;
				}
				mineScore.setText(String.format(context.getString(R.string.game_score_for_level), selfScoreI));

			} else {  //积分多人
				if (selfScoreI <= 0) {
					selfScoreI = 800;
				}
				mineScore.setText(String.format(context.getString(R.string.game_score_for_battle), selfScoreI));

			}
			mineRank.setText(String.format(context.getString(R.string.game_score_for_rank), "" + selfRank));

		} else if (currentGameType == 2) {

			if (currentRankType == 1) {  //闯关级别

				if (selfScoreI <= 0) {
					selfScoreI = 1;
				}
				mineScore.setText(String.format(context.getString(R.string.game_score_for_level), selfScoreI));

			} else { //积分
				if (selfScoreI <= 0) {
					selfScoreI = 800;
				}
				mineScore.setText(String.format(context.getString(R.string.game_score_for_battle), selfScoreI));
			}
			mineRank.setText(String.format(context.getString(R.string.game_score_for_rank), "" + selfRank));

		} else {
			mineScore.setText(defalutInfo);
			mineRank.setText(getString(R.string.game_info_defalut_rank));
		}

		Log.d(TAG, "showGameInfo: selfInfo: name= " + selfNickName + " ; socre = " + selfScoreI + " ; ran = " + selfRankI);

		//加载talent icon ， 游戏达人
		Glide.with(context.getApplicationContext())
				.load(talent.getHeaderImg())
				.bitmapTransform(new ImageUtil.CircleTransform(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.profile_avatar_female)
				.error(R.drawable.profile_avatar_female)
				.into(talentIcon);

		// The talent's name falls back to the default info string when empty; the talent's score
		// is shown as stored, with no floor.
		String talentNickName = TextUtils.isEmpty(talent.getNickName()) ? defalutInfo : talent.getNickName();
		talentName.setText(talentNickName);

		if (currentGameType == 1) {
			if (currentRankType == 1) {  //闯关级别

				talentScore.setText(String.format(context.getString(R.string.game_score_for_level), talentScoreI));

			} else {  //积分多人
				talentScore.setText(String.format(context.getString(R.string.game_score_for_battle), talentScoreI));

			}

			Log.d(TAG, "showGameInfo: talentInfo: name= " + talentNickName + " ; socre = " + talentScoreI);
		} else if (currentGameType == 2) {
			if (currentRankType == 1) {
				talentScore.setText(String.format(context.getString(R.string.game_score_for_level), talentScoreI));
			} else {
				talentScore.setText(String.format(context.getString(R.string.game_score_for_battle), talentScoreI));
			}
			Log.d(TAG, "showGameInfo: talentInfo: name= " + talentNickName + " ; socre = " + talentScoreI + " ; win count = " + talent.getWinCount() + " ; total =" + talent.getTotalCount());
		} else {
			talentScore.setText(defalutInfo);
		}
	}

	/**
	 * Update the talents info.
	 *
	 * @param gameTalents The talents info.
	 */
	public void updateTalentGames(Map<String, GameTalentResponse> gameTalents) {
		if (gameTalents == null || gameTalents.size() <= 0) {
			Logger2.error(TAG, "talent games data is error!");
			return;
		}
		if (gameAdapter != null) {
			gameAdapter.setTalentInfo(gameTalents);
		}
	}

	/**
	 * A true argument starts the presenter and resets the empty-report flag for the new cycle;
	 * false stops it.
	 */
	private void loadMyGames(boolean start) {
		// 重新创建
		if (myGamesPresenter == null) {
			myGamesPresenter = new MyGamesPresenterImpl(context, null, this);
		}

		// 启动或销毁
		if (start) {
			this.myGamesPresenter.start2();
			myGamesRequested = false;
		} else {
			this.myGamesPresenter.stop();
		}
	}

	//游戏达人数据
	public void requestTalentGames() {

		TalentGameRequest talentGameRequest = new TalentGameRequest();

		// Requests talent data with an id of 0; TalentGameCallback parses the answer and posts it
		// to the handler.
		talentGameRequest.setTaId(0L);
		ApiClient.fetchTalentGames(talentGameRequest, new TalentGameCallback());
	}

	@Override
	public void showGames(MyGameBundle myGameBundle) {
		List<MyGameResponse> onLineGames = new ArrayList<>();

		if (myGameBundle != null && myGameBundle.games != null && myGameBundle.games.size() > 0) {
			onLineGames = new ArrayList<>();
			for (int i = 0; i < myGameBundle.games.size(); i++) {
				if (myGameBundle.games.get(i) != null && myGameBundle.games.get(i).getSourceType() == 0) {

					Log.i(TAG, "my game info " + myGameBundle.games.get(i).getName()
							+ " ; " + myGameBundle.games.get(i).getMySelf().getRank()
							+ " ; " + myGameBundle.games.get(i).getMySelf().getScore());
					onLineGames.add(myGameBundle.games.get(i));

					if (myGameBundle.games.get(i).getMySelf().getAccountId() != null
							&& myGameBundle.games.get(i).getGameTalent().getAccountId() != null
							&& myGameBundle.games.get(i).getMySelf().getAccountId().equals(myGameBundle.games.get(i).getGameTalent().getAccountId())) {
						WelfareRewardTracker.getInstance().trackCoinProgress();
					}
				}
			}
		}

		Message message = handler.obtainMessage();
		message.what = MINE_GAMES_LOADED;
		message.obj = onLineGames;
		message.arg1 = selectedPosition;
		handler.sendMessage(message);
	}

	@Override
	public void showEmpty() {
		if (!myGamesRequested) {
			myGamesRequested = true;
			loadMyGames(false);
		} else {
			Message message = handler.obtainMessage();
			message.what = MINE_GAMES_LOADED;
			message.obj = null;
			handler.sendMessage(message);
		}
	}

	/**
	 * Adds the given space before the first card and after the last one. Example: with three
	 * games, position 0 gets left space and position 2 right space; with one game only the left
	 * space applies.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
				state) {
			//首项加左间距，末项加右间距
			if (parent.getChildLayoutPosition(view) == 0) {
				outRect.left = space;
			} else if (mineGameCount - 1 > 0 && parent.getChildLayoutPosition(view) == mineGameCount - 1) {
				outRect.right = space;
			}
		}
	}

	/**
	 * Shares the game's name and the user's rank, using the same rule as the info panel: ranks
	 * below 1 or above 99 become "99+".
	 */
	public void shareScore(MyGameResponse myGameInfo) {
		if (myGameInfo == null || myGameInfo.getMySelf() == null) {
			Log.e(TAG, "excepiton share Score");
			return;
		}

		String rankI = myGameInfo.getMySelf().getRank() + "";

		if (myGameInfo.getMySelf().getRank() < 1 || myGameInfo.getMySelf().getRank() > 99) {

			rankI = "99+";
		}

		ShareUtil.share(context, ShareUtil.buildShareContent(context, myGameInfo.getName(), "" + rankI));
	}

	/**
	 * Parses the talent response: code must be 0 (a missing code reads as 0), data must be an
	 * array, and each element becomes a GameTalentResponse keyed by game id, so a repeated id
	 * keeps the last element.
	 */
	private class TalentGameCallback implements ResponseListener {
		@Override
		public void onResponse(int i, Object res) {
			if (res == null) {
				return;
			}

			String jsonString = (String) res;
			Logger2.debug(TAG, jsonString);

			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				int resCode = jsonObject.optInt("code");
				if (resCode != 0) {
					Log.e(TAG, "talent game error for http error code = " + resCode);
					return;
				}

				JSONArray array = jsonObject.optJSONArray("data");
				if (array == null) {
					Log.e(TAG, "talent game error for data = null ");
					return;
				}
				Gson gson = new Gson();

				Map<String, GameTalentResponse> gameTalentMap = new HashMap<>();

				for (int j = 0; j < array.length(); j++) {
					GameTalentResponse game = gson.fromJson(array.get(j).toString(), GameTalentResponse.class);
					Log.e(TAG, "talent game  info =  " + game.toString());
					gameTalentMap.put(game.getGameId(), game);
				}

				// An empty array yields an empty map, which is dropped here rather than posted.
				if (gameTalentMap.size() == 0) {
					Log.e(TAG, "talent game error for get favorite game info fail ");
					return;
				}

				// The map reaches the views through the main-thread handler, whatever thread
				// delivered the response.
				Message message = handler.obtainMessage();
				message.what = TALENT_GAMES_LOADED;
				message.obj = gameTalentMap;
				handler.sendMessage(message);

			} catch (JSONException e) {
				String errInfo = e.getMessage();
				Log.e(TAG, "talent game error for error = " + errInfo);
			}
		}

		@Override
		public void onError(int errCode, Object msg) {

			Logger2.error(TAG, "talent game errcode = " + errCode + " msg = " + msg);
		}
	}

	/**
	 * Watches the games content URI, without descendants, and re-registers the game-list
	 * presenter's listeners on each change.
	 */
	class LoginStateObserver extends ContentObserver {
		private Context context;

		public LoginStateObserver(Handler handler) {
			super(handler);
		}

		public void register(Context context) {
			this.context = context;
			this.context.getContentResolver().registerContentObserver(GameContract.GamesContract.CONTENT_URI, false, this);
		}

		public void unregister() {
			context.getContentResolver().unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);

			Logger2.debug(TAG, "onChanged uri = " + uri);
			gamePresenter.registerListeners();
		}
	}

	/**
	 * Loads the interstitial config on a background thread and passes it to showInterstitial on
	 * the main thread.
	 */
	private class SplashConfigTask extends AsyncTask<Void, Void, InterstitialConfig> {
		@Override
		protected InterstitialConfig doInBackground(Void... voids) {
			return loadSplashConfig(voids);
		}

		@Override
		protected void onPostExecute(InterstitialConfig interstitialConfig) {
			onSplashLoaded(interstitialConfig);
		}

		protected InterstitialConfig loadSplashConfig(Void... voids) {
			return InterstitialConfigStore.loadInterstitialConfig(context);
		}

		protected void onSplashLoaded(InterstitialConfig interstitialConfig) {
			super.onPostExecute(interstitialConfig);

			showInterstitial(interstitialConfig);
		}
	}

	/**
	 * Reads the current profile on a background thread, then loads the home avatar with a
	 * placeholder chosen by sex: 1 uses the female avatar and any other value the male one.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, ProfileInfo> {
		@Override
		protected ProfileInfo doInBackground(Void... voids) {
			return fetchUserInfo(voids);

		}

		@Override
		protected void onPostExecute(ProfileInfo userInfo) {
			applyUserInfo(userInfo);
		}

		protected ProfileInfo fetchUserInfo(Void... voids) {
			return userInfoService.getCurrentProfile();
		}

		protected void applyUserInfo(ProfileInfo userInfo) {
			super.onPostExecute(userInfo);
			loadAvatar(userInfo.getHeaderImg(), userInfo.getSex());
		}

		private void loadAvatar(String url, int sex) {
			 ImageUtil.loadCircleImage(context, url, homeAvatar,
					 sex == 1 ? R.drawable.avatar_female : R.drawable.avatar_male);
		}
	}

	/**
	 * Title, game id and icon URL of one default game shown in the no-data panel.
	 */
	private class GameEntry {
		public String title;
		public String gameId;
		public String iconUrl;

		public GameEntry(String title, String gameId, String iconUrl) {
			this.title = title;
			this.gameId = gameId;
			this.iconUrl = iconUrl;
		}
	}

	/**
	 * Cards of type 2 take one of the three columns, other cards take a full row, and positions
	 * past the list also get a full row. Example: a banner followed by three type-2 cards fills
	 * one row with the banner and the next with all three cards.
	 */
	private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
		@Override
		public int getSpanSize(int i) {
			if (i > gameCards.size() - 1) {
				return spanCount;
			}
			if (gameCards.get(i).mCardType == 2) {
				return 1;
			}
			return spanCount;
		}
	};
}

/*
 * Shows the game panel of a chat page, which switches among three states inside one layout: a
 * horizontal list of the user's games, a countdown card for a pending invite, and a download card
 * with progress. Tapping a game asks SocialFriendManager.checkFriend about the chat partner, then
 * either posts a block message or starts the URL fetch. Once the URL is ready, or a download path
 * already exists, control passes to presenter.joinGame, and the presenter answers through the view
 * callbacks. Thread ids, the partner and an optional game id arrive through setArguments or
 * updateFromIntent; the timeout, cancel and block callbacks return to the list and insert a
 * message into the chat.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.download.GameUrlFetcher;
import com.tordelia.pupolar.app.me.GameHistoryRecyclerAdapter;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.social.im.BooleanCallback;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.DZStickyNavLayouts;
import com.tordelia.pupolar.app.view.DownloadProcessView;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameBoxChatGameListFragment extends BaseMVPFragment implements View.OnClickListener, ChatPageContract.GameListView {

    private static final String TAG = "GameBoxChatGameListFrag";

    // game list
    private LinearLayout gameListRootView;
    private DZStickyNavLayouts dataView;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    // data
    private List<MyGameResponse> games;
    // adapter
    private GameHistoryRecyclerAdapter historyAdapter;
    private Activity activity;
    /**
     * Runs on a game tap in the list. A true result from checkFriend shows the self-block message;
     * false goes to showDownload with this user as inviter. chatUser must already be set when a
     * tap arrives.
     */
    private GameHistoryRecyclerAdapter.OnGameClickListener itemClickListener = new GameHistoryRecyclerAdapter.OnGameClickListener() {
        @Override
        public void onGameClick(final MyGameResponse game) {
            SocialFriendManager.getInstance().checkFriend(chatUser.accountId, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        showBlockedBySelf();
                    } else {
                        showDownload(game.getGameId(),true);
                    }

                }
            });

        }
    };

    // game bg
    private ImageView gameBgView;
    // count down
    private View countDownRootView;
    private TextView gameNameView;
    private TextView countDownView;
    private Button joinButton;
    private View cancelButton;
    private View containerView;

    // download progress
    private FrameLayout downloadRootView;
    private DownloadProcessView downloadProgressView;

    private FrameLayout countDownAndDownloadView;

    private ChatPageContract.GameListPresenter presenter;
    /**
     * Holds the current URL fetch so that a new fetch, view destruction or fragment destruction
     * can cancel it.
     */
    private GameUrlFetcher downloadCard;

    /**
     * These start at -1 or empty until setArguments or updateFromIntent fills them; newPresenter
     * reads them, so they only reach the presenter if set before it runs.
     */
    private long threadId = -1L;
    private int threadType = -1;
    private UserProfile chatUser = null;
    /**
     * An empty or null id makes loadGameData show the list; a non-empty id starts joinGame at
     * once.
     */
    private String gameId = "";
    private boolean isAgreed = false;

    @Override
    protected BasePresenter2 createPresenter() {

        return newPresenter();
    }


    @Override
    protected BaseView2 createView() {

        return getContractView();
    }


    /**
     * Calls super first so the bundle stays available through getArguments. Missing long and int
     * keys fall back to -1, a missing boolean to false, and a missing game id gives null.
     */
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        this.threadId = args.getLong("EXTRA_THREAD_ID", -1);
        this.threadType = args.getInt("EXTRA_THREAD_TYPE", -1);
        this.chatUser = (UserProfile) args.getSerializable("EXTRA_CHAT_USER");
        this.gameId = args.getString("EXTRA_GAME_ID");
        this.isAgreed = args.getBoolean("EXTRA_IS_AGREED");
    }


    /**
     * Refreshes the thread values from a new Intent but keeps the current chat partner, then
     * re-initialises the existing presenter. The new game id is only stored here; no join is
     * started.
     */
    public void updateFromIntent(Intent intent) {

        this.threadId = intent.getLongExtra("EXTRA_THREAD_ID", -1);
        this.threadType = intent.getIntExtra("EXTRA_THREAD_TYPE", -1);
        this.gameId = intent.getStringExtra("EXTRA_GAME_ID");
        this.isAgreed = intent.getBooleanExtra("EXTRA_IS_AGREED", false);

        presenter.init(threadId, threadType, isAgreed);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached because the adapter, layout manager, repositories and string lookups below all
        // use it; it stays null until attach.
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_game_box_game_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.debug(TAG, "onViewCreated");

        containerView = view.findViewById(R.id.flt_view_container);
        gameListRootView = view.findViewById(R.id.llt_game_list_root_view);
        dataView = view.findViewById(R.id.rll_data_view);
        recyclerView = view.findViewById(R.id.recycle_view);
        noDataLayout = view.findViewById(R.id.rll_no_data);

        // adapter
        games = new ArrayList<>();
        // showGames refills this same list object in place and then notifies the adapter, so the
        // list must not be reassigned elsewhere.
        historyAdapter = new GameHistoryRecyclerAdapter(activity, games);

        LinearLayoutManager manager1 = new LinearLayoutManager(activity);
        // Horizontal orientation makes the games scroll sideways in a single row.
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager1);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnGameClickListener(itemClickListener);
        historyAdapter.setMode(1);

        // count down
        countDownAndDownloadView = view.findViewById(R.id.ffl_count_down_and_download_view);

        gameBgView = view.findViewById(R.id.img_game_bg);

        countDownRootView = view.findViewById(R.id.count_down_root_view);
        gameNameView = view.findViewById(R.id.txt_game_name);
        countDownView = view.findViewById(R.id.txt_game_count_down);
        joinButton = view.findViewById(R.id.btn_join);
        cancelButton = view.findViewById(R.id.btn_cancel);

        // progress
        downloadRootView = view.findViewById(R.id.flt_download_root_view);
        downloadProgressView = view.findViewById(R.id.download_progress);

        // Only the separate cancel button is wired here; the join button gets a fresh listener for
        // each invite in showCountDown.
        cancelButton.setOnClickListener(this);

        // Runs last because it may switch panel visibility straight away, which needs every view
        // above to be found.
        loadGameData();

    }

    /**
     * Decides the first panel state. With no game id, the list is shown. Otherwise the presenter
     * joins that game with this user as inviter. For a system account the whole container is
     * hidden. Presenter listeners are registered after this choice.
     */
    private void loadGameData() {
        if(TextUtils.isEmpty(gameId)) {
            initView();
        } else {
            presenter.joinGame(gameId,true);
        }

        if (SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            setButtonVisibility(View.GONE);
        }

        presenter.registerListeners();

    }


    /**
     * Forwards the lifecycle event so the presenter can pause its own work.
     */
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }


    public void onResume() {
        super.onResume();
        presenter.onResume();


    }


    /**
     * Besides releasing the presenter, cancels any pending URL fetch so no later callback starts a
     * join.
     */
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if(downloadCard!=null) {
            downloadCard.cancelFetch();
        }

    }

    /**
     * Presenter call back
     */

    @Override
    public void showGames(List<MyGameResponse> gameList) {
        // Swaps from the empty placeholder to the data view before the list is refilled.
        noDataLayout.setVisibility(View.GONE);
        dataView.setVisibility(View.VISIBLE);

        games.clear();
        games.addAll(gameList);
        historyAdapter.notifyDataSetChanged();
    }


    @Override
    public void initPresenter() {
        // Does the reverse of showGames: shows the empty placeholder and hides the data view.
        noDataLayout.setVisibility(View.VISIBLE);
        dataView.setVisibility(View.GONE);
    }

    @Override
    public void setChatUser(UserProfile chatUser) {
        this.chatUser = chatUser;
    }


    @Override
    public void initView() {
        // Returns to the list by hiding the combined countdown/download frame. Its two children
        // keep their old visibility and are set again the next time the frame is shown.
        gameListRootView.setVisibility(View.VISIBLE);
        countDownAndDownloadView.setVisibility(View.GONE);
    }


    @Override
    public void showCountDown(String gameId, boolean isInviter) {
        Logger2.info(TAG, "showGameCountDownView gameId = " + gameId + " isInviter = " + isInviter);
        // Clears old text first so that a stale count is not visible before the first
        // updateCountDown.
        countDownView.setText("");
        GamesRepository gameRepository = GamesRepository.getInstance(activity);
        GameInfo2 game = gameRepository.getGame(gameId);
        // An unknown game id leaves the panel unchanged apart from the cleared countdown text.
        if(game == null) {
            Logger2.info(TAG, "showGameCountDownView game == null return");
            return;
        }

        gameNameView.setText(game.getName());
        Glide.with(AppContext.application).load(game.getIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(gameBgView);

        // Inside the combined frame, exactly one of the countdown card and the download card is
        // visible.
        gameListRootView.setVisibility(View.GONE);
        countDownAndDownloadView.setVisibility(View.VISIBLE);
        // count down
        countDownRootView.setVisibility(View.VISIBLE);
        downloadRootView.setVisibility(View.GONE);

        // Both branches share this listener; its isInviter flag decides whether a click cancels
        // the invite or starts the download.
        InviteClickListener btnClickListener = new InviteClickListener(gameId, isInviter);
        // An invitee gets a join-styled button plus the separate cancel button to decline. An
        // inviter's join button becomes a cancel-invite button instead, and the separate cancel
        // button is hidden.
        if(!isInviter) {
            joinButton.setBackgroundResource(R.drawable.btn_game_join);
            joinButton.setText(R.string.btn_join);
            joinButton.setTextColor(activity.getResources().getColor(R.color.colorCommonWhite));
            joinButton.setOnClickListener(btnClickListener);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            joinButton.setBackgroundResource(R.drawable.btn_game_cancel_invite);
            joinButton.setText(R.string.dialog_cancel);
            joinButton.setTextColor(Color.parseColor("#FFFF4343"));
            joinButton.setOnClickListener(btnClickListener);
            cancelButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void showDownload(String gameId, boolean isInviter) {
        Logger2.info(TAG, "showGameDownloadView gameId = " + gameId + " isInviter = " + isInviter);
        // When the network check fails, the panel stays as it is and no fetch starts.
        if (!ConnectivityMonitor.getInstance(activity).checkNetwork(containerView)) {
            return;//网络不可用。
        }

        // A non-empty path skips the fetch and goes straight to joinGame with the same inviter
        // flag.
        if(!TextUtils.isEmpty(presenter.getDownloadPath(gameId))) {
            // already downloaded
            presenter.joinGame(gameId, isInviter);
            return;
        }

        // start new download
        GamesRepository gameRepository = GamesRepository.getInstance(activity);
        GameInfo2 game = gameRepository.getGame(gameId);
        // An unknown game neither switches the panel nor starts a fetch.
        if(game == null) {
            Logger2.info(TAG, "showGameDownloadView game == null" + gameId);
            return;
        }
        gameListRootView.setVisibility(View.GONE);
        countDownAndDownloadView.setVisibility(View.VISIBLE);
        // count down
        countDownRootView.setVisibility(View.GONE);
        downloadRootView.setVisibility(View.VISIBLE);

        // get game bg
        Glide.with(AppContext.application).load(game.getIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(gameBgView);

        // The listener captures this request's game id and role, so the later join uses them even
        // if the fields change.
        DownloadCardListener uiCallback = new DownloadCardListener(gameId, isInviter, this);
        // Only one fetch is active at a time; the older one is cancelled before a new fetcher
        // replaces it.
        if (downloadCard != null) {
            downloadCard.cancelFetch();
        }
        downloadCard = new GameUrlFetcher(activity);
        downloadCard.fetchUrl(gameId, uiCallback);
    }

    /**
     * 下载进度监听
     */
    private static class DownloadCardListener implements GameUrlFetcher.UrlCallback {
        private String gameId;
        private boolean isInviter;

        private WeakReference<GameBoxChatGameListFragment> fragmentRef;

        private DownloadCardListener(String gameId, boolean isInviter, GameBoxChatGameListFragment fragment) {
            this.gameId = gameId;
            this.isInviter = isInviter;
            fragmentRef = new WeakReference<>(fragment);

            Logger2.info(TAG, "CustomIDownloadCard: mGameId = " + gameId +" mIsInviter = "+ isInviter);
        }

        @Override
        public void onStatus(int progress, String tips) {
            Logger2.debug(TAG, "setDownloadProgress: downloadProgress = " + progress + " text = " + (tips == null ? "" : tips));
            GameBoxChatGameListFragment gameListFragment = fragmentRef.get();
            // Also covers a fragment whose progress view has not yet been found.
            if (gameListFragment == null || gameListFragment.downloadProgressView == null) {
                Logger2.debug(TAG, "setDownloadProgress: mWeakReference.get() == null or setDownloadProgress: mDownloadProcessView == null ");
                return;
            }

            // Made visible on each update because onUrlReady hides it at the end of a previous
            // fetch.
            if(gameListFragment.downloadProgressView.getVisibility() == View.GONE ||
                    gameListFragment.downloadProgressView.getVisibility() == View.INVISIBLE) {
                gameListFragment.downloadProgressView.setVisibility(View.VISIBLE);
            }
            gameListFragment.downloadProgressView.setProgress(progress);
        }

        @Override
        public void onUrlReady(String url) {
            GameBoxChatGameListFragment f = fragmentRef.get();
            if(f == null) {
                return;
            }
            // Hides the progress bar, then joins with this listener's stored game id and role.
            f.downloadProgressView.setVisibility(View.GONE);
            Logger2.info(TAG, "CustomIDownloadCard: PROGRESS_FINISHED mGameId = " + gameId +" mIsInviter = "+ isInviter);
            f.presenter.joinGame(gameId, isInviter);
        }

        @Override
        public void onFailure(String msg) {
            // A failed fetch is logged and the panel returns to the game list.
            Logger2.info(TAG, "onFetchError msg = " + msg);
            GameBoxChatGameListFragment f = fragmentRef.get();
            if (f != null) {
                f.initView();
            }
        }
    }

    /**
     * 邀请监听
     */
    private class InviteClickListener implements View.OnClickListener {
        private String gameId;
        private boolean isInviter;

        public InviteClickListener( String gameId, boolean isInviter) {
            this.gameId = gameId;
            this.isInviter = isInviter;
        }

        @Override
        public void onClick(View v) {
            if (isInviter) {
                initView();
                presenter.cancelInvite();
                SocialMessageManager.getInstance().insertUserMessage(getActivity().getString(R.string.cancel_invated), chatUser.accountId);
            } else {
                showDownload(gameId,false);
            }
        }
    }

    @Override
    public void updateCountDown(int text) {
        // Formats the count as a decimal string into the countdown template; for example, 15
        // becomes "15" inside that resource string.
        countDownView.setText(String.format(activity.getString(R.string.chat_time_count_down), String.valueOf(text)));
    }

    @Override
    public void showOtherCancelled() {

        // Every end-state callback follows the same pattern: return to the list, then insert a
        // message about the reason into the chat with the partner's account id.
        initView();

        SocialMessageManager.getInstance().
                insertUserMessage(getActivity().getString(R.string.battle_battler_other_cancel), chatUser.accountId);
    }

    @Override
    public void showTimeout() {
        initView();

        SocialMessageManager.getInstance().
                insertUserMessage(getActivity().getString(R.string.time_out_inviter), chatUser.accountId);

    }

    @Override
    public void showBlocked() {
        initView();
        SocialMessageManager.getInstance().
                insertUserMessage(getActivity().getString(R.string.cannot_send_msg_reason_set_in_black_list), chatUser.accountId);
    }

    @Override
    public void showBlockedBySelf() {
        initView();
        SocialMessageManager.getInstance().
                insertUserMessage(getActivity().getString(R.string.blacked_other_by_self), chatUser.accountId);
    }


    public void setPresenter(ChatPageContract.GameListPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Thread id, type and agreement flag are passed by value, so later field changes reach the
     * presenter only through init.
     */
    protected ChatPageContract.GameListPresenter newPresenter() {
        return new ChatGameListPresenter(activity, this, chatUser, threadId, threadType, isAgreed);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 2001 with an OK result and non-null data, and joins the
        // returned game id as inviter.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            long threadId = data.getLongExtra("EXTRA_THREAD_ID", -1L);
            int threadType = data.getIntExtra("EXTRA_THREAD_TYPE", 1);
            long userId = data.getLongExtra("EXTRA_CHAT_USER", -1);
            String gameId = data.getStringExtra("EXTRA_RESULT_GAME_ID");

            presenter.joinGame(gameId,true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only the separate cancel button is routed through this listener.
            case R.id.btn_cancel:
                cancelInvite();
                break;
        }

    }

    /**
     * An invitee declining returns to the list, stops the download through the presenter and
     * inserts the cancel message.
     */
    private void cancelInvite() {
        initView();
        presenter.cancelDownload();

        SocialMessageManager.getInstance().insertUserMessage(getActivity().getString(R.string.cancel_invated), chatUser.accountId);
    }

    @Override
    public void onDestroyView() {
        // Cancels the fetch before super tears the view down.
        if(downloadCard!=null) {
            downloadCard.cancelFetch();
        }

        super.onDestroyView();
    }

    /**
     * A system account always forces GONE whatever the argument. The null check covers calls made
     * before onViewCreated.
     */
    public void setButtonVisibility(int visibility) {
        if (SocialFriendManager.getInstance().isSystemUserId(chatUser.accountId)) {
            visibility = View.GONE;
        }
        if (containerView != null) {
            containerView.setVisibility(visibility);
        }
    }

    /**
     * Returns this fragment for createView; a subclass can override it to supply another view.
     */
    protected ChatPageContract.GameListView getContractView() {
        return this;
    }
}

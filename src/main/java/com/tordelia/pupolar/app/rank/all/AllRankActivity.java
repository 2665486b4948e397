/*
 * Shows a paged score ranking for one of the player's recently played games, chosen from a game
 * list fragment at the top of the screen. onCreate builds the views, adds MineGameListFragment and
 * starts MyGamesPresenterImpl. Its showGames/showEmpty results go through the handler to the main
 * thread, and onRecentGames hands the games to the fragment. Picking a game runs loadRankFor,
 * which resets the paging state and asks RankPresenterImpl for page 1 of 20 items. showRankData
 * appends each page, and the scroll listener asks for the next page while hasMore is true.
 */
package com.tordelia.pupolar.app.rank.all;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.game.gamelist.MineGameListFragment;
import com.tordelia.pupolar.app.game.gamelist.card.MyGameCallback;
import com.tordelia.pupolar.app.game.mygames.MyGamesContract;
import com.tordelia.pupolar.app.game.mygames.MyGamesPresenterImpl;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.near.LoadMoreOnScrollListener;
import com.tordelia.pupolar.app.rank.AllRankAdapter;
import com.tordelia.pupolar.app.rank.MyRankData;
import com.tordelia.pupolar.app.rank.RankContract;
import com.tordelia.pupolar.app.rank.RankItem;
import com.tordelia.pupolar.app.rank.RankPresenterImpl;
import com.tordelia.pupolar.app.rank.RankResult;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.LoadingView;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareConfig;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllRankActivity extends BaseActivity implements MyGamesContract.MyGamesView, RankContract.RankView, WelfareCallbacks.WelfareDataCallback  {
    private static final String TAG = "AllRankActivity";

    private LoadingView loadingView;
    private ImageView backArrow;
    private RecyclerView rankList;
    private AllRankAdapter adapter;
    private RankContract.RankPresenter presenter;
    private List<MyGameResponse> recentGames;
    private MyGameResponse myGame;
    private ImageView shareButton;


    private TextView topRankView, topScoreView, topCountView, topWinView;
    private TextView rankValue, scoreValue, countValue, winValue;

    private String gameId;
    /**
     * Next page number to request; it starts at 1, goes up by one after each page is shown, and
     * loadRankFor sets it back to 1.
     */
    private int page = 1;
    /**
     * No shown code changes it, so every rank request here passes sort type 1.
     */
    private int sortType = 1;
    /**
     * Starts as the list given to the adapter in initViews; a page-1 result replaces it with the
     * result's own list.
     */
    private List<RankItem> rankItems;
    private int totalCount = 0;
    /**
     * True once a header row for the player has been put at index 0, so that row is left out when
     * items are compared with totalCount.
     */
    private boolean hasMyRank = false;
    private boolean hasMore = false;//取决于返回的数据中是否还有更多
    private TextView myRankTitle;
    private LinearLayout myRankInfo;

    /**
     * Page numbers already merged into rankItems, so a repeated response for the same page is
     * dropped.
     */
    private HashMap<Integer, Boolean> loadedPages = new HashMap<Integer, Boolean>();

    private MyGameResponse selectedGame = null;
    /**
     * Position of selectedGame in the latest game list, or -1 if none matched; passed to the
     * fragment along with the select listener.
     */
    private int selectedIndex = -1;
    private View gameContainer;
    private MineGameListFragment gameListFragment;
    private FragmentManager fragmentManager;
    private Context context;

    private MyGamesPresenterImpl myGamesPresenter;
    private TaskBasicPresenter welfareHelper;
    private WelfareConfig welfareSession;
    private long startTime;
    /**
     * Created without a Looper, so it is bound to the main thread that builds the activity. Code
     * 100 carries the game list and code 101 means there is nothing to show.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // showGames is the only sender of code 100, and it always attaches an
                    // ArrayList of MyGameResponse.
                    List<MyGameResponse> games = (List<MyGameResponse>)msg.obj;
                    onRecentGames(games);
                    break;
                case 101:
                    showNoData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        StatusBarUtil2.setStatusBarStyle(this,false);
        setContentView(R.layout.activity_rank_platform);
        // initViews must run first: it binds rankList and adds the game list fragment that
        // onRecentGames later uses.
        initViews();
        welfareSession = new WelfareConfig();
        welfareHelper = new TaskBasicPresenter(getApplicationContext(),this);
        myGamesPresenter = new MyGamesPresenterImpl(context, null,this);
        // Starts loading recent games; the answer comes back through showGames or showEmpty.
        myGamesPresenter.start2();
        // Used by onDestroy to work out how long the screen stayed open.
        startTime = System.currentTimeMillis();

        shareButton = (ImageView) findViewById(R.id.rank_game_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs at least one recent game and a selected game with the player's own
                // data. It counts the share and sets the status
                // of task 31 to 1, then shares the score and closes this screen.
                if (recentGames != null && recentGames.size() > 0
                        && selectedGame != null && selectedGame.getMySelf() != null) {
                    welfareSession.incrementSharePkNumber(context);
                    TaskDao.updateTaskStatus(context, String.valueOf(31), 1);
                    shareScore(selectedGame);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.mygame_share_my_score_null),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Created before any rank request can be made; setPresenter may replace it later.
        presenter = new RankPresenterImpl(this);
        rankList.addOnScrollListener(new LoadMoreOnScrollListener() {
            @Override
            public void onReachBottom() {
                // hasMore stays false until a shown page leaves totalCount above the visible row
                // count. Several bottom events can ask for the same page, and showRankData drops
                // the repeats.
                if(hasMore){
                    //load more data
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadRank(gameId, sortType, page, 20);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing if the game has no player data. Any exception from building or sending the
     * share text is caught and ignored.
     */
    public void shareScore(MyGameResponse gameResponse){
        if(gameResponse == null || gameResponse.getMySelf() == null){
            Log.e(TAG, "excepiton share Score");
            return;
        }

        try {
            String curMyGameInfo = "" + gameResponse.getMySelf().getRank();

            // Ranks 1 to 99 are shown as the number; anything else, for example 0 or 150, becomes
            // "99+".
            if (gameResponse.getMySelf().getRank() >= 1 && gameResponse.getMySelf().getRank() <= 99) {

            } else {
                curMyGameInfo = "99+";
            }

            String str = ShareUtil.buildShareText(context,gameResponse.getName(), curMyGameInfo);
            ShareUtil.share(context, str);
        } catch (Exception e) {
        }
    }

    @Override
    public void showRankData(RankResult result) {
        myRankTitle.setVisibility(View.VISIBLE);
        myRankInfo.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        rankList.setVisibility(View.VISIBLE);
        totalCount = result.getTotalCount();

        //避免重复添加
        if(onFragmentAction() ||  page != result.getPage()){
            Logger2.info(TAG, "refreshContractView page num " + page + " has added.");
            return;
        }

        Logger2.debug(TAG, "refreshContractView mPage = " + page);
        // Page 1 starts the list over from the result's list; the player's header row is put in
        // front of it before the adapter gets the new list.
        if(result.getPage() == 1){
            rankItems = result.getRankList();
            //加入当前玩家的总排行数据
            if(result.getMyRank() != null){
                insertMyRank(result.getMyRank());
            }
            adapter.setItems(rankItems);
        }else{
            // Later pages are appended to the same list instance that the adapter already holds.
            rankItems.addAll(result.getRankList());
        }

        loadedPages.put(page, true);
        page++;
        Logger2.debug(TAG, "mContractList size = " + rankItems.size());
        adapter.notifyDataSetChanged();

        // Example: totalCount 45, page 1 gives 20 rows plus the header, so 21 items and len 20; 45
        // > 20 keeps hasMore true. After the pages of 20 and 5, len is 45 and loading stops.
        int len = rankItems.size() - (hasMyRank ? 1 : 0);
        if(totalCount <= len){
            hasMore = false;
        }else{
            hasMore = true;
        }
    }

    /**
     * True only when the current page is marked true; a missing entry counts as not loaded.
     */
    private boolean onFragmentAction(){
        Boolean value = loadedPages.get(page);
        return (value == null || !value) ? false : true;
    }

    @Override
    public void showNoData() {
        Logger2.debug(TAG, "noDataContactView");
        if(rankItems.size() > 0)
            return;
        hasMore = false;
        rankList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
        myRankTitle.setVisibility(View.INVISIBLE);
        myRankInfo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPresenter(RankContract.RankPresenter presenter) {
        this.presenter = presenter;
    }



    /**
     * Does nothing when either argument is null. The copied row is flagged as a header so the
     * adapter can draw it differently.
     */
    private void insertMyRank(MyRankData myRank){
        if(myRank == null || rankItems == null)
            return;
        RankItem myRankItem = new RankItem();
        myRankItem.setNickName(myRank.getNickName());
        myRankItem.setAvatarUrl(myRank.getAvatarUrl());
        myRankItem.setUserId(myRank.getUserId());
        myRankItem.setScore(myRank.getScore());
        myRankItem.setRank(myRank.getRank());
        myRankItem.setHeader(true);

        rankItems.add(0, myRankItem);
        hasMyRank = true;
    }

    /**
     * fragmentManager is set before showGameList runs at the end. myGame is still unset when the
     * adapter is built; loadRankFor passes the chosen game later through setGameResponse.
     */
    private void initViews() {
        gameContainer = findViewById(R.id.rank_game_container);
        myRankInfo = (LinearLayout)findViewById(R.id.my_rank_info);
        initRankInfoViews();
        fragmentManager = getFragmentManager();
        myRankTitle = (TextView)findViewById(R.id.my_rank_title);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        rankList = (RecyclerView) findViewById(R.id.list_rank);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rankItems = new ArrayList<RankItem>();
        adapter = new AllRankAdapter(AllRankActivity.this, rankItems, myGame);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AllRankActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankList.setLayoutManager(layoutManager);
        rankList.setAdapter(adapter);
        showGameList();
    }

    private void initRankInfoViews(){
        topRankView = (TextView)findViewById(R.id.top_rank_view);
        topScoreView = (TextView)findViewById(R.id.top_score_view);
        topCountView = (TextView)findViewById(R.id.top_count_view);
        topWinView = (TextView)findViewById(R.id.top_win_view);

        rankValue = (TextView)findViewById(R.id.rank_value);
        scoreValue = (TextView)findViewById(R.id.score_value);
        countValue = (TextView)findViewById(R.id.count_value);
        winValue = (TextView)findViewById(R.id.win_value);
    }

    /**
     * Needs both getMySelf() and getGameTalent() to be non-null, since loadRankFor calls this
     * without a check. The gap is the top score minus the player's, for example 1200 - 900 = 300.
     */
    private void updateHeader(MyGameResponse game){
        GameTalentResponse myself = game.getMySelf();
        GameTalentResponse gameTalent = game.getGameTalent();
        int myScore = myself.getScore();
        int maxScore = gameTalent.getScore();
        int totalNum = myself.getTotalCount();
        int winNum = myself.getWinCount();
        int myRank = myself.getRank();
        String winText = Utilities2.formatPercent(totalNum, winNum);
        String rankText = "99+";
        if (myRank >= 1 && myRank <= 99) {
            rankText = "" + myRank;
        }
        String scoreText = String.valueOf(myScore);
        String countText = String.valueOf(myself.getTotalCount());
        // For game type 1 the win column is hidden, and the gap title is only set when rank type
        // is also 1. Other types always show the gap title and the win rate.
        if(game.getGameType() == 1){
            if(game.getRankType() == 1){
                myRankTitle.setText(String.format(context.getString(R.string.game_score_gap_level),  (maxScore - myScore)));
            }
            topWinView.setVisibility(View.GONE);
            winValue.setVisibility(View.GONE);
        }else{
            myRankTitle.setText(String.format(context.getString(R.string.game_score_gap), (maxScore - myScore)));
            topWinView.setVisibility(View.VISIBLE);
            winValue.setVisibility(View.VISIBLE);
        }

        rankValue.setText(rankText);
        scoreValue.setText(scoreText);
        countValue.setText(countText);
        winValue.setText(winText);
    }

    /**
     * The old fragment, if any, is hidden in the same transaction. A new one is added only the
     * first time; from onCreate it is null, so it gets added.
     */
    private void showGameList(){
        gameContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideGameList(transaction);
        if (gameListFragment == null){
            gameListFragment = new MineGameListFragment();
            transaction.add(R.id.rank_game_container, gameListFragment);
        }
        transaction.commit();
    }

    private void hideGameList(FragmentTransaction transaction){
        if (gameListFragment != null){
            transaction.hide(gameListFragment);
        }
    }

    /**
     * Runs on the main thread through the handler. The select listener gets selectedIndex so the
     * fragment can mark the game found in showGames.
     */
    private void onRecentGames(List<MyGameResponse> games){
        recentGames = games;
        if (recentGames != null && recentGames.size() > 0) {
            gameListFragment.updateGames(context, recentGames);
            gameListFragment.setSelectListener(new MyGameCallback() {
                @Override
                public void onGameSelected(MyGameResponse response) {
                    selectedGame = response;
                    loadRankFor(response);
                }
            }, selectedIndex);
        }else{
            Logger2.error(TAG, "there recent play games data is error!");
            showNoData();
        }
    }

    /**
     * Clearing rankItems, loadedPages and hasMyRank and setting page to 1 before the request lets
     * showRankData take its page-1 path with no rows left from the previous game.
     */
    private void loadRankFor(MyGameResponse response){
        myGame = response;
        adapter.setGameResponse(myGame);
        updateHeader(response);
        rankItems.clear();
        loadedPages.clear();
        hasMyRank = false;
        page = 1;
        gameId = response.getGameId();
        presenter.loadRank(gameId, sortType, page, 20);
    }

    /**
     * Puts the key and title into the intent extras under "gameId" and "gameName".
     */
    public static void start(Context context, String appKey, String appTitle) {
        Intent intent = new Intent(context, AllRankActivity.class);
        intent.putExtra("gameId", appKey);
        intent.putExtra("gameName", appTitle);
        context.startActivity(intent);
    }

    @Override
    public void showGames(MyGameBundle games) {
        if (games != null && games.gamesByPackage != null && games.gamesByPackage.size() > 0) {
            List<MyGameResponse> allGames = new ArrayList<>(games.gamesByPackage.values());

            if(selectedGame != null){
                for(int i = 0; i < allGames.size(); i++){
                    MyGameResponse gameResponse = allGames.get(i);
                    if(gameResponse != null && gameResponse.getGameId().equals(selectedGame.getGameId())){
                        selectedIndex = i;
                        break;
                    }
                }
            }
            Message msg  = handler.obtainMessage();
            msg.what = 100;
            msg.obj = allGames;
            handler.sendMessage(msg);
        } else {
            Message msg  = handler.obtainMessage();
            msg.what = 101;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showEmpty() {
        Message msg  = handler.obtainMessage();
        msg.what = 101;
        handler.sendMessage(msg);
    }

    /**
     * The four welfare callbacks are required by WelfareDataCallback and do nothing on this
     * screen.
     */
    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> tasks) {

    }

    @Override
    public void onSignListLoaded(ArrayList<SignBean> signList, int todayIndex, int daysLong) {

    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> taskMap) {

    }

    @Override
    public void onSignResult(boolean isSuccess, CoinBean coins) {

    }

    @Override
    protected void onDestroy() {
        // Whole seconds since onCreate; integer division drops the rest, so 95400 ms is reported
        // as 95.
        long time = (System.currentTimeMillis() - startTime) / 1000;

        //游戏列表页面的停留时间
        EventReporter.reportPageView("the_list", "" + time);
        super.onDestroy();
    }
}

/*
 * Drives the game hall screen: it turns banner data from the games repository into icon, name and
 * player-count lists for the view, and it keeps the banner cards for click and exposure handling.
 * It also forwards the user's game list from a MyGamesPresenterImpl to the same GameListCallback.
 * Banner data reaches onLoaded(GameListResult) after registerListeners asks for the stored
 * banners. The banners list built there is what reportBannerExposure and onBannerItemClick index
 * into, so those do nothing until a load has filled it. The constructor registers a listener on
 * the ConnectivityMonitor instance, and that listener stays registered until destroy is called.
 * Background jobs fetch coin info and a stored batch flag, and moveFloatingView computes
 * drag-and-snap positions for a floating button.
 */
package com.tordelia.pupolar.app.baoqu.gamehall;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.baoqu.GameListCallback;
import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.gamelist.GameListContract;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.card.CardListBuilder;
import com.tordelia.pupolar.app.game.mygames.MyGamesContract;
import com.tordelia.pupolar.app.game.mygames.MyGamesPresenterImpl;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.bean.GameGroup;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.bean.GameListResult;
import com.tordelia.pupolar.app.model.bean.GameListSnapshot;
import com.tordelia.pupolar.app.model.bean.MyGameBundle;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.WelfareListReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 将banner的数据拉取和处理放在这里
 */

public class GameHallPresenter implements GameListContract.GameListPresenter, MyGamesContract.MyGamesView, GamesRepositoryContract.BannerCallback, GamesRepositoryContract.HomePageCallback {

    private Context context;
    private GameListCallback view;

    /**
     * Banner cards from the last onLoaded that found at least one group, in card order. It is null
     * until then, and the positions passed to the exposure and click methods index into it.
     */
    private ArrayList<BannerBean> banners;
    private HashMap<Integer,BannerBean> bannerMap = new HashMap<>();
    /**
     * 数据管理者
     */
    private GamesRepository dataManager;
    /**
     * 网络状态检测
     */
    private ConnectivityMonitor networkHelper = null;
    /**
     * 网络状态监听回调
     */
    private ConnectivityMonitor.NetworkTypeListener networkListener = new ConnectivityMonitor.NetworkTypeListener() {
        @Override
        public void onNetworkChanged(final int networkType) {
            // The callback is posted to the main-thread executor before it touches the view; a
            // network type of 0 is ignored and any other type calls view.onFinished.
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (networkType != 0) {
                        view.onFinished();
                    }
                }
            });
        }
    };

    /**
     * Supplies the user's game list. This presenter passes itself as that presenter's view, so
     * results come back through showGames and showEmpty.
     */
    private MyGamesPresenterImpl myGamesPresenter;
    public GameHallPresenter(Context context,GameListCallback view){
        this.view = view;
        this.context = context;
        dataManager = GamesRepository.getInstance(context);
        networkHelper = ConnectivityMonitor.getInstance(context);
        // The listener stays on the monitor returned by getInstance until destroy removes it, so
        // destroy must be called when the screen goes away.
        networkHelper.addListener(networkListener);
        myGamesPresenter = new MyGamesPresenterImpl(context,null, this);
    }

    public void notifyFragmentListener(GamelibraryFragment.OnFragmentInteractionListener mListener){
        if (mListener!=null){
            mListener.onFragmentAction();
        }
    }

    /**
     * 上报banner曝光（显示）
     */
    public void reportBannerExposure(int position) {

        // Out-of-range positions are ignored. The hadIml flag on the bean means each bean reports
        // its exposure at most once, however often it is shown again.
        if(null != banners && banners.size() > position){
            BannerBean bannerBean = banners.get(position);
            if(!bannerBean.hadIml){
                bannerBean.hadIml = true;
                EventReporter.reportGameHallBannerShow(bannerBean.mGameName,bannerBean.mSourceId);
            }
        }
    }

    public HashMap<Integer,BannerBean> getBannerMap(){
        return bannerMap;
    }

    /**
     * 点击banner跳转详情
     */
    public void onBannerClicked(BannerBean banner, int position) {

        // 判断是否登录，未登录唤起登录页面
        if (!AccountManager.getInstance().isLoggedIn()) {
            // When the user is not logged in, context must be an Activity for this cast. The login
            // dialog opens only for a GameMainActivity, but the click is reported either way and
            // nothing else runs.
            Activity activity = (Activity) context;
            if (activity instanceof GameMainActivity) {
                ((GameMainActivity) activity).showLoginDialog();
            }
            EventReporter.reportHomeCardClick(String.valueOf(2), "1");
            return;
        }
        // When checkNetwork returns false, the click stops here without navigating or reporting
        // anything.
        if (!ConnectivityMonitor.getInstance(context).checkNetwork(null)) {
            return;
        }

        Intent intent = null;
        if (null != banner) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The banner's deep link gets its file URL appended as the fileUrl query parameter,
            // and the resulting VIEW intent is started from this context.
            Uri u = Uri.parse(banner.mDeepLink).buildUpon().appendQueryParameter("fileUrl",banner.mFileUrl).build();
            intent.setData(u);
            context.startActivity(intent);
            // 上传点击事件日志
            EventReporter.reportGameHallBannerClick(banner.mGameName,banner.mSourceId);
        } else {
            Logger2.error("GameHallPersenter", "this banner is null");
        }

        // This line is also reached for a null banner, so the home-card click is reported even
        // when nothing was opened.
        EventReporter.reportHomeCardClick(String.valueOf(3), "3");
    }

    public void onMyGameClicked(MyGameResponse game) {
        view.onFailed();

        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        // Same login gate as for banner clicks, but the click is reported with card id 15.
        if(!isLogin){
            Activity activity = (Activity) context;
            if(activity instanceof GameMainActivity){
                ((GameMainActivity) activity).showLoginDialog();
            }

            // 上传点击事件日志
            EventReporter.reportHomeCardClick(String.valueOf(15), "1");
            return;
        }
        if (!ConnectivityMonitor.getInstance(context).checkNetwork(null)) {
            return;
        }

        if(null != game){
            // Source type 0 opens the game page and type 1 removes the game through
            // GameDataHelper; any other type does nothing.
            int appType = game.getSourceType();
            if(appType == 0){
                NavigateUtil.openGamePage(context, game.getGameId());
            }else if(appType == 1){
                GameDataHelper.removeGame(game.getGameId());
            }
        }
    }

    /**
     * banner 点击回调
     */
    public void onBannerItemClick(int index) {
        // Maps an index from the banner widget to its card. Indexes past the end are ignored, so
        // no click is handled before banners are loaded.
        if(null != banners && banners.size() > index){
            BannerBean bannerBean = banners.get(index);
            onBannerClicked(bannerBean, index);
        }
    }

    /**
     * Calls stop on the games presenter rather than start2; onRefresh does the same.
     */
    public void refreshMyGames() {
        myGamesPresenter.stop();
    }

    public void queryCoin() {

        Runnable signRun = new Runnable() {

            @Override
            public void run() {
                // The bean stays an empty CoinBean unless the response parses with ret 0; in that
                // case it becomes the response data.
                CoinBean bean = new CoinBean();
                try {
                    String result = ServerRequest.fetchSignInfo();
                    Gson gson = new Gson();
                    WelfareListReq.CoinReq req = gson.fromJson(result, WelfareListReq.CoinReq.class);
                    if (req.getRet() == 0) {
                        bean = req.getData();
                    }
                } catch (Exception e) {
                    Log.e("GameHallPersenter", "queryCoin error is " + e.getMessage());
                }finally {
                    // This runs whether or not the request or parsing throws, so the view gets
                    // exactly one onSignResult per call. The first argument is always false, and
                    // the call is made on the executor thread.
                    view.onSignResult(false, bean);
                }
            }
        };

        AppExecutors2.getDiskIoExecutor().execute(signRun);
    }

    public void updateBatchStatus() {
        Runnable batchStatus = new Runnable() {

            @Override
            public void run() {
                // The request only runs while the stored batch status is false. A response with
                // code "0" gives isDevelop true and stores false, so the next call fetches again.
                // Any other code, or an empty response, stores true and later calls skip the
                // request. An exception leaves the stored value unchanged.
                if(!Utilities2.getBatchStatus()) {
                    try {
                        String result = ServerRequest.fetchTaskList();
                        Log.d("GameHallPersenter", "updateBatchStatus response : " + result);
                        boolean isDevelop = (!TextUtils.isEmpty(result)
                                && "0".equals(new JSONObject(result).getString("code"))) ? true : false;
                        Utilities2.setBatchStatus(!isDevelop);
                        Log.d("GameHallPersenter", "updateBatchStatus isDevelop : " + isDevelop);
                    } catch (Exception e) {
                        Log.e("GameHallPersenter", "updateBatchStatus error is " + e.getMessage());
                    }
                }
            }
        };
        AppExecutors2.getDiskIoExecutor().execute(batchStatus);
    }

    public void moveFloatingView(Activity activity, View view, MotionEvent event) {
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Centres the view under the finger; for example, rawX 40 with a 150px-wide view gives
        // targetLeft -35.
        final int targetLeft = (int) event.getRawX() - view.getWidth()/2;
        final int targetTop = (int) event.getRawY() - view.getHeight()/2;
        int totalPadding;

        // Clamps the horizontal position to the range 0 to screenWidth minus the view width. The
        // -35 above becomes 0, and on a 1080px screen a targetLeft of 1000 becomes 930.
        int left = targetLeft < 0 ? 0 : targetLeft > screenWidth - view.getWidth() ? screenWidth - view.getWidth() : targetLeft;
        totalPadding = 20;
        // Vertically the view stays at least 20px from the top, and its bottom edge stays at least
        // 50dp above the screen bottom.
        int top = targetTop < totalPadding
                ? totalPadding
                : targetTop > screenHeight - (ScreenUtil.dpToPx(activity, 50)) - view.getHeight() ?
                screenHeight - (ScreenUtil.dpToPx(activity, 50)) - view.getHeight() : targetTop;
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.leftMargin = left;
        margin.topMargin = top;
        // The size is reset to 54dp square on every move, whatever size the layout had given it.
        margin.width = ScreenUtil.dpToPx(activity, 54);
        margin.height = ScreenUtil.dpToPx(activity, 54);
        // New RelativeLayout params built from the margins replace the old ones, so any layout
        // rules the view had are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);

        // On release the view snaps to one side, chosen by which half of the screen the raw x
        // falls in. Since 27dp is half of the 54dp size, half of the button ends up past the
        // screen edge.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getRawX() < screenWidth/2) { // 左侧边靠拢
                // Animates leftMargin from the clamped left to -27dp over 500 ms, keeping the top
                // from the drag.
                ValueAnimator animator = ValueAnimator.ofInt(left, -ScreenUtil.dpToPx(activity, 27));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // Here view is the dragged View parameter, which shadows the
                            // GameListCallback field; any exception during an update is ignored.
                            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                            margin.leftMargin = (Integer) animation.getAnimatedValue();
                            margin.topMargin = top;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(margin);
                            view.setLayoutParams(lp);
                        }catch (Exception e){
                        }
                    }
                });
                animator.setDuration(500);
                animator.start();
            } else { // 右侧边靠拢
                // The right snap ends at screenWidth minus 27dp, which again leaves half of the
                // 54dp view past the edge; the right margin is also set to -27dp.
                ValueAnimator animator = ValueAnimator.ofInt(left, screenWidth - ScreenUtil.dpToPx(activity, 27));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                            margin.leftMargin = (Integer) animation.getAnimatedValue();
                            margin.topMargin = top;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(margin);
                            lp.rightMargin = -ScreenUtil.dpToPx(activity, 27);
                            view.setLayoutParams(lp);
                        }catch (Exception e){
                        }
                    }
                });
                animator.setDuration(500);
                animator.start();
            }
        }
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void destroy() {
        // Unregisters the listener added in the constructor. Without this, the monitor keeps
        // calling this presenter and its view.
        networkHelper.removeListener(networkListener);
    }

    /**
     * Banner results arrive in onLoaded only through the local banner load that registerListeners
     * starts.
     */
    @Override
    public void start() {
        // refresh banner data
        dataManager.loadRemoteBanners();
        // 查询我的游戏数据
        myGamesPresenter.start2();
    }

    @Override
    public void registerListeners() {
        // Reads the stored banners; the result comes back through onLoaded(GameListResult).
        dataManager.loadLocalBanners(this);
    }

    public void onRefresh(){
        myGamesPresenter.stop();
    }


    @Override
    public void onLoaded(GameListResult data) {

        // Three parallel lists with one entry per game of the first group, in the same order, so
        // index i in each list describes the same game.
        ArrayList<String> iconList = new ArrayList<String>();
        ArrayList<String> typeList = new ArrayList<String>();
        ArrayList<String> peopleList = new ArrayList<String>();

        if(null!=data){
            try {
                List<GameGroup> groups = data.groups;
                if (null != groups && groups.size() > 0) {
                    // Only the first group feeds the tag lists; any later groups are ignored here.
                    for (GameInfo2 game : groups.get(0).games) {
                        String url = "";
                        // Resource type 1 uses the banner icon; any other type uses the background
                        // icon.
                        if(game.getResType() == 1){
                            url = game.getBannerIconUrl();
                        }else{
                            url=game.getBgIconUrl();
                        }
                        iconList.add(url);
                        typeList.add(game.getName());
                        // Each entry is the player count followed directly by the localized
                        // online-count string.
                        peopleList.add(game.getPlayersCount() + String.format("%s", context.getString(R.string.game_online_count)));
                    }


                    // banner games
                    banners = new ArrayList<BannerBean>();
                    // A new list replaces banners only when groups is non-empty. CardListBuilder
                    // receives the whole result, not just the first group, and only its BannerBean
                    // cards are kept.
                    List<BaseCardBean> items = CardListBuilder.buildHomeCards(data);
                    for (BaseCardBean cardBean : items) {
                        if (cardBean instanceof BannerBean) {
                            banners.add((BannerBean) cardBean);
                        }
                    }
                }
            }catch (Exception e){
                // An exception partway through the loop leaves the lists partly filled, and those
                // partial lists are still passed on below.
                Logger2.error("GameHallPersenter","onLocalBannerLoaded error is " + e.getMessage());
            }catch (Throwable e){
                Logger2.error("GameHallPersenter","onLocalBannerLoaded Throwable is " + e.getMessage());
            }
        }

        // Called on every load, with empty lists when data is null or has no groups.
        view.onTagsLoaded(iconList,typeList,peopleList);
    }

    @Override
    public void onLoaded(GameListSnapshot snapshot) {

    }


    /**
     * 请求我的游戏数据回调
     */
    @Override
    public void showGames(MyGameBundle bundle) {
        if(null != view){
            view.onGamesLoaded(bundle.games);
        }
    }
    @Override
    public void showEmpty() {
        if(null != view){
            // An empty result reaches the view as null rather than as an empty list.
            view.onGamesLoaded(null);
        }
    }
}

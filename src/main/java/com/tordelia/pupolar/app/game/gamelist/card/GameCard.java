/*
 * Binds one GameBean to a home-list game card and reacts to download and click events for that
 * game. createView inflates the layout and caches its child views, so it must run before bindView.
 * bindView fills them as a challenge card or a normal card, sets corner icons or SVGA animations,
 * shows download progress and registers a local broadcast receiver. The receiver acts only on
 * broadcasts whose game id matches the bound bean. Clicks open the game's deep link. The paused
 * flag from onPause/onResume blocks auto-launch after a finished download, and onDestroy
 * unregisters the receiver.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.opensource.svgaplayer.SVGAImageView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameListConfig;
import com.tordelia.pupolar.app.game.gamelist.SvgaImageCache;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.DownloadProcessView;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class GameCard implements View.OnClickListener, CardBinder<GameBean>, CardLifecycle {

    /**
     * Shared SVGA loader obtained in the constructor; it is enabled only when isGooglePlayChannel
     * returns true.
     */
    private SvgaImageCache svgaManager;
    /**
     * Reusable request objects, one per animation view. createView sets their view field, and
     * bindCornerIcons and clearAnimations change only the url before each load, so createView must
     * run before any bind.
     */
    private SvgaImageCache.SvgaLoadRequest labelAnimParams;
    private SvgaImageCache.SvgaLoadRequest piaodaiAnimParams;
    private Context context;
    private View rootView;
    private SVGAImageView labelAnimView;
    private SVGAImageView piaodaiAnimView;
    private View talentIconView;
    private ImageView talentAvatarView;
    private TextView talentNameView;
    private TextView talentScoreView;
    private TextSwitcher onlineSwitcher;
    private TextView playerCountView;
    private TextView gameNameView;
    private ImageView gameIconView;
    private ImageView cornerTopLeftView;
    private ImageView cornerTopRightView;
    private DownloadProcessView downloadProgressView;
    //底部
    private View onlineBottomView;
    //顶部
    private View onlineTopView;
    private GameBean gameBean;
    private DownloadEventBroadcaster downloadManager;
    /**
     * Set only in the constructor, from the screen width at that moment.
     */
    private int cardWidth;
    /**
     * Created by registerReceiver4 on the first bindView and unregistered in onDestroy.
     */
    private GameCardReceiver receiver;
    /**
     * Set by onPause and cleared by onResume; onDownloadComplete launches the game only while this
     * is false.
     */
    private boolean paused = false;
    /**
     * List supplied by the caller and appended to in bindView. Passing the same list to every card
     * means each source id's arena-show event is reported once across all of them.
     */
    private List<String> exposedSourceIds;
    private Random random;
    /**
     * Fallback names for challenge cards whose bean has no talent nickname; one is picked at
     * random per source id and remembered in nickNameCache.
     */
    private String[] nicknames = new String[]{"轻哽咽", "莫放扁舟", "酒易空", "有岁华", "肉多多",
            "玄鸟犹知", "久度北爱", "苏晴", "已上瘾", "热讽我", "薰衣草之恋",
            "我是美妞"};
    /**
     * Caller-supplied map from source id to the fallback nickname chosen for it, so rebinding the
     * same game keeps the same name.
     */
    private Map<String, String> nickNameCache;

    /**
     * Resources are read and the SVGA loader is configured right away, while the two request
     * objects get their views later in createView.
     */
    public GameCard(Context context, List<String> exposedSourceIds, Map<String, String> nickNameCache) {
        this.context = context;
        this.downloadManager = DownloadEventBroadcaster.getInstance(context);
        this.random = new Random();
        this.exposedSourceIds = exposedSourceIds;
        this.nickNameCache = nickNameCache;
        initCardWidth();
        svgaManager = SvgaImageCache.getInstance(context);
        svgaManager.setEnabled(isGooglePlayChannel());
        labelAnimParams = new SvgaImageCache.SvgaLoadRequest();
        piaodaiAnimParams = new SvgaImageCache.SvgaLoadRequest();
    }

    private void initCardWidth() {
        //根据屏幕的宽比,计算卡片的宽,再乘一个比例
        int screenWidth = ScreenUtil.getScreenWidth(context.getResources().getDisplayMetrics());
        int cardMarginSum = context.getResources().getDimensionPixelSize(R.dimen.game_card_total_margin);
        int cardMargin = context.getResources().getDimensionPixelSize(R.dimen.game_card_margin_new);
        float ratioWidth = 0.78f;
        ratioWidth *= 0.5f;
        // Width is half of 78% of the screen width minus the total margins, plus one margin.
        // Example: screen 1080 px, total margin 60 px, margin 10 px gives 0.39 × 1020 + 10 =
        // 407.8, truncated to 407.
        cardWidth = (int) (ratioWidth * (screenWidth - cardMarginSum) + cardMargin);

    }

    private boolean isGooglePlayChannel() {
        // Compares two fixed, different literals, so it returns false: the SVGA loader is disabled
        // and bindCornerIcons takes the bindCornerIcon path for animation types 1 to 3.
        return Objects.equals("p_os", "p_gp");
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // The parent supplies layout params, but attachToRoot is false, so the caller must add the
        // returned view itself.
        View view = inflater.inflate(R.layout.home_card_game, parent, false);
        rootView = view;

        talentIconView = view.findViewById(R.id.mine_card_info_icon);
        talentAvatarView = view.findViewById(R.id.mine_card_info_other_img_head);
        talentNameView = view.findViewById(R.id.mine_card_info_other_nick_name);
        talentScoreView = view.findViewById(R.id.mine_card_info_other_score);
        onlineBottomView = view.findViewById(R.id.card_info_online_bottom_view);
        onlineSwitcher = view.findViewById(R.id.card_info_online_switcher_view);
        onlineTopView = view.findViewById(R.id.card_info_online_top_view);
        playerCountView = view.findViewById(R.id.players);
        gameIconView = view.findViewById(R.id.game_icon);
        gameNameView = view.findViewById(R.id.game_name);
        cornerTopLeftView = view.findViewById(R.id.corner_icon_top_left);
        cornerTopRightView = view.findViewById(R.id.corner_icon_top_right);
        downloadProgressView = view.findViewById(R.id.download_progress);

        labelAnimView = view.findViewById(R.id.label_anim_view);
        piaodaiAnimView = view.findViewById(R.id.piaodai_anim_view);
        // The ribbon animation view is set to play a single loop.
        piaodaiAnimView.setLoops(1);
        //创建动画请求参数

        labelAnimParams.view = labelAnimView;
        piaodaiAnimParams.view = piaodaiAnimView;

        // The TextSwitcher calls this factory to build the TextViews it alternates between for the
        // online count, each 10dp black centered text.
        onlineSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });
        return view;
    }

    @Override
    public void bindView(GameBean data, int position) {
        // A null bean leaves the previous content, listener and receiver untouched.
        if (data == null) {
            return;
        }
        Logger2.debug("GameCard", "bindCardView mGameName: " + data.mGameName);
        // The arena-show event is sent only for position 1000, and only once per source id because
        // the id is added to the shared exposedSourceIds list.
        if (position == 1000 && !exposedSourceIds.contains(data.mSourceId)) {
            EventReporter.reportGameArenaShow(data.mGameName, data.mSourceId);
            exposedSourceIds.add(data.mSourceId);
        }
        // onClick and the receiver both act on whichever bean was bound last.
        this.gameBean = data;

        bindCornerIcons(data);
        rootView.setTag(data);

        // The icon is reloaded only when the URL is empty or differs from the URL tagged on the
        // view by the previous bind, so rebinding the same game in a recycled view skips the image
        // load.
        if (TextUtils.isEmpty(data.mIconUrl) || !data.mIconUrl.equals(gameIconView.getTag(R.id.game_icon))) {
            ImageUtil.loadWithPlaceholder(context.getApplicationContext(), data.mIconUrl, R.drawable.games_default, gameIconView);
            gameIconView.setTag(R.id.game_icon, data.mIconUrl);
        } else {
            Logger2.debug("GameCard", "gameBean.mIconUrl do not ");
        }

        // An exact match on this title selects the challenge layout; mKindTitle must be non-null,
        // or equals throws.
        if (data.mKindTitle.equals("挑战赛")) {
            talentIconView.setVisibility(View.VISIBLE);
            onlineBottomView.setVisibility(View.GONE);
            onlineTopView.setVisibility(View.VISIBLE);
            // The avatar is reloaded when the source id is empty, the bean flags the icon as
            // changed, or the view's tag holds another source id. Because the tag is the source id
            // rather than the URL, a new avatar URL for the same game is picked up only through
            // isTalentIconChanged.
            if (TextUtils.isEmpty(data.mSourceId) ||
                    data.isTalentIconChanged ||
                    !data.mSourceId.equals(talentAvatarView.getTag(R.id.mine_card_info_other_img_head))) {
                Glide.with(context.getApplicationContext()).load(data.mTalentIconUrl)
                        .bitmapTransform(new ImageUtil.CircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(talentAvatarView);
                talentAvatarView.setTag(R.id.mine_card_info_other_img_head, data.mSourceId);
            } else {
                Logger2.debug("GameCard", "gameBean.mTalentIconUrl do not ");
            }
            int arrIndex = new Random().nextInt(nicknames.length);
            String talentNickName = data.mTalentNickName;
            // Only when the bean has no nickname: reuse the name cached for this source id,
            // otherwise take the random pick and cache it, so the name stays stable across
            // rebinds.
            if (TextUtils.isEmpty(talentNickName)) {
                if (arrIndex > nicknames.length) arrIndex = 0;
                if (nickNameCache.containsKey(data.mSourceId)) {
                    talentNickName = nickNameCache.get(data.mSourceId);
                } else {
                    talentNickName = nicknames[arrIndex];
                    nickNameCache.put(data.mSourceId, talentNickName);
                }
            }
            talentNameView.setText(talentNickName);
            // rankStr stays empty for any mRankType other than 1 or 2, leaving only the number.
            String rankStr = "";
            if (data.mRankType == 1) {
                rankStr = context.getResources().getString(R.string.battle_talent_rank);
            } else if (data.mRankType == 2) {
                rankStr = context.getResources().getString(R.string.battle_talent_score);
            }

            int score = data.mTalentSocre;
            // Scores of zero or below are shown as 1. For example, a score of 0 with rank type 1
            // shows 1 followed by the battle_talent_rank string.
            if (score <= 0) {
                score = 1;
            }
            playerCountView.setText(score + rankStr);
            gameNameView.setVisibility(View.VISIBLE);
            gameNameView.setText(data.mGameName);
            talentScoreView.setVisibility(View.VISIBLE);
            bindTalentTime(data);
        } else {
            // The normal layout hides the challenge-only views and reuses talentNameView for the
            // game name.
            talentIconView.setVisibility(View.GONE);
            onlineBottomView.setVisibility(View.VISIBLE);
            onlineTopView.setVisibility(View.GONE);
            talentScoreView.setVisibility(View.GONE);
            gameNameView.setVisibility(View.GONE);
            talentNameView.setText(data.mGameName);
            //随机线上人数
            int random = this.random.nextInt(200) - 100;
            int onLine = data.mPlayerCount + random;
            onlineSwitcher.setText(String.valueOf(onLine));
        }

        // The progress bar shows only when the broadcaster reports progress above 0 and the state
        // manager still marks this game as downloading. Otherwise it is hidden, which also resets
        // a recycled card.
        int progress = downloadManager.getProgress(data.mSourceId);
        if (progress > 0 && DownloadStateManager.getInstance().isDownloading(this.gameBean.mSourceId)) {
            //正在下载,更新视图
            downloadProgressView.setProgress(progress);
            downloadProgressView.setVisibility(View.VISIBLE);
        } else {
            //没下载，或者下载过了
            downloadProgressView.setVisibility(View.GONE);
        }
        //注册广播接收者
        registerReceiver4();
        // Receiver registration happens at most once per card because registerReceiver4 checks the
        // field, while the click listener is set on every bind.
        rootView.setOnClickListener(this);

    }


    private void bindTalentTime(GameBean data) {
        long talentTime = data.mTalentTime;
        String talentTimeUnit = "秒";
        // Zero is shown as 1 second. Negative values pass through unchanged.
        if (talentTime == 0) {
            talentTime = 1;
        }
        // Picks the largest unit that fits, using integer division: 90 gives 1 分钟, 7200 gives 2
        // 小时, exactly 86400 is not over a day so it gives 24 小时, and 90000 gives 1 天.
        if (talentTime > 24 * 3600) {
            talentTime = (int) talentTime / (24 * 3600);
            talentTimeUnit = "天";
        } else if (talentTime >= 60 * 60) {
            talentTime = (int) talentTime / (60 * 60);
            talentTimeUnit = "小时";
        } else if (talentTime >= 60) {
            talentTime = (int) talentTime / (60);
            talentTimeUnit = "分钟";
        }
        String talentTimeStr = context.getResources().getString(R.string.battle_talent_time);
        talentScoreView.setText(talentTimeStr + ":" + talentTime + talentTimeUnit);
    }

    /**
     * Types 1, 2 and 3 load hot_label.svga, new_label.svga or reco_label.svga plus the shared
     * piaodai.svga ribbon when the channel check passes; otherwise they fall back to the static
     * icon. Any other type shows the static corner icon if a URL is set, and otherwise hides both
     * icons and clears both animations.
     */
    private void bindCornerIcons(GameBean data) {
        if (data.mAnimType == 1) {
            //hot
            if (!isGooglePlayChannel()) {
                //非google渠道，不显示svg动画
                bindCornerIcon(data);
            } else {
                cornerTopLeftView.setVisibility(View.GONE);
                cornerTopRightView.setVisibility(View.GONE);

                labelAnimParams.url = "hot_label.svga";
                piaodaiAnimParams.url = "piaodai.svga";
                svgaManager.load(labelAnimParams);
                svgaManager.load(piaodaiAnimParams);
            }
        } else if (data.mAnimType == 2) {
            //new
            if (!isGooglePlayChannel()) {
                //非google渠道，不显示svg动画
                bindCornerIcon(data);
            } else {
                cornerTopLeftView.setVisibility(View.GONE);
                cornerTopRightView.setVisibility(View.GONE);

                labelAnimParams.url = "new_label.svga";
                piaodaiAnimParams.url = "piaodai.svga";
                svgaManager.load(labelAnimParams);
                svgaManager.load(piaodaiAnimParams);
            }
        } else if (data.mAnimType == 3) {
            //recommend
            if (!isGooglePlayChannel()) {
                //非google渠道，不显示svg动画
                bindCornerIcon(data);
            } else {
                cornerTopLeftView.setVisibility(View.GONE);
                cornerTopRightView.setVisibility(View.GONE);

                labelAnimParams.url = "reco_label.svga";
                piaodaiAnimParams.url = "piaodai.svga";
                svgaManager.load(labelAnimParams);
                svgaManager.load(piaodaiAnimParams);
            }
        } else {
            //默认
            if (TextUtils.isEmpty(data.mCornorIconUrl)) {
                cornerTopLeftView.setVisibility(View.GONE);
                cornerTopRightView.setVisibility(View.GONE);

                clearAnimations();
            } else {
                //corner icon
                bindCornerIcon(data);
            }
        }
    }

    /**
     * Resets both animation requests first. The icon is then placed by mCornorPos: 1 is top left,
     * 2 is top right, and any other value hides both corners.
     */
    private void bindCornerIcon(GameBean data) {
        clearAnimations();

        if (data.mCornorPos == 1) {
            //top left
            cornerTopRightView.setVisibility(View.GONE);
            if (!data.mCornorIconUrl.equals(gameIconView.getTag(R.id.corner_icon_top_left))) {
                Glide.with(context.getApplicationContext())
                        .load(data.mCornorIconUrl)
                        .dontAnimate()
                        .dontTransform()
                        .into(cornerTopLeftView);
                cornerTopLeftView.setVisibility(View.VISIBLE);
                cornerTopLeftView.setTag(R.id.corner_icon_top_left, data.mCornorIconUrl);
            }

        } else if (data.mCornorPos == 2) {
            //top right
            cornerTopLeftView.setVisibility(View.GONE);
            if (!data.mCornorIconUrl.equals(gameIconView.getTag(R.id.corner_icon_top_right))) {
                Glide.with(context.getApplicationContext())
                        .load(data.mCornorIconUrl)
                        .dontAnimate()
                        .dontTransform()
                        .into(cornerTopRightView);
                cornerTopRightView.setVisibility(View.VISIBLE);
                cornerTopRightView.setTag(R.id.corner_icon_top_right, data.mCornorIconUrl);
            }
        } else {
            cornerTopLeftView.setVisibility(View.GONE);
            cornerTopRightView.setVisibility(View.GONE);
        }

    }

    /**
     * Both urls are set to null and loaded again, so the loader receives empty requests for the
     * two animation views.
     */
    private void clearAnimations() {
        labelAnimParams.url = null;
        piaodaiAnimParams.url = null;
        svgaManager.load(labelAnimParams);
        svgaManager.load(piaodaiAnimParams);
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that ActionThrottle reports as repeats for this view id.
        if (ActionThrottle.isDuplicate(view.getId())) {
            return;
        }

        //未登录时提示登录
        if (!AccountManager.getInstance().isLoggedIn()) {
            // context must be an Activity here, or the cast throws. Only GameMainActivity shows
            // the login dialog, but the event is reported in either case.
            Activity activity = (Activity) context;
            if (activity instanceof GameMainActivity) {
                ((GameMainActivity) activity).showLoginDialog();
            }
            EventReporter.reportHomeCardClick(String.valueOf(2), "1");
            return;
        }

        // Clicks are ignored unless the list's scroll state is 0.
        if (GameListConfig.getInstance().getScrollState() != 0) {
            return;
        }

        //判断当前网络连接是否可用
        boolean isNetworkAvailable = ConnectivityMonitor.getInstance(context).checkNetwork(view);
        if (!isNetworkAvailable) {
            return;
        }

        // Opens the deep link with the bean's file URL appended as the fileUrl query parameter.
        if (gameBean != null) {
            EventReporter.reportGameArenaClick(gameBean.mGameName, gameBean.mSourceId);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(gameBean.mDeepLink).buildUpon()
                    .appendQueryParameter("fileUrl", gameBean.mFileUrl)
                    .build());
            context.startActivity(intent);

        } else {
            Logger2.error("GameCard", "this game bean is null");
        }

        // This report is sent after the launch attempt, including when gameBean is null.
        EventReporter.reportHomeCardClick(String.valueOf(2), "3");

    }

    /**
     * Listens on the app-local broadcast bus for download updates and click requests. The null
     * check keeps it to a single registration per card.
     */
    private void registerReceiver4() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download.action");
            filter.addAction("BROADCAST_GAME_CARD_CLICK_ACTION");
            receiver = new GameCardReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onResume() {
        this.paused = false;
    }

    @Override
    public void onPause() {
        this.paused = true;
        // onDownloadComplete auto-launches only when the concurrency reads 2, so auto-launch stays
        // off after this call until the value is set to 2 again.
        DownloadEventBroadcaster.getInstance(context).setConcurrency(-1);
    }

    @Override
    public void onDestroy() {
        // 取消下载广播注册
        if (receiver != null) {
            // The field stays non-null after unregistering, so a later bindView on this card does
            // not register again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * 更新下载进度视图
     *
     * @param progress 进度
     */
    private void setDownloadProgress(int progress) {
        // Called from the receiver for state 3; it returns early if createView has not run.
        if (downloadProgressView == null) {
            return;
        }
        downloadProgressView.setVisibility(View.VISIBLE);
        downloadProgressView.setProgress(progress);
    }

    /**
     * 下载完毕
     *
     * @param fileUrl 下载完成的文件地址
     */
    private void onDownloadComplete(String fileUrl) {
        Logger2.debug("GameCard", "onDownloadComplete..." + fileUrl);
        if (downloadProgressView == null || context == null) {
            return;
        }

        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        Logger2.debug("GameCard", "isPause = " + this.paused);
        // gameBean is non-null here because the receiver checked it before calling. Storing the
        // URL on the bean means later clicks pass the downloaded file as fileUrl.
        gameBean.mFileUrl = fileUrl;
        downloadProgressView.setVisibility(View.GONE);
        //更改状态
        DownloadStateManager.getInstance().clearDownloading(gameBean.mSourceId);
        //未暂停时开始游戏
        if (!this.paused && 2 == DownloadEventBroadcaster.getInstance(context).getConcurrency()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(gameBean.mDeepLink).buildUpon()
                    .appendQueryParameter("fileUrl", fileUrl)
                    .build());
            context.startActivity(intent);
            EventReporter.reportHomeCardClick(String.valueOf(2), "4");

        } else {
            Logger2.error("GameCard", "onDownloadComplete,but not start game!!! isPause = " + this.paused);
        }
    }

    private void onDownloadError() {
        // Hides the progress bar and clears the downloading mark, so the next bind will not show
        // the bar, then shows the download_error toast.
        if (downloadProgressView == null || context == null || gameBean == null) {
            return;
        }
        downloadProgressView.setVisibility(View.GONE);
        //更改状态
        DownloadStateManager.getInstance().clearDownloading(gameBean.mSourceId);
        //提示
        ToastUtil.show(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }

    /**
     * Inner receiver, so it can read the enclosing card's bound bean and views.
     */
    private class GameCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("download.action".equalsIgnoreCase(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // gameId selects the game, info carries the file URL on completion, percent is the
                // progress and state is the event kind. Missing ints read as 0, which matches no
                // state branch.
                String sourceId = bundle.getString("gameId");
                String info = bundle.getString("info");
                int progress = bundle.getInt("percent");
                int state = bundle.getInt("state");

                // Ignore broadcasts for other games, or when no bean is bound.
                if (TextUtils.isEmpty(sourceId) || gameBean == null || TextUtils.isEmpty(gameBean.mSourceId) || !gameBean.mSourceId.equals(sourceId)) {
                    return;
                }

                // Events are also dropped once the state manager no longer marks this game as
                // downloading, for example after a completion or an error cleared it.
                if (!DownloadStateManager.getInstance().isDownloading(gameBean.mSourceId)) {
                    return;
                }

                // State 3 updates progress, 1 completes the download with info as the file URL,
                // and 2 reports an error; other values are ignored.
                if (state == 3) {
                    //正在下载,更新视图
                    setDownloadProgress(progress);
                } else if (state == 1) {
                    //下载完毕
                    onDownloadComplete(info);
                } else if (state == 2) {
                    //下载失败，提示
                    onDownloadError();
                }
            } else if (Objects.equals("BROADCAST_GAME_CARD_CLICK_ACTION", action)) {
                //收到点击广播,触发卡片点击一次
                String sourceId = intent.getStringExtra("gameId");
                // A click broadcast for this game runs performClick, so it passes through the same
                // throttle, login, scroll and network checks as a tap.
                if (TextUtils.isEmpty(sourceId) || gameBean == null || TextUtils.isEmpty(gameBean.mSourceId) || !gameBean.mSourceId.equals(sourceId)) {
                    return;
                }
                rootView.performClick();
            }
        }
    }
}

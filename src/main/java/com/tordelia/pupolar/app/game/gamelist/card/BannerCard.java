/*
 * Renders a banner card in the game list and acts on taps by opening a game, downloading it, or
 * opening a web page. The constructor computes the card height. createView inflates the layout and
 * applies that height. bindView fills the views for the current BannerBean and registers one local
 * broadcast receiver. When a game banner's deep link cannot be opened, a tap marks its source id
 * as downloading in DownloadStateManager and starts the download. The receiver then accepts
 * broadcasts only for that marked id and drives the progress bar, completion or error handling.
 * The paused flag from onResume and onPause, together with the broadcaster's concurrency value,
 * decides whether a finished download is launched.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.game.gamelist.GameListConfig;
import com.tordelia.pupolar.app.game.gamelist.bean.BannerBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.DownloadProcessView;

import java.util.Random;

public class BannerCard implements View.OnClickListener, CardBinder<BannerBean>, CardLifecycle {
    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private TextSwitcher onlineCountView;
    private TextView playersView;
    private ImageView cornerLeftView;
    private ImageView cornerRightView;
    private View rootView;
    private DownloadProcessView progressView;

    /**
     * Item from the latest bind; onClick and the receiver read it, so they act on whatever was
     * bound last.
     */
    private BannerBean bean;
    /**
     * Set by onPause and cleared by onResume; a completed download is launched only while this is
     * false.
     */
    private boolean paused = false;
    private DownloadEventBroadcaster downloadManager;


    /**
     * Computed once in the constructor and applied to the root view in createView.
     */
    private int cardHeight;
    private Random random;

    public BannerCard(Context context) {
        this.context = context;
        downloadManager = DownloadEventBroadcaster.getInstance(context);
        random = new Random();
        computeCardHeight();
    }

    /**
     * For a 1080 px screen and a 40 px total margin, the width is 1040 and the ratio part is 1040
     * × 0.38 = 395.2; the game_card_margin is added and the sum is truncated to int.
     */
    private void computeCardHeight() {
        int cardWidth = ScreenUtil.getScreenWidth(context.getResources().getDisplayMetrics()) - context.getResources().getDimensionPixelSize(R.dimen.banner_card_total_margin);
        // banner height is a fixed ratio of the available width plus the card margin
        cardHeight = (int) (cardWidth * 0.38F + context.getResources().getDimensionPixelSize(R.dimen.game_card_margin));
    }



    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        rootView = (FrameLayout) inflater.inflate(R.layout.home_card_game, parent, false);
        // Replaces the inflated height so the banner keeps the width-based height computed
        // earlier.
        rootView.getLayoutParams().height = cardHeight;
        iconView = rootView.findViewById(R.id.game_icon);
        nameView = rootView.findViewById(R.id.game_name);
        onlineCountView = rootView.findViewById(R.id.online_count);
        playersView = rootView.findViewById(R.id.players);
        cornerLeftView = rootView.findViewById(R.id.corner_icon_top_left);
        cornerRightView = rootView.findViewById(R.id.corner_icon_top_right);
        progressView = (DownloadProcessView) rootView.findViewById(R.id.download_progress);


        // TextSwitcher needs a factory to create its child TextViews before setText or
        // setCurrentText can be used; each one is 10dip, white and centred.
        onlineCountView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });
        return rootView;
    }

    @Override
    public void bindView(BannerBean item, int position) {
        bean = item;
        rootView.setTag(item);
        // The loaded URL is cached in iconView's tag under game_icon, so rebinding the same item
        // skips a reload; an empty URL always goes through the loader so the placeholder is shown.
        if (TextUtils.isEmpty(item.mBannerIcon) || !item.mBannerIcon.equals(iconView.getTag(R.id.game_icon))) {
            ImageUtil.loadWithPlaceholder(context.getApplicationContext(), item.mBannerIcon, R.drawable.games_default, iconView);
            iconView.setTag(R.id.game_icon, item.mBannerIcon);
        } else {
            Logger2.debug("BannerCard", "gameBean.mIconUrl do not " + item.mBannerIcon);

        }
        rootView.setOnClickListener(this);

        // Type 2 is the web-page banner: every game overlay is cleared and the method returns
        // before the receiver is registered.
        if (bean.mBannerType == 2) {
            playersView.setVisibility(View.GONE);
            nameView.setText("");
            onlineCountView.setCurrentText("");
            cornerLeftView.setVisibility(View.GONE);
            cornerRightView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            return;
        }
        playersView.setVisibility(View.VISIBLE);

        nameView.setText(item.mGameName);
        // nextInt(200) gives 0..199, so the shown count is mPlayerCount - 100 to mPlayerCount +
        // 99. For 500 players that is 400..599, and it is held at zero when it would fall below
        // zero.
        int onlineCount = Math.max(0, item.mPlayerCount + random.nextInt(200) - 100); // + -100
        onlineCountView.setText(String.valueOf(onlineCount));


        // Position 1 uses the left corner view and position 2 the right one, hiding the other; any
        // other position or an empty URL hides both.
        if (!TextUtils.isEmpty(item.mCornorIconUrl)) {

            if (item.mCornorPos == 1) {
                cornerRightView.setVisibility(View.GONE);
                if (!item.mCornorIconUrl.equals(iconView.getTag(R.id.corner_icon_top_left))) {
                    Glide.with(context.getApplicationContext())
                            .load(item.mCornorIconUrl)
                            .into(cornerLeftView);
                    cornerLeftView.setVisibility(View.VISIBLE);
                    cornerLeftView.setTag(R.id.corner_icon_top_left, item.mCornorIconUrl);
                }
            } else if (item.mCornorPos == 2) {
                cornerLeftView.setVisibility(View.GONE);
                if (!item.mCornorIconUrl.equals(iconView.getTag(R.id.corner_icon_top_right))) {
                    Glide.with(context.getApplicationContext())
                            .load(item.mCornorIconUrl)
                            .into(cornerRightView);
                    cornerRightView.setVisibility(View.VISIBLE);
                    cornerRightView.setTag(R.id.corner_icon_top_right, item.mCornorIconUrl);
                }
            } else {
                cornerLeftView.setVisibility(View.GONE);
                cornerRightView.setVisibility(View.GONE);
            }
        } else {
            cornerLeftView.setVisibility(View.GONE);
            cornerRightView.setVisibility(View.GONE);
        }

        // check current download manager status
        int progress = downloadManager.getProgress(item.mSourceId);
        // A positive value restores the bar when a card is rebound in the middle of a download; 0
        // or less hides it.
        if (progress > 0) {
            progressView.setProgress(progress);
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }

        // Only the first bind creates the receiver; it filters on the bean's current source id, so
        // later binds reuse it.
        registerReceiver3();
    }


    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id are dropped by ActionThrottle.
        if (ActionThrottle.isDuplicate(v.getId())) {
            return;
        }

        // A logged-out user gets the login dialog only when the host is GameMainActivity; in every
        // case the tap is reported and nothing else happens.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Activity activity = (Activity) context;
            if (activity instanceof GameMainActivity) {
                ((GameMainActivity) activity).showLoginDialog();
            }

            EventReporter.reportHomeCardClick(String.valueOf(3), ""+1);
            return;
        }

        // Taps are ignored while the list reports any scroll state other than 0.
        if (GameListConfig.getInstance().getScrollState() != 0) {
            return;
        }

        if (!ConnectivityMonitor.getInstance(context).checkNetwork(v)) {
            // network error
            return;
        }


        // A game banner first tries its deep link and falls back to downloading only when that
        // fails.
        if (bean.mBannerType == 1) {
            Logger2.debug("BannerCard", "open game");
            boolean opened = GameLauncher.openDeepLink(context, bean.mSourceId, bean.mDeepLink);
            if (opened) {
                progressView.setVisibility(View.GONE);
                return;
            }

            // onDownloadComplete checks for this value 2 before launching; onPause overwrites it
            // with -1.
            DownloadEventBroadcaster.getInstance(context).setConcurrency(2);

            // download state
            progressView.setVisibility(View.VISIBLE);
            // The receiver ignores broadcasts for ids that are not marked as downloading, so
            // without this mark no progress would reach the card.
            DownloadStateManager.getInstance().markDownloading(bean.mSourceId);

            // start download game file
            DownloadServiceClient.getInstance(context)
                    .downloadGames(new String[]{bean.mSourceId});

            EventReporter.reportHomeCardClick(String.valueOf(3), ""+3);

        } else if (bean.mBannerType == 2) {
            Logger2.debug("BannerCard", "open h5 : " + bean.mUrl);
            NavigateUtil.openWebPageWithBanner(context, bean.mUrl, bean.mBannerTitle, true);
            EventReporter.reportHomeCardClick(String.valueOf(3), ""+2);
        }
    }




    /* download service notify */

    private DownloadStateReceiver receiver;

    /**
     * Registers at most once per card instance with a filter for download.action.
     */
    private void registerReceiver3() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download.action");
            receiver = new DownloadStateReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }


    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
        // Resetting concurrency to -1 means a download that finishes after a pause is not launched
        // automatically.
        DownloadEventBroadcaster.getInstance(context).setConcurrency(-1);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Handles state 3 broadcasts; it shows the bar even if bind had hidden it and does nothing
     * before createView.
     */
    private void updateProgress(int progress) {
        if (progressView == null) return;
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
    }

    private void onDownloadComplete(String downloadPath) {

        Logger2.debug("BannerCard", "onDownloadComplete..." + downloadPath);
        if (progressView == null || context == null || TextUtils.isEmpty(downloadPath)) {
            return;
        }


        // The path comes from the broadcast's info extra and is kept on the bean.
        bean.mFileUrl = downloadPath;

        // game file download complete
        progressView.setVisibility(View.GONE);

        DownloadStateManager.getInstance().clearDownloading(bean.mSourceId);

        // Launching happens only while not paused and while the concurrency is still 2, as set in
        // onClick. Uri.Builder encodes the appended fileUrl value, so any slashes in the path
        // become %2F in the query.
        if (!paused && 2 == DownloadEventBroadcaster.getInstance(context).getConcurrency()) {
            // open scheme
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bean.mDeepLink).buildUpon().appendQueryParameter("fileUrl", downloadPath).build());


            context.startActivity(intent);

            EventReporter.reportHomeCardClick(String.valueOf(3), ""+4);
        }

    }


    /**
     * Hides the bar, clears the downloading mark so later broadcasts for this id are ignored, and
     * shows a short error toast.
     */
    private void onDownloadError() {
        if (progressView == null || context == null || bean == null)
            return;

        // game file download failed
        progressView.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(bean.mSourceId);
        ToastUtil.showToast(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }


    /**
     * Reads the extras gameId, info, percent and state from local download broadcasts to choose
     * the card and the action.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"download.action".equalsIgnoreCase(intent.getAction())) return;
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;


            String sourceId = bundle.getString("gameId");
            String guid = bundle.getString("info");
            int progress = bundle.getInt("percent");
            int state = bundle.getInt("state");

            // Broadcasts for any other source id, or arriving before a bean with a source id is
            // bound, are ignored.
            if (TextUtils.isEmpty(sourceId) || bean == null || TextUtils.isEmpty(bean.mSourceId) || !bean.mSourceId.equals(sourceId)) {
                return;
            }

            if (!DownloadStateManager.getInstance().isDownloading(bean.mSourceId)) {
                return;
            }

            // State 3 updates progress, state 1 completes with info as the file path, and state 2
            // reports failure; other states are ignored.
            if (state == 3) {

                updateProgress(progress);

            } else if (state == 1) {

                onDownloadComplete(guid);

            } else if (state == 2) {

                onDownloadError();
            }
        }
    }


}

/*
 * Builds and drives the home screen header: a game banner carousel, the user's avatar, a message
 * icon and up to three recommended-friend avatars. createView inflates and wires the views once.
 * bindView fills the banner from a HeaderBean, restores any download already in progress,
 * registers a local download receiver, and starts background loads of the profile avatar and the
 * friend list, whose results are posted back to the main thread. Clicking a banner page either
 * opens the game or starts a single download. Download broadcasts, filtered to currentGame, update
 * the progress view and, on completion, launch the game through its deep link if the card is not
 * paused.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.download.DownloadEventBroadcaster;
import com.tordelia.pupolar.app.game.download.DownloadServiceClient;
import com.tordelia.pupolar.app.game.download.DownloadStateManager;
import com.tordelia.pupolar.app.game.gamelist.GameLauncher;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.bean.HeaderBean;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.near.FoundFriendActivity;
import com.tordelia.pupolar.app.social.viewmodel.RetDotViewModel;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.BitmapUtils;
import com.tordelia.pupolar.app.view.DownloadProcessView;
import com.youth.banner.Banner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Header view, including a banner carousel view and a few icons
 */

public class HeaderCard implements View.OnClickListener, ViewPager.OnPageChangeListener, CardBinder<HeaderBean>, CardLifecycle, ProfileUtil.ContentChangedListener {
    private final String tag = "HeaderCard";
    private Context context;
    private ImageView homePhoto;
    private ImageView messageIcon;
    private DownloadProcessView downloadProgress;
    private Banner banner = null;
    private ImageView headIcon1;
    private ImageView headIcon2;
    private ImageView headIcon3;
    private View inviteContainer;
    private ImageView leftArrow;
    /**
     * Holds the three friend avatar views in the order they are added in createView;
     * showFriendAvatars indexes this list by friend position 0 to 2.
     */
    private List<ImageView> headIcons = new ArrayList<>();
    /**
     * The last non-null list passed to showFriendAvatars, handed to FoundFriendActivity on an
     * invite click; it stays null until the network task has posted a result.
     */
    private List<FriendRecommendResponse> friendRecommendList;
    private ProfileUtil userManager;

    /**
     * This field and the next are only read by the log line in updateMessageIcon; the icon itself
     * follows the observed dot count.
     */
    private int unReadFriendNum = 0;
    private int unReadMsgNum = 0;
    /**
     * Set once bindView has filled the banner; onResume calls banner.b() only after that.
     */
    private boolean bannerLoaded;
    private HeaderBean headerBean;

    /**
     * Index of the last page reported to onPageSelected. The value -1 means no page yet, which
     * isCurrentNotDownloaded treats as not downloaded.
     */
    private int currentPage = -1;
    /**
     * onDownloadComplete launches the game only while this is false.
     */
    private boolean isPaused = true; // Assume the initial state is pause

    /**
     * Current gameBean displayed in banner
     */
    private GameBean currentGame;

    /**
     * Download receiver of current game
     */
    private DownloadReceiver downloadReceiver;

    /**
     * Download manager
     */
    private DownloadEventBroadcaster downloadManager;

    /**
     * Unread message red dot count
     */
    private RetDotViewModel retDotViewModel;

    /**
     * Reads the current profile on the disk executor, then posts the avatar URL and sex to the
     * main thread, because Glide's into() must be called there. If there is no profile, the photo
     * is not loaded.
     */
    private Runnable loadBannerTask = new Runnable() {
        @Override
        public void run() {
            ProfileInfo profile = ProfileUtil.getInstance(context).getCurrentProfile();
            if (profile != null) {
                String headUrl = profile.getHeaderImg();
                int sex = profile.getSex();
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadBannerImage(headUrl, sex);
                    }
                });
            }
        }
    };

    /**
     * Runs on the network executor: it sends the location update, parses the reply into
     * recommended friends and posts that list to the main thread for showFriendAvatars.
     */
    private Runnable loadFriendsTask = new Runnable() {
        @Override
        public void run() {
            String result = ServerRequest.sendLocationUpdate();
            List<FriendRecommendResponse> friendRecommendResponseList = ServerResultParser.parseFriendRecommendList(result);
            Logger2.info(tag, "friendRecommendResponseList size = " + friendRecommendResponseList.size());
            final List<FriendRecommendResponse> finalFriendRecommendResponseList = friendRecommendResponseList;
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    showFriendAvatars(finalFriendRecommendResponseList);
                }
            });

        }
    };

    /**
     * The context must be an Activity: bindView casts it to FragmentActivity and onClick casts it
     * to Activity.
     */
    public HeaderCard(Context context) {
        this.context = context;
        downloadManager = DownloadEventBroadcaster.getInstance(context);
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // Inflated without a parent, so the caller must attach the returned view.
        View view = inflater.inflate(R.layout.home_card_head, null);

        // Banner carousel view
        banner = view.findViewById(R.id.banner);
        // The height set below follows the placeholder's aspect ratio, scaled from the screen
        // width.
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();

        // Scale the banner height to the aspect ratio of the placeholder image
        Drawable bannerDrawable = context.getResources().getDrawable(R.drawable.no_banner, null);
        // The height follows the placeholder's aspect ratio, scaled from the screen width.
        // Multiplying before dividing keeps integer precision. For example, a width of 1080 and
        // a 750x300 drawable give 1080*300/750 = 432 px.
        bannerParams.height = (context.getResources().getDisplayMetrics().widthPixels * bannerDrawable.getIntrinsicHeight()) / bannerDrawable.getIntrinsicWidth();
        int margin_bottom = context.getResources().getDimensionPixelSize(R.dimen.home_banner_indicator_margin_bottom);
        banner.a(new BannerImageLoader()).c(margin_bottom).a(5000).a(bannerListener);
        // Page selections reach onPageSelected, which reports banner_show events.
        banner.setOnPageChangeListener(this);

        // User photo
        homePhoto = view.findViewById(R.id.home_photo);
        homePhoto.setOnClickListener(this);

        // Message icon
        messageIcon = view.findViewById(R.id.image_msg);
        messageIcon.setOnClickListener(this);

        // Download progress in banner
        downloadProgress = view.findViewById(R.id.download_progress);
        // Allow clicking, prevent underlying views from clicking
        downloadProgress.setClickable(true);

        headIcon1 = view.findViewById(R.id.img_head_1);
        headIcon2 = view.findViewById(R.id.img_head_2);
        headIcon3 = view.findViewById(R.id.img_head_3);
        // Insertion order fixes which icon shows which friend: index 0 gets the first
        // recommendation.
        headIcons.add(headIcon1);
        headIcons.add(headIcon2);
        headIcons.add(headIcon3);
        inviteContainer = view.findViewById(R.id.invite_container);
        leftArrow = view.findViewById(R.id.img_left_arrow);
        inviteContainer.setOnClickListener(this);
        leftArrow.setVisibility(View.VISIBLE);
        userManager = ProfileUtil.getInstance(context);
        // Registering lets onContentChanged reload the avatar when the profile changes; onDestroy
        // removes the listener.
        userManager.addListener(this);

        return view;
    }

    @Override
    public void bindView(HeaderBean headerBean, int position) {
        // With nothing to show, the method returns before anything is rebound, so the receiver is
        // not registered and the earlier state is kept.
        if (headerBean == null || headerBean.mBannerItems == null) {
            return;
        }

        this.headerBean = headerBean;

        List<String> bannerImages = new ArrayList<>();

        boolean hasDownloadingGame = false;

        // Each banner game with positive progress becomes currentGame and sets the progress view,
        // so the last such game wins. For example, progress values 0, 40 and 70 leave the third
        // game current at 70.
        for (GameBean gameBean : headerBean.mBannerItems) {
            bannerImages.add(gameBean.mIconUrl);
            int progress = downloadManager.getProgress(gameBean.mSourceId);
            if (progress > 0) {
                hasDownloadingGame = true;
                currentGame = gameBean;
                downloadProgress.setProgress(progress);
            }
        }
        banner.c(bannerImages).a();
        // The short-circuit keeps currentGame from being read when no game had progress.
        // Otherwise, the view is shown only if DownloadStateManager still marks that game as
        // downloading.
        if (!hasDownloadingGame || !DownloadStateManager.getInstance().isDownloading(currentGame.mSourceId)) {
            downloadProgress.setVisibility(View.GONE);
        } else {
            // Calls banner.c(), as the click handler does when it starts a download.
            banner.c();
            downloadProgress.setVisibility(View.VISIBLE);
        }
        bannerLoaded = true;

        // The null check inside keeps repeated binds from registering a second receiver.
        registerDownloadReceiver();

        // Load information about current user
        AppExecutors2.getDiskIoExecutor().execute(loadBannerTask);
        // Load information about friends
        AppExecutors2.getNetworkExecutor().execute(loadFriendsTask);
        // The observer is bound to the activity's lifecycle, so LiveData stops calling it once
        // that activity is destroyed.
        retDotViewModel = ViewModelProviders.of((FragmentActivity) context).get(RetDotViewModel.class);
        retDotViewModel.getDotCount().observe((FragmentActivity) context, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                Logger2.info(tag, "onChanged: mRetDotViewModel count = " + count);
                updateMessageIcon(count);
            }
        });
    }

    private void registerDownloadReceiver() {
        if (null == downloadReceiver) {
            IntentFilter filter = new IntentFilter();
            // Must match the action string that DownloadReceiver.onReceive checks.
            filter.addAction("download.action");
            downloadReceiver = new DownloadReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, filter);
        }
    }

    /**
     * A sex value of 1 selects the female drawable for both the placeholder and the error image;
     * any other value selects the male one. The transformation draws the photo as a circle with a
     * white border.
     */
    private void loadBannerImage(String headerUrl, int sex) {
        Glide.with(context.getApplicationContext()).load(headerUrl)
                .placeholder(sex == 1 ? R.drawable.profile_avatar_female : R.drawable.avatar_male)
                .error(sex != 1 ? R.drawable.avatar_male : R.drawable.profile_avatar_female)
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new HeaderPhotoTransformation(context)).into(homePhoto);
    }

    @Override
    public void onContentChanged() {
        // Any profile change reruns the same disk-then-main-thread avatar load.
        AppExecutors2.getDiskIoExecutor().execute(loadBannerTask);
    }

    @Override
    public void onResume() {
        isPaused = false;
        // banner.b() runs only after a bind, and only when the current page's game reports
        // negative progress.
        if (bannerLoaded && banner != null && isCurrentNotDownloaded()) {
            banner.b();
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        // Calls banner.c() without a null check, so createView must have run first.
        banner.c();
    }

    @Override
    public void onDestroy() {
        // Deregister download receiver
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        }

        // Remove the profile listener
        userManager.removeListener(this);
    }

    /**
     * Shows the avatars of recommended friends
     */
    private void showFriendAvatars(List<FriendRecommendResponse> friendRecommendResponseList) {
        // A null list leaves the avatars and the stored list unchanged.
        if (friendRecommendResponseList == null) {
            return;
        }

        friendRecommendList = friendRecommendResponseList;
        for (int i = 0; i < friendRecommendList.size(); i++) {
            // Only display the first three avatars
            if (i <= 2) {
                ImageView view = headIcons.get(i);
                view.setVisibility(View.VISIBLE);
                ImageUtil.loadCircleImage(context, friendRecommendList.get(i).getHeaderImg(), view, R.drawable.avatar_male);
            }
        }
    }

    /**
     * Callable from any thread, because the icon update is posted to the main thread.
     */
    private synchronized void updateMessageIcon(final int count) {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Logger2.info(tag, "mUnReadMsgNum = " + unReadMsgNum + " mUnReadFriendNum = " + unReadFriendNum);
                // A count of 3 shows the new-message drawable; 0 or a negative count shows the
                // plain one.
                if (count > 0) {
                    messageIcon.setImageResource(R.drawable.home_message_new_select);
                } else {
                    messageIcon.setImageResource(R.drawable.home_message_select);
                }
            }
        });
    }

    /**
     * Banner click event
     */
    private com.youth.banner.a.b_2 bannerListener = new com.youth.banner.a.b_2() {
        @Override
        public void a(int position) {
            // Repeated clicks on the same view id are dropped.
            if (ActionThrottle.isDuplicate(banner.getId())) {
                return;
            }

            if (!ConnectivityMonitor.getInstance(context).checkNetwork(banner)) {
                return;
            }

            // Get game information based on picture information;
            if (headerBean != null && headerBean.mBannerItems != null && headerBean.mBannerItems.size() > position) {
                currentGame = headerBean.mBannerItems.get(position);
            } else {
                currentGame = null;
            }
            // No game for this position
            if (currentGame == null) {
                return;
            }

            // A true result ends handling; false falls through to downloading the game.
            if (GameLauncher.openGame(context, currentGame)) {
                return;
            }

            // Otherwise download the game and show the progress
            banner.c();

            // Concurrency 1 is what lets onDownloadComplete auto-launch the game later.
            DownloadEventBroadcaster.getInstance(context).setConcurrency(1);
            DownloadServiceClient.getInstance(context).downloadGames(new String[]{currentGame.mSourceId});
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.VISIBLE);
            // Marking the game lets DownloadReceiver accept its broadcasts and lets bindView
            // restore the progress view.
            DownloadStateManager.getInstance().markDownloading(currentGame.mSourceId);
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the same page, or any selection before a bind, reports nothing.
        if (currentPage == position || headerBean == null || headerBean.mBannerItems == null) {
            return;
        }

        currentPage = position;

        // List of banner entries
        List<GameBean> list = headerBean.mBannerItems;
        Logger2.debug(tag, "onPageSelected: " + currentPage);
        if (position < list.size() && position >= 0) {
            GameBean item = list.get(position);
            if (item == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The page's deep link is reported as link_info in the banner_show event.
            bundle.putString("link_info", item.mDeepLink);
            // report event
            AnalyticsUtil.logEvent("banner_show", bundle);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (ActionThrottle.isDuplicate(v.getId())) {
            return;
        }

        // When not logged in, the login dialog opens only if the host is GameMainActivity; either
        // way, the click goes no further.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Activity activity = (Activity) context;
            if (activity instanceof GameMainActivity) {
                ((GameMainActivity) activity).showLoginDialog();
            }
            return;
        }

        switch (v.getId()) {
            case R.id.home_photo:
                // personal information viewport.
                Intent intent = new Intent(context, PersonProfileActivity.class);
                context.startActivity(intent);
                openPersonalCenter();
                break;
            // Beyond the throttle and login checks, the message icon does nothing here.
            case R.id.image_msg:
                break;
            case R.id.invite_container:
                // jump to friend invitation details
                Bundle bundle = new Bundle();
                bundle.putString("title", context.getString(R.string.invite_friend));
                // The cast needs a Serializable runtime list type; the value is null if friends
                // have not loaded yet.
                bundle.putSerializable("values", (Serializable) friendRecommendList);
                FoundFriendActivity.start(context, bundle);

                break;
        }
    }

    /**
     * Reports entering the personal center
     */
    public void openPersonalCenter() {
        Bundle bundle = new Bundle();
        // The click count is always sent as the string "1".
        bundle.putString("click", String.valueOf(1));
        AnalyticsUtil.logEvent("personal_center_enter", bundle);
    }

    /**
     * Check if current banner game needs to be downloaded
     */

    private boolean isCurrentNotDownloaded() {
        // Unknown state counts as not downloaded, so onResume may still call banner.b().
        if (currentPage == -1 || headerBean == null || headerBean.mBannerItems == null) {
            return true;
        }

        if (currentPage >= headerBean.mBannerItems.size() || headerBean.mBannerItems.get(currentPage) == null) {
            return true;
        }

        GameBean gameBean = headerBean.mBannerItems.get(currentPage);
        // Only negative progress counts as not downloaded. For example, -1 returns true, while 0
        // returns false.
        return downloadManager.getProgress(gameBean.mSourceId) < 0;
    }

    private void updateDownloadProgress(final int progress) {
        // The view is null before createView, so early broadcasts are ignored.
        if (downloadProgress == null) {
            return;
        }

        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(progress);
    }

    private void onDownloadComplete(final String fileUrl) {
        Logger2.debug(tag, "onDownloadComplete..." + fileUrl);
        // An empty file URL leaves the progress view and the download mark as they are.
        if (downloadProgress == null || context == null || TextUtils.isEmpty(fileUrl)) {
            return;
        }

        downloadProgress.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(currentGame.mSourceId);
        banner.b();
        // The game keeps its file URL for later launches.
        currentGame.mFileUrl = fileUrl;

        // The game launches only while resumed and while the concurrency is still the 1 set by the
        // banner click.
        if (!isPaused && 1 == DownloadEventBroadcaster.getInstance(context).getConcurrency()) {
            // Start game.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(currentGame.mDeepLink).buildUpon().appendQueryParameter("fileUrl", fileUrl).build();
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    private void onDownloadError() {
        // Without a current game, there is no download mark to clear.
        if (downloadProgress == null || context == null || currentGame == null) {
            return;
        }
        downloadProgress.setVisibility(View.GONE);
        DownloadStateManager.getInstance().clearDownloading(currentGame.mSourceId);
        banner.b();

        ToastUtil.showToast(context, context.getString(R.string.download_error), Toast.LENGTH_SHORT);
    }

    /**
     * Custom Banner loader
     */
    public class BannerImageLoader extends com.youth.banner.b.a_2 {
        @Override
        public View c(Context context) {
            return b(context);
        }

        @Override
        public void a(Context context, Object path, ImageView imageView) {
            // The context must be an Activity for this cast. Images load only while that activity
            // is alive.
            if (ActivityUtil.isActivityAlive((Activity) context)) {
                Glide.with(context.getApplicationContext()).load(path).placeholder(R.drawable.no_banner).into(imageView);
            }
        }

        @Override
        public ImageView b(Context context) {
            return new ImageView(context);
        }
    }

    /**
     * Receives local download broadcasts and reacts only to those for currentGame.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("download.action".equalsIgnoreCase(intent.getAction())) {
                Bundle data = intent.getExtras();
                if (data == null) {
                    return;
                }
                String gameId = data.getString("gameId");
                String fileUrl = data.getString("info");
                int downloadProgress = data.getInt("percent");
                int downloadState = data.getInt("state");
                // Drops broadcasts that have no game id, arrive with no current game, or concern
                // another game.
                if (TextUtils.isEmpty(gameId) || currentGame == null || !Objects.equals(currentGame.mSourceId, gameId)) {
                    return;
                }

                // Multiple game update notifications have been received, here is the processing to display the progress of one game only.
                if (!DownloadStateManager.getInstance().isDownloading(currentGame.mSourceId)) {
                    return;
                }

                // If it is a progress update notice
                if (downloadState == 3) {
                    updateDownloadProgress(downloadProgress);
                } else if (downloadState == 1) {
                    // Game file download completed
                    onDownloadComplete(fileUrl);
                } else if (downloadState == 2) {
                    onDownloadError();
                }
            }
        }
    }

    /**
     * User portrait conversion
     */
    private static class HeaderPhotoTransformation extends BitmapTransformation {
        private Context context;

        public HeaderPhotoTransformation(Context context) {
            super(context);
            // The application context is kept so the transformation does not hold the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Reuses a pooled bitmap of the output size if one exists, and otherwise allocates
            // one.
            Bitmap bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }
            // Draw the avatar with a white border, the width of the border is retrieved from the dimen parameter.
            BitmapUtils.drawCircularBitmap(bitmap, toTransform, outWidth, outHeight,
                    context.getResources().getDimensionPixelSize(R.dimen.home_photo_border), Color.WHITE);
            return bitmap;
        }

        @Override
        public String getId() {
            // Glide uses this constant id to key cached results of this transformation.
            return "Header_Photo";
        }
    }
}

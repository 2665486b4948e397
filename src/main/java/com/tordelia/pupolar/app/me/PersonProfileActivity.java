/*
 * Shows one account's profile page: a photo banner, name, age and sex badge, constellation,
 * region, id, signature, a voice clip, a like count and a games list, plus the actions around
 * them. The intent extra decides whether it is the signed-in user's own page or another account's
 * page. Bound views, the presenter and its show callbacks share state on this activity. Presenter
 * results come back through the show callbacks; showProfile goes through a main-looper handler
 * into bindProfile, while showUserProfile and the others bind directly. IdPairCache holds the
 * account ids whose add button was pressed, and voiceState tracks the voice player across clicks
 * and player callbacks.
 */
package com.tordelia.pupolar.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.mygames.MyGameGridAdapter;
import com.tordelia.pupolar.app.login.LoginDialogFragment;
import com.tordelia.pupolar.app.me.voice.VoicePlayView;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.LoginInfoDao;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.social.im.BooleanCallback;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AudioPlayer;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ConfirmDialog;
import com.tordelia.pupolar.app.view.DZStickyNavLayouts;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.view.ZoomSelectorImageView;
import com.tordelia.pupolar.app.view.ZoomSelectorTextView;
import com.tordelia.pupolar.social.entity.UserProfile;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class PersonProfileActivity extends BaseMVPActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
        , ProfileEditContract.ProfileEditView, ProfileUtil.ContentChangedListener, AudioPlayer.PlayerCallback {

    /**
     * Assigned only through setPresenter, and used without a null check from initPresenter on, so
     * it must be set before onCreate reaches initPresenter.
     */
    private ProfileEditContract.ProfileEditPresenter presenter;
    private ImageView backImage;

    private ImageView moreImage;
    private ImageView likeImage;
    private TextView likeCountText;
    private Banner banner;
    private DZStickyNavLayouts dataLayout;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private ZoomSelectorImageView sendMessageButton;
    private ZoomSelectorImageView addButton;
    private View visitCard;
    private ViewGroup bottomLayout;
    private ZoomSelectorTextView commonButton;
    private TextView nameText;
    private VoicePlayView voiceView;
    private TextView idText;
    private TextView ageText;
    private TextView constellationText;
    private TextView addressText;
    private TextView signatureText;
    /**
     * Raw account id from the launch intent; null or empty means the signed-in user's own profile,
     * and any other value must be a decimal number because it is parsed with Long.valueOf in many
     * places.
     */
    private String accountId;
    /**
     * Last profile passed to bindProfile, including null; onContentChanged refreshes only while
     * this is non-null.
     */
    private ProfileInfo currentProfile;
    private ProgressAlertDialog loadingDialog;
    private ConfirmDialog moreDialog;
    private NestedScrollView scrollView;
    private TextView noDataText;
    private MyGameGridAdapter gameAdapter;
    private List<MyGameResponse> games;
    /**
     * Written from the disk IO thread by loadUserStatus and read on click, so it stays null until
     * the first background read finishes.
     */
    private LoginInfo userStatus;
    private AudioPlayer voicePlayer;
    /**
     * Voice clip address from the last bound profile; empty or null hides the voice view and makes
     * toggleVoice do nothing.
     */
    private String voiceUrl;
    /**
     * Player state as toggleVoice uses it: 100 means nothing is playing, 101 playing, 102 paused;
     * onStopped and onError2 put it back to 100.
     */
    private int voiceState = 100;

    @Override
    protected BasePresenter2 onFragmentAction() {
        // The presenter is built here as a ProfileBrowsePresenter that gets this activity both as
        // context and as its view.
        return initView();
    }

    @Override
    protected BaseView2 createView() {
        return asView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getDrawable(R.color.colorCommonWhite));

        StatusBarUtil2.setDarkMode(this, false);
        setContentView(R.layout.activity_person_profile);

        // Views must be bound before initPresenter runs, because initPresenter changes their
        // visibility and icons right away.
        bindViews();

        initPresenter();
    }

    /**
     * Keeps the photo wall scroll event to one report for each activity instance.
     */
    private boolean photoWallReported = false;

    /**
     * Looks up every view once, wires the game list and click listeners, and sets up the banner
     * and the loading dialog.
     */
    private void bindViews() {
        backImage = findViewById(R.id.img_back);
        moreImage = findViewById(R.id.img_more);
        likeImage = findViewById(R.id.img_like);
        likeCountText = findViewById(R.id.txt_like);
        findViewById(R.id.parent_view);
        banner = findViewById(R.id.banner);
        dataLayout = findViewById(R.id.rll_data_view);
        recyclerView = findViewById(R.id.recycle_view);
        noDataLayout = findViewById(R.id.rll_no_data);
        sendMessageButton = findViewById(R.id.txt_send_msg);
        addButton = findViewById(R.id.txt_add);
        signatureText = findViewById(R.id.txt_signature);
        commonButton = findViewById(R.id.txt_common_btn);
        nameText = findViewById(R.id.txt_name);
        voiceView = findViewById(R.id.voice);
        idText = findViewById(R.id.txt_id);
        ageText = findViewById(R.id.txt_age);
        constellationText = findViewById(R.id.txt_constellation);
        addressText = findViewById(R.id.txt_address);
        visitCard = findViewById(R.id.rlayout_visit_card);
        visitCard.setBackground(getDrawable(R.drawable.person_profile_top));

        bottomLayout = findViewById(R.id.llayout_bottom);
        scrollView = findViewById(R.id.scroll_view);
        noDataText = findViewById(R.id.text_no_data);
        // The same list object is handed to the adapter here and refilled in place by showGames,
        // so it must never be replaced with a new list.
        games = new ArrayList<>();
        gameAdapter = new MyGameGridAdapter(this);
        gameAdapter.setGames(games);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gameAdapter);
        // Keeping the list from taking focus stops it from pulling the scroll position when it
        // fills.
        recyclerView.setFocusable(false);

        backImage.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        likeImage.setOnClickListener(this);

        // Indicator margin read in pixels from dimens for the banner set-up chain below.
        int MARGIN_BOTTOM_SMALL = getResources().getDimensionPixelSize(R.dimen.home_banner_indicator_margin_bottom);
        banner.a(new BannerImageLoader()).c(MARGIN_BOTTOM_SMALL).a(5 * 1000).a(bannerListener);
        banner.a(false);

        // Only onPageScrollStateChanged does work here; it triggers the single photo wall report.
        banner.setOnPageChangeListener(this);

        // Cancelable, so the user can dismiss it while a presenter call is still running.
        loadingDialog = new ProgressAlertDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.please_waiting));
    }

    /**
     * Decides between own page and someone else's page, adjusts the controls to match, then starts
     * the presenter loads.
     */
    public void initPresenter() {
        voicePlayer = new AudioPlayer(this);

        accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        // Own page when the extra is null or empty or equals the current profile's account id; for
        // example, an extra of "1024" with a current account of 1024 counts as own page.
        boolean isMyUID = (TextUtils.isEmpty(accountId) || ProfileUtil.getInstance(this).getCurrentProfile().getAccountId() == Long.valueOf(accountId));
        if (isMyUID) {
            commonButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            // With the bottom bar gone, the scroll view gets full-size match-parent params.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(frameLayoutParams);
            sendMessageButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            moreImage.setImageResource(R.drawable.ic_userpage_toolbar_edit_select);
            // Only the own page listens for local profile edits; onDestroy removes the listener in
            // both cases.
            ProfileUtil.getInstance(this).addListener(this);
        } else {
            commonButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            moreImage.setImageResource(R.drawable.ic_userpage_toolbar_more_select);
            // A cached id means the add button was already pressed for this account, so the button
            // starts disabled with the special icon.
            if (accountId != null && IdPairCache.containsEntry(Long.valueOf(accountId))) {
                addButton.setBackgroundResource(R.drawable.btn_invite_pk_send);
                addButton.setImageResource(R.drawable.ic_userpage_add_special);
                addButton.setClickable(false);
            }
        }
        // Both loads start only after the views and the own-or-other choice are in place.
        presenter.loadPage(accountId);
        presenter.loadData();
    }

    @Override
    public void onContentChanged() {
        // Only refreshes after a profile has been bound, and re-reads the current profile, which
        // is the own profile, not a fetched one.
        if (currentProfile != null) {
            currentProfile = ProfileUtil.getInstance(this).getCurrentProfile();
            showProfile(currentProfile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This presenter call is made only for another account's page.
        if (!TextUtils.isEmpty(accountId)) {
            presenter.onPause();
        }
        // Re-reads the login info on each resume, so a sign-in done elsewhere is seen on the next
        // img_more click.
        loadUserStatus();
    }


    protected ProfileEditContract.ProfileEditPresenter initView() {
        return new ProfileBrowsePresenter(this, this);
    }

    /**
     * Stores the presenter that initPresenter and the click handlers use.
     */
    public void setPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Every view handled here uses the same key, the class hash, so any throttling applies
        // across all these buttons together.
        if (ActionThrottle.isDuplicate(this.getClass().hashCode())) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_like:
                // The like icon is set to selected and disabled before the presenter call, so it
                // stays in that state even if the request fails.
                if (!TextUtils.isEmpty(accountId)) {
                    boolean networkIsOk = NetworkUtil2.isNetworkAvailable(getApplicationContext());
                    if (!networkIsOk) {
                        ToastUtil.showToast(getApplicationContext(), R.string.error_network_unavailable,
                                Toast.LENGTH_SHORT);
                    } else {
                        likeImage.setImageResource(R.drawable.porfile_fabulous_selected);
                        likeImage.setClickable(false);
                        likeCountText.setText(likeCountText.getText());
                        // The parsed account id goes to presenter.blockUser; showFollowCount later
                        // only logs the outcome.
                        presenter.blockUser(Long.valueOf(accountId));
                    }
                }
                break;
            case R.id.img_more:
                // Same own-page test as initPresenter, checked again on each click.
                boolean isSelfProfile = false;
                if (TextUtils.isEmpty(accountId) || ProfileUtil.getInstance(this).getCurrentProfile().getAccountId() == Long.valueOf(accountId)) {
                    isSelfProfile = true;
                }
                if (isSelfProfile) {
                    // A stored login with platform 6 opens the login dialog instead of the edit
                    // screen; if userStatus has not loaded yet the edit screen opens.
                    if (userStatus != null && userStatus.getPlatform() == 6) {
                        showLoginDialog();
                        return;
                    }
                    Intent intent = new Intent(this, ProfileEditActivity.class);
                    startActivity(intent);
                } else {
                    // On another account's page this presenter call is made, and the presenter
                    // answers through showFollowState, which builds the menu.
                    presenter.unfollowUser();
                }
                break;
            case R.id.txt_send_msg:
                if (!TextUtils.isEmpty(accountId)) {
                    // The same parsed account id is passed in both id positions, with a type value
                    // of 1 and an empty string.
                    GameBoxChatActivity.startChat(this, Long.valueOf(accountId), 1, Long.valueOf(accountId), "");
                }
                break;
            case R.id.txt_add:
                // Own page has no add target; the button is hidden there anyway.
                if (TextUtils.isEmpty(accountId)) {
                    return;
                }
                // The button is disabled and recorded in IdPairCache before the request, so it
                // stays disabled on later page loads even if the request fails.
                addButton.setBackground(getDrawable(R.drawable.btn_invite_pk_send));
                addButton.setImageDrawable(getDrawable(R.drawable.ic_userpage_add_special));
                addButton.setClickable(false);
                IdPairCache.addEntry(Long.valueOf(accountId));
                presenter.followUser(Long.valueOf(accountId));
                break;
            case R.id.voice:
                // The network is checked on every voice tap, including pause and resume of a clip
                // already loaded.
                boolean networkIsOk = NetworkUtil2.isNetworkAvailable(getApplicationContext());
                if (!networkIsOk) {
                    ToastUtil.showToast(getApplicationContext(), R.string.error_network_unavailable,
                            Toast.LENGTH_SHORT);
                    return;
                }
                toggleVoice();
                break;
            default:
                break;
        }
    }

    /**
     * Moves voiceState through 100, 101 and 102; for example, three taps on a clip go 100 to 101
     * (load and play), 101 to 102 (pause), then 102 to 101 (resume).
     */
    private void toggleVoice() {
        if (voiceState == 100) {
            // With no clip address the state stays at 100, so later taps keep doing nothing.
            if (!TextUtils.isEmpty(voiceUrl)) {
                voiceState = 101;
                voicePlayer.play(Uri.parse(voiceUrl), this);
                voicePlayer.startPlayback();
            }
        } else if (voiceState == 101) {
            voiceState = 102;
            voicePlayer.pause();
        } else if (voiceState == 102) {
            voiceState = 101;
            voicePlayer.startPlayback();
        }
    }

    @Override
    public void onStarted(Uri url) {
        voiceView.startAnimation(R.drawable.voice_play_small, R.drawable.voice_play_anim);
    }

    @Override
    public void onPaused(Uri url) {
        voiceView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
    }

    @Override
    public void onStopped(Uri url, boolean playComplete) {
        // Completion or stop resets to 100, so the next tap loads the clip again from the start
        // instead of resuming.
        voiceState = 100;
        voiceView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
    }

    /**
     * Resets the state so the next tap tries a fresh load, and tells the user playback failed.
     */
    @Override
    public void onError2(Uri url, String errorMsg) {
        Logger2.warn(TAG, "onError : " + errorMsg);
        voiceState = 100;
        Toast.makeText(getApplicationContext(), R.string.voice_play_fail, Toast.LENGTH_SHORT).show();
    }

    //对菜单进行显示，isFriend,好友， isBlockedUser，黑名单
    @Override
    public void showFollowState(boolean isFriend, boolean isBlockedUser) {
        // The menu layout is inflated again on each call, and a new ConfirmDialog replaces the old
        // reference in moreDialog.
        View view = LayoutInflater.from(PersonProfileActivity.this).inflate(
                R.layout.dialog_home_page_more_setting_layout, null);
        TextView set_in_black_list = (TextView) view.findViewById(R.id.txt_set_in_black_list);
        TextView delete_friends = (TextView) view.findViewById(R.id.txt_delete_friends);
        TextView remove_black_list = (TextView) view.findViewById(R.id.txt_remove_black_list);
        // A non-friend gets no delete item; a blocked user sees only the remove item, whatever
        // isFriend is.
        if (!isFriend){
            delete_friends.setVisibility(View.GONE);
        }
        if (isBlockedUser){
            set_in_black_list.setVisibility(View.GONE);
            delete_friends.setVisibility(View.GONE);
            remove_black_list.setVisibility(View.VISIBLE);
        }else {
            remove_black_list.setVisibility(View.GONE);
        }
        // Each item first closes the dialog and then makes its own presenter call: refresh,
        // loadMore or onResume.
        set_in_black_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                //拉入黑名单
                presenter.refresh();

            }
        });

        delete_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                //取消关注
                presenter.loadMore();


            }
        });

        remove_black_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                presenter.onResume();
            }
        });

        // The dialog is only created here, so moreDialog is null in the item handlers until the
        // first showFollowState call.
        moreDialog = new ConfirmDialog(PersonProfileActivity.this, view);
        moreDialog.show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any page scroll state change, even a programmatic one, uses up the single report.
        if (!photoWallReported) {
            photoWallReported = true;
            reportPhotoWallScroll();
        }
    }

    /**
     * Sends the event with an empty bundle.
     */
    private void reportPhotoWallScroll() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("scroll_photo_wall", bundle);
    }

    /**
     * A sex value of 0 adds this account to IdPairCache, which disables the add button on later
     * loads; accountId must be numeric here.
     */
    @Override
    public void showGender(int sex) {
        if (sex == 0) {
            IdPairCache.addEntry(Long.valueOf(accountId));
        }
    }


    /**
     * Only logs: a count of 0 is logged as success and any other value as an error.
     */
    @Override
    public void showFollowCount(int count) {
        if (count == 0) {
            Logger2.debug(TAG, "dianzan is successfully");
        } else {
            Logger2.debug(TAG, "dianzan error");
        }
    }

    /**
     * Posts through the main-looper handler, so bindProfile always runs on the main thread
     * whichever thread called this.
     */
    @Override
    public void showProfile(ProfileInfo profile) {
        handler.sendMessage(handler.obtainMessage(10001, profile));
    }

    @Override
    public void showBlockState(boolean isFriends, boolean isInBlackList) {
        Logger2.info(TAG, "isFriends = " + isFriends + " isInBlackList = " + isInBlackList);
        if (isFriends || isInBlackList) {
            addButton.setBackgroundResource(R.drawable.btn_invite_pk_send);
            addButton.setImageResource(R.drawable.ic_userpage_add);
            addButton.setClickable(false);
        } else {
            // The cache is checked before the removal below, so a cached non-friend stays disabled
            // in this call but is enabled on the next one.
            if (!IdPairCache.containsEntry(Long.parseLong(accountId))){
                addButton.setBackgroundResource(R.drawable.home_page_send_add_bg);
                addButton.setImageResource(R.drawable.ic_userpage_add);
                addButton.setClickable(true);
            }
        }

        // Non-friends are removed from the cache, so a pressed add that did not lead to friendship
        // stops blocking the button.
        if (!isFriends){
            IdPairCache.removeEntry(Long.valueOf(accountId));
        }
    }

    @Override
    public void showUserProfile(UserProfile profile) {
        if (profile == null) {
            return;
        }
        List<String> photoWallList = new ArrayList<>();
        String photoWallJson = profile.headerBanner;
        // the photo wall is stored as a JSON array of image URLs
        if (!TextUtils.isEmpty(photoWallJson)) {
            // Gson may return null, for example for the text null, and the check below handles
            // that.
            photoWallList = new Gson().fromJson(photoWallJson, new TypeToken<List<String>>() {}.getType());
        }
        // An empty or missing wall falls back to a single image, the head image; for example "[]"
        // gives a one-item list.
        if (photoWallList == null || photoWallList.size() == 0) {
            photoWallList = new ArrayList<>();
            photoWallList.add(profile.headImgUrl);
        }
        banner.c(photoWallList)
                .a();

        // Unlike bindProfile, an empty nickname clears any earlier name.
        if (!TextUtils.isEmpty(profile.nickName)) {
            nameText.setText(profile.nickName);
        } else {
            nameText.setText("");
        }

        voiceUrl = profile.personVoice;

        if (TextUtils.isEmpty(voiceUrl)) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
            voiceView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
        }

        likeCountText.setText(String.valueOf(profile.personLike));
        // unsavedFlag 1 shows the like as selected and disables further taps.
        boolean liked = profile.unsavedFlag == 1;
        likeImage.setImageResource(liked ? R.drawable.porfile_fabulous_selected : R.drawable.porfile_fabulous_normal);
        likeImage.setClickable(!liked);

        // An age of -1 means no age, shown as empty text.
        if (profile.age != -1) {
            ageText.setText(String.valueOf(profile.age));
        } else {
            ageText.setText("");
        }

        Resources resource = getResources();
        Drawable normalDrawable ;
        // Sex 2 takes the male icon and every other value the female icon, but only sex 1 and 2
        // actually attach it below.
        if (profile.sex == 2) {
            normalDrawable = resource.getDrawable(R.drawable.image_male);
        } else {
            normalDrawable = resource.getDrawable(R.drawable.image_female);
        }
        normalDrawable.setBounds(0, 0, normalDrawable.getIntrinsicWidth(),
                normalDrawable.getIntrinsicHeight());

        if (profile.sex == 1) {
            ageText.setCompoundDrawables(normalDrawable, null, null, null);
            ageText.setCompoundDrawablePadding(6);
            ageText.setVisibility(View.VISIBLE);
        } else if (profile.sex == 2) {
            ageText.setCompoundDrawables(normalDrawable, null, null, null);
            ageText.setCompoundDrawablePadding(6);
            ageText.setVisibility(View.VISIBLE);
        } else {
            ageText.setCompoundDrawables(null, null, null, null);
            if (profile.age == -1) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
            }
        }

        // A constellation of 0 hides the field; other values are formatted by AccountMaskUtil.
        if (profile.constellation == 0) {
            constellationText.setVisibility(View.GONE);
        } else {
            constellationText.setText(" |" + AccountMaskUtil.formatConstellation(this, profile.constellation));
            constellationText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(profile.region)) {
            addressText.setText(" | " + profile.region);
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.GONE);
        }
        idText.setText(String.format(getString(R.string.id_is_what), String.valueOf(profile.accountId)));

        showSignature(profile.personSign);

        // The friend check can only disable the button; a false result leaves whatever state the
        // code below sets.
        SocialFriendManager.getInstance().checkFriend(profile.accountId, new BooleanCallback() {
            @Override
            public void onResult(boolean isFriend) {
                if (isFriend) {
                    addButton.setBackgroundResource(R.drawable.btn_invite_pk_send);
                    addButton.setImageResource(R.drawable.ic_userpage_add);
                    addButton.setClickable(false);
                }
            }
        });

        // If the checkFriend callback runs after this check, its plain icon replaces the special
        // one set here.
        if (accountId != null && IdPairCache.containsEntry(Long.parseLong(accountId))) {
            addButton.setBackgroundResource(R.drawable.btn_invite_pk_send);
            addButton.setImageResource(R.drawable.ic_userpage_add_special);
            addButton.setClickable(false);
        }
    }

    @Override
    public void showStatus(int status) {
        if (likeCountText != null) {
            likeCountText.setText(String.valueOf(status));
        }

    }

    /**
     * Handles only message code 10001, which showProfile posts with the profile as the payload;
     * onDestroy clears pending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                bindProfile((ProfileInfo) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onSeekComplete2(Uri url) {

    }

    protected ProfileEditContract.ProfileEditView asView() {
        return this;
    }

    /**
     * Shows the list and refills the shared games list in place.
     */
    @Override
    public void showGames(List<MyGameResponse> gameList) {
        noDataLayout.setVisibility(View.GONE); //代表无数据的布局
        dataLayout.setVisibility(View.VISIBLE);
        // gameList must be a different object from games, or clear would empty it before addAll.
        games.clear();
        games.addAll(gameList);
        gameAdapter.setGames(games);
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the list for the no-data layout and the games history hint.
     */
    @Override
    public void closeView() {
        noDataLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        noDataText.setText(getString(R.string.games_history_nodata_tips));
    }

    /**
     * Binds the locally cached profile; the field is assigned before the null check, so a null
     * profile also turns off onContentChanged refreshes.
     */
    private void bindProfile(ProfileInfo currentProfile) {
        this.currentProfile = currentProfile;
        if (currentProfile == null) {
            return;
        }

        // The photo wall comes from getInterests, with the head image as a one-item fallback.
        List<String> photoWallList = currentProfile.getInterests();
        if (photoWallList == null || photoWallList.size() == 0) {
            photoWallList = new ArrayList<>();
            photoWallList.add(currentProfile.getHeaderImg());
        }
        banner.c(photoWallList)
                .a();

        // An empty nickname keeps the earlier name text instead of clearing it.
        if (!TextUtils.isEmpty(currentProfile.getNickName())) {
            nameText.setText(currentProfile.getNickName());
        }

        // The voice address is read from getEmail on this path.
        voiceUrl = currentProfile.getEmail();

        if (TextUtils.isEmpty(voiceUrl)) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
            voiceView.stopAnimation(R.drawable.voice_pause_small, R.drawable.voice_play_7);
        }

        // The like count is read from getHeight, and any value above 0 shows the selected icon,
        // though the icon stays clickable.
        likeCountText.setText(currentProfile.getHeight() + "");
        if (currentProfile.getHeight() > 0) {
            likeImage.setImageResource(R.drawable.porfile_fabulous_selected);
        } else {
            likeImage.setImageResource(R.drawable.porfile_fabulous_normal);
        }

        if (currentProfile.getAge() != -1) {
            ageText.setText(currentProfile.getAge() + "");
        } else {
            ageText.setText("");
        }

        Resources resource = getResources();
        Drawable normalDrawable ;
        if (currentProfile.getSex() == 2) {
            normalDrawable = resource.getDrawable(R.drawable.image_male);
        } else {
            normalDrawable = resource.getDrawable(R.drawable.image_female);
        }
        normalDrawable.setBounds(0, 0, normalDrawable.getIntrinsicWidth(),
                normalDrawable.getIntrinsicHeight());


        if (currentProfile.getSex() == 1) {
            ageText.setCompoundDrawables(normalDrawable, null, null, null);
            ageText.setCompoundDrawablePadding(6);
            ageText.setVisibility(View.VISIBLE);
        } else if (currentProfile.getSex() == 2) {
            ageText.setCompoundDrawables(normalDrawable, null, null, null);
            ageText.setCompoundDrawablePadding(6);
            ageText.setVisibility(View.VISIBLE);
        } else {
            // Unlike showUserProfile, other sex values here keep the female icon, with 2px padding.
            ageText.setCompoundDrawables(normalDrawable, null, null, null);
            ageText.setCompoundDrawablePadding(2);
            if (currentProfile.getAge() == -1) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
            }
        }

        if (currentProfile.getConstellation() == 0) {
            constellationText.setVisibility(View.GONE);
        } else {
            constellationText.setText(" | " + AccountMaskUtil.formatConstellation(this, currentProfile.getConstellation()));
            constellationText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(currentProfile.getRegion())) {
            addressText.setText(" | " + currentProfile.getRegion());
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.GONE);
        }
        idText.setText(String.format(getString(R.string.id_is_what), String.valueOf(currentProfile.getAccountId())));


        // Each bind starts another background login info read.
        loadUserStatus();

        showSignature(currentProfile.getSignature());

    }

    /**
     * Stopping on pause keeps the clip from playing in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed unconditionally, including on pages that never registered.
        ProfileUtil.getInstance(this).removeListener(this);

        presenter.release();

        // Drops queued profile binds so bindProfile never runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private static final String TAG = "ProfileBrowseActivity";
    private static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";

    /**
     * Opens the page for an account; passing null or empty opens the signed-in user's own page.
     */
    public static void launch(Context context, String accountId) {
        // 屏蔽系统用户会话的点击事件
        if (SocialFriendManager.getInstance().isSystemUser(accountId)) {
            return;
        }
        Intent intent = new Intent(context, PersonProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }


    /**
     * Builds "<label>: <text>", with the no-signature string when the value is empty.
     */
    private void showSignature(String signatureValue) {
        StringBuilder signature = new StringBuilder(getString(R.string.personal_signature));
        signature.append(": ");
        if (!TextUtils.isEmpty(signatureValue)) {
            signature.append(signatureValue);
        } else {
            signature.append(getString(R.string.have_no_personal_signature));
        }
        signatureText.setText(signature.toString());
    }

    /**
     * Its only work is a throttle check keyed by the banner's view id; it returns without acting
     * either way.
     */
    private com.youth.banner.a.b_2 bannerListener = new com.youth.banner.a.b_2() {
        @Override
        public void a(int position) {
            if (ActionThrottle.isDuplicate(banner.getId())) {
                return;
            }
        }
    };

    /**
     * Reads the login info on the disk IO executor so the main thread does not wait on storage.
     */
    private void loadUserStatus() {
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the read does not hold this activity.
                LoginInfo userStatus = LoginInfoDao.getLoginInfo(AppContext.application);
                PersonProfileActivity.this.userStatus = userStatus;

            }
        });
    }
    /**
     * Loads each banner image with Glide through the application context, caching on disk, with
     * the default profile image as placeholder and on error.
     */
    public static class BannerImageLoader extends com.youth.banner.b.a_2 {
        @Override
        public void a(Context context, Object path, ImageView imageView) {
            // The context must be an Activity because of the cast; images are skipped once that
            // activity is no longer alive.
            if (ActivityUtil.isAlive((Activity) context)) {
                Glide.with(context.getApplicationContext())
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(context.getDrawable(R.drawable.porfile_default))
                        .error(context.getDrawable(R.drawable.porfile_default))
                        .into(imageView);
            }
        }
    }
    /**
     * Platform 6 logins reach this from the img_more click; the dialog reference is kept for
     * forwarding results.
     */
    public void showLoginDialog() {
        loginDialog = LoginDialogFragment.newInstance(6, 3);
        loginDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Results are forwarded to the login dialog by hand, so it receives them while it is showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginDialog != null) {
            loginDialog.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Set by showLoginDialog and used by onActivityResult; null until the dialog is first shown.
     */
    LoginDialogFragment loginDialog;

}

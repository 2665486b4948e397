/*
 * Shows the signed-in user's profile card, a welfare panel of diamond and coin totals, and a menu
 * of entries that open other screens or welfare features. The base class gets its presenter from
 * createPresenter and its view from createView; the presenter stored by setPresenter drives login
 * and profile work and calls back into showUserSummary, showSocialUser, initPresenter, initView
 * and showFriendCount. Coin figures arrive through the welfare callbacks, which may run off the
 * main thread, so each one is posted to the UI thread before it touches views. onViewCreated
 * registers this fragment with the TaskUtil singleton and onDestroy removes it again, so the
 * singleton does not keep a destroyed fragment.
 */
package com.tordelia.pupolar.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qk.scratch.ScratchManager;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.friend.FriendCache;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.game.mygames.MyGamesActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.me.ProfileContract.ProfilePresenter;
import com.tordelia.pupolar.app.me.ProfileContract.ProfileView;
import com.tordelia.pupolar.app.medal.MedalWallActivity;
import com.tordelia.pupolar.app.model.bean.LoginInfo;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.near.FoundFriendActivity;
import com.tordelia.pupolar.app.rank.all.AllRankActivity;
import com.tordelia.pupolar.app.setting.SettingActivity;
import com.tordelia.pupolar.app.share.ShareActivity;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.TaskUtil;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.WelfareConfig;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;

import java.util.ArrayList;
import java.util.Map;

public class ProfileBrowseFragment extends BaseMVPFragment implements View.OnClickListener, ProfileView, WelfareCallbacks.WelfareDataCallback, TaskUtil.OnContentChangedListener {

    /**
     * Set from getContext() in onViewCreated and used by click handlers and view callbacks;
     * several paths cast it to GameMainActivity or Activity, so the fragment must be hosted by
     * such an activity.
     */
    private Context mContext;
    /**
     * Must be assigned through setPresenter before onViewCreated runs, because onViewCreated,
     * onClick, startLogin and onDestroy all dereference it with no null check.
     */
    private ProfilePresenter mPresenter;

    /**************************福利金币模块***************************************************/
    private TextView diamondTodayText;   //今日钻石数组
    private TextView diamondTotalText;   //总钻石数
    private TextView moneyTotalText;   //换算金币
    private TextView easyMoneyText;        //立即提现金币
    /**
     * Shared TaskUtil instance from onViewCreated; held so onDestroy can unregister this fragment
     * as its content-changed listener.
     */
    private TaskUtil rewardManager;

    /**
     * Created in onViewCreated with this fragment as its view; it loads the task list once and
     * reloads the coin balance after the scratch screen is opened.
     */
    private TaskBasicPresenter welfarePresenter;
    private ImageView avatarImage;
    private LinearLayout userInfoLayout;
    private TextView nickNameText;
    private TextView accountIdText;
    private ImageView genderTagImage;
    private TextView ageText;
    private TextView constellationText;
    /**
     * Player passed in by onCoinAwarded and kept only so onDestroy can release it.
     */
    private MediaPlayer mediaPlayer;
    private TextView locationText;
    private View nickLayout;
    private LinearLayout locationLayout;
    private TextView signatureText;
    private LinearLayout constellationLayout;
    private LinearLayout genderBackgroundLayout;
    private View loginButton;
    private View editArrow;
    private LinearLayout userInfoContainer;
    private View myGamesItem;
    private View rankItem;
    private View medalWallItem;
    private View aroundPlayerItem;
    private View inviteFriendItem;
    private View settingItem;

    /**
     * Singleton that supplies the recommended-friend list sent to the share screen.
     */
    private FriendCache friendManager;
    /**
     * Time in milliseconds when the view was set up; onDestroy reports the elapsed seconds since
     * then.
     */
    private long startTime;

    /**
     * Progress dialog created when the login button is tapped; initPresenter shows it and initView
     * dismisses it, both on the main thread.
     */
    private ProgressAlertDialog loginDialog;

    private boolean pendingRefresh = false; //coins are reloaded on the next onResume

    /**
     * 新福利页面
     */
    private View newRedDot;
    /**
     * Stores whether the red dot on the scratch entry is still due; tapping that entry turns it
     * off for good.
     */
    private WelfareConfig welfareRedDotHelper;

    /**
     * Host activity's callback, bound in onAttach and cleared in onDetach; the welfare gift entry
     * checks it for null before calling it.
     */
    private FragmentInteractionListener interactionListener;

    @Override
    protected BasePresenter2 createPresenter() {
        // The base class's presenter is the one from createCoinPresenter, a ProfileLoginPresenter
        // unless a subclass overrides that method.
        return createCoinPresenter();
    }

    @Override
    protected BaseView2 createView() {
        // Returns this fragment through getViewInterface, so a subclass can supply a different
        // ProfileView.
        return getViewInterface();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_browse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        // The four welfare number views sit inside one included layout, so they are found through
        // diamondLayout rather than the root view.
        View diamondLayout = view.findViewById(R.id.welfare_profile_diamond_layout);
        diamondTodayText = diamondLayout.findViewById(R.id.welfare_diamond_today_num);
        diamondTotalText = diamondLayout.findViewById(R.id.welfare_diamond_total_num);
        moneyTotalText = diamondLayout.findViewById(R.id.welfare_money_total);
        easyMoneyText = diamondLayout.findViewById(R.id.welfare_get_easy_money);
        easyMoneyText.setText(getResources().getString(R.string.welfare_withdraw_title_str1));
        easyMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WelfareWithdrawalActivity.class));
            }
        });

        welfareRedDotHelper = new WelfareConfig();

        avatarImage = view.findViewById(R.id.img_head);
        userInfoLayout = view.findViewById(R.id.ll_user_info);
        nickNameText = view.findViewById(R.id.txt_nick_name);
        accountIdText = view.findViewById(R.id.txt_account_id);
        genderTagImage = view.findViewById(R.id.img_tag_gender);
        ageText = view.findViewById(R.id.txt_age);
        constellationText = view.findViewById(R.id.txt_constellation);
        locationText = view.findViewById(R.id.txt_loction);
        nickLayout = view.findViewById(R.id.profile_nick_layout);
        locationLayout = view.findViewById(R.id.ll_location);
        signatureText = view.findViewById(R.id.txt_signature);
        constellationLayout = view.findViewById(R.id.ll_constellation);
        genderBackgroundLayout = view.findViewById(R.id.ll_gender_bg);
        loginButton = view.findViewById(R.id.btn_login);
        editArrow = view.findViewById(R.id.img_arrow_edt);
        myGamesItem = view.findViewById(R.id.item_my_games);
        rankItem = view.findViewById(R.id.item_rank);
        medalWallItem = view.findViewById(R.id.item_medal_wall);
        aroundPlayerItem = view.findViewById(R.id.item_around_player);
        inviteFriendItem = view.findViewById(R.id.item_invite_friend);
        settingItem = view.findViewById(R.id.item_setting);
        userInfoContainer = view.findViewById(R.id.layout_user_info);

        nickLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        myGamesItem.setOnClickListener(this);
        rankItem.setOnClickListener(this);
        medalWallItem.setOnClickListener(this);
        aroundPlayerItem.setOnClickListener(this);
        inviteFriendItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        view.findViewById(R.id.welfare_gift_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_newgame_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_gua_view_layout_new).setOnClickListener(this);//open qk scratch
        view.findViewById(R.id.welfare_withdraw_view_layout_new).setOnClickListener(this);
        view.findViewById(R.id.welfare_sign_view_layout_new).setOnClickListener(this);
        newRedDot = view.findViewById(R.id.welfare_new_red_dot_view);
        // The red dot's first state comes from the stored flag; after that only a tap on the
        // scratch entry changes it.
        if (welfareRedDotHelper.isShowRedDot(getActivity())) {
            newRedDot.setVisibility(View.VISIBLE);
        } else {
            newRedDot.setVisibility(View.GONE);
        }
        // Listener registration and the first coin query run only after every view field is bound,
        // because presenter callbacks write to those views.
        mPresenter.registerListeners();

        rewardManager = TaskUtil.getInstance(getContext());
        // Paired with removeOnContentChangedListener in onDestroy; without that removal the
        // singleton would keep calling a destroyed fragment.
        rewardManager.addOnContentChangedListener(ProfileBrowseFragment.this);
        mPresenter.onCoinQueried();
        friendManager = FriendCache.getInstance();
        startTime = System.currentTimeMillis();

        welfarePresenter = new TaskBasicPresenter(mContext, this);
        // The false argument is passed to the loader as is; its results come back through the
        // empty task callbacks, and a failure runs showLoadError.
        welfarePresenter.loadTaskList(false);
    }

    //更新钻石数组
    public void updateDiamondCoins(boolean run, int todayCoin, int totalCoin, int exRate) {
        String ratio = Utilities2.formatRatio(totalCoin, exRate);
        Utilities2.animateCount(run, todayCoin, diamondTodayText, null);
        Utilities2.animateCount(run, totalCoin, diamondTotalText, null);
        moneyTotalText.setText(getResources().getString(R.string.welfare_diamond_money_str, "" + ratio));
    }

    /**
     * Builds the presenter for createPresenter; subclasses may override it.
     */
    protected ProfilePresenter createCoinPresenter() {
        return new ProfileLoginPresenter(getContext(), this);
    }

    /**
     * Gives the fragment the presenter used by every mPresenter call, which must happen before
     * onViewCreated.
     */
    public void setPresenter(ProfilePresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // The throttle key is this class's hash code, so all entries share one key: a second tap
        // on any entry that the throttle flags as a duplicate is dropped.
        if (ActionThrottle.isDuplicate(ProfileBrowseFragment.this.getClass().hashCode())) {
            return;
        }
        // Signed-out users reach no entry: every tap, the login button included, opens the host's
        // login dialog, so the host must be a GameMainActivity.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ((GameMainActivity) mContext).showLoginDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.profile_nick_layout:
                Intent intent = new Intent(mContext, PersonProfileActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.btn_login:
                // This branch runs only for a signed-in account; accounts of type 6 start a fresh
                // login with a blocking progress dialog, and others get the host's login dialog.
                if (AccountManager.getInstance().isLoggedInAsType6()) {
                    startLogin();
                    // The dialog is only built here; initPresenter shows it later. It is not
                    // cancelable, so initView has to dismiss it.
                    loginDialog = new ProgressAlertDialog(getContext());
                    loginDialog.setCancelable(false);
                    loginDialog.setMessage(getContext().getString(R.string.logining));
                    mPresenter.onLoginRequested();
                    EventReporter.reportLoginType("5");
                } else {
                    ((GameMainActivity) getActivity()).showLoginDialog();
                }
                break;
            case R.id.item_my_games:
                MyGamesActivity.launch(mContext);
                break;
            case R.id.item_rank:
                AllRankActivity.start(mContext, null, null);
                break;

            case R.id.item_medal_wall:
                MedalWallActivity.launch(mContext);
                break;
            case R.id.item_around_player:
                FoundFriendActivity.start(mContext, null);
                EventReporter.reportEvent("found_friend_enter");
                break;
            case R.id.item_invite_friend:
                // The recommendation list goes in the bundle as a Serializable under "values",
                // with the screen title under "title".
                ArrayList<FriendRecommendResponse> friends = friendManager.getRecommendations();
                Bundle bundle = new Bundle();
                bundle.putString("title", mContext.getString(R.string.invite_friend));
                bundle.putSerializable("values", friends);
                ShareActivity.start(mContext, bundle);

                // The analytics event is sent with an empty bundle, as no parameters are attached.
                Bundle intentData = new Bundle();
                AnalyticsUtil.logEvent("invite_enter_event", intentData);

                EventReporter.reportPlayWithFriendEnter();
                break;
            case R.id.item_setting:
                startActivity(new Intent(mContext, SettingActivity.class));
                // The presenter is told about the tap after the settings screen has been started.
                mPresenter.onSettingsClicked();
                break;
            case R.id.welfare_gift_view_layout_new:
                Bundle intentData2 = new Bundle();
                intentData2.putString("from", "profilePage");
                intentData2.putString("type", "welfare");
                // Every welfare entry logs "new_function_enter" with from=profilePage and its own
                // type value, which tells the entries apart.
                logEvent("new_function_enter", intentData2);
                if (interactionListener != null) {
                    interactionListener.onWelfareGiftClicked();
                }
                break;
            case R.id.welfare_newgame_view_layout_new:
                Bundle intentData4 = new Bundle();
                intentData4.putString("from", "profilePage");
                intentData4.putString("type", "newgame");
                logEvent("new_function_enter", intentData4);
                // Passes the host activity to a_2.a with nothing else, so no result comes back to
                // this fragment.
                com.cmcm.cmgame.a_2.a(getActivity());
                break;
            case R.id.welfare_gua_view_layout_new:
                //open qk scratch
                welfareRedDotHelper.setShowRedDot(getActivity(), false);
                newRedDot.setVisibility(View.GONE);

                Bundle intentData5 = new Bundle();
                intentData5.putString("from", "profilePage");
                intentData5.putString("type", "scratch");
                logEvent("new_function_enter", intentData5);

                // The scratch screen may change the coin balance, so this flag makes the next
                // onResume reload it once.
                pendingRefresh = true;
                ScratchManager.get().showScratch(getActivity(), "profilePage");
                break;
            case R.id.welfare_withdraw_view_layout_new:
                Bundle intentData3 = new Bundle();
                intentData3.putString("from", "profilePage");
                intentData3.putString("type", "withdraw");
                logEvent("new_function_enter", intentData3);
                startActivity(new Intent(getActivity(), WelfareWithdrawalActivity.class));
                break;
            case R.id.welfare_sign_view_layout_new:
                Bundle intentData6 = new Bundle();
                intentData6.putString("from", "profilePage");
                intentData6.putString("type", "sign");
                logEvent("new_function_enter", intentData6);
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces a null bundle with an empty one so AnalyticsUtil.logEvent always gets a non-null
     * bundle; a bundle that is passed in is used as is.
     */
    private void logEvent(String eventName, Bundle data) {
        Bundle bundle = data;
        if (data == null) {
            bundle = new Bundle();
        }
        AnalyticsUtil.logEvent(eventName, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info("ProfileBrowseFragment", "fragment onResume...");

        // The flag is cleared before the reload, so one scratch visit causes exactly one balance
        // request, however many resumes follow.
        if (pendingRefresh) {
            pendingRefresh = false;

            welfarePresenter.loadCoinBalance(false);
        }
    }

    @Override
    public void showSocialUser(ProfileInfo socialUser) {
        if (AccountManager.getInstance().isLoggedIn()) {
            userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoLayout.setVisibility(View.GONE);
        }

        if (socialUser != null) {
            ImageUtil.loadCircleImage(mContext, socialUser.getHeaderImg(), avatarImage, socialUser.getSex() == 1 ? R.drawable.avatar_female : R.drawable.avatar_male);
            nickNameText.setText(socialUser.getNickName());
            // An age of -1 hides the age view, but its text is still set, to "-1" in that case.
            if (socialUser.getAge() == -1) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
            }
            ageText.setText(String.valueOf(socialUser.getAge()));
            // Constellation 0 hides the row; any other value is turned into a display name by
            // AccountMaskUtil.
            if (socialUser.getConstellation() == 0) {
                constellationLayout.setVisibility(View.GONE);
            } else {
                constellationLayout.setVisibility(View.VISIBLE);
                constellationText.setText(AccountMaskUtil.getConstellationName(mContext, socialUser.getConstellation()));
            }
            if (TextUtils.isEmpty(socialUser.getRegion())) {
                locationLayout.setVisibility(View.GONE);
            } else {
                locationLayout.setVisibility(View.VISIBLE);
            }
            locationText.setText(socialUser.getRegion());
            updateSignature(socialUser.getSignature());

            // Sex 1 gets the female tag and 2 the male tag, and the badge is shown. For any other
            // value the tag image is cleared and the badge stays only if there is an age to show;
            // for example sex 0 with age 25 keeps the badge with just "25".
            if (socialUser.getSex() == 1) {
                genderTagImage.setBackgroundResource(R.drawable.information_female);
                genderBackgroundLayout.setVisibility(View.VISIBLE);
            } else if (socialUser.getSex() == 2) {
                genderTagImage.setBackgroundResource(R.drawable.information_male);
                genderBackgroundLayout.setVisibility(View.VISIBLE);
            } else {
                genderTagImage.setBackground(null);
                if (socialUser.getAge() == -1) {
                    genderBackgroundLayout.setVisibility(View.GONE);
                } else {
                    genderBackgroundLayout.setVisibility(View.VISIBLE);
                }
            }

            // The account id is converted to a string and put into the id_is_what format string.
            accountIdText.setText(String.format(mContext.getString(R.string.id_is_what), String.valueOf(socialUser.getAccountId())));
        }
    }

    @Override
    public void showUserSummary(@NonNull LoginInfo loginInfo) {
        if (loginInfo.getPlatform() == 6) {
            userInfoContainer.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            editArrow.setVisibility(View.GONE);
        } else {
            userInfoContainer.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            editArrow.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the player handed over by onCoinAwarded; setting it to null stops a second
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Time on the page is sent in whole seconds by integer division, e.g. 125,400 ms gives
        // "125".
        EventReporter.reportPageView("my", "" + (System.currentTimeMillis() - startTime) / 1000);
        mPresenter.onProfileRequested();

        if (rewardManager != null) {
            rewardManager.removeOnContentChangedListener(ProfileBrowseFragment.this);
        }
    }

    /**
     * Builds "label: text" from the personal_signature string, using the
     * have_no_personal_signature text when the signature is null or empty.
     */
    private void updateSignature(String signature) {
        StringBuilder displayedSignature = new StringBuilder(getString(R.string.personal_signature));
        displayedSignature.append(": ");

        if (!TextUtils.isEmpty(signature)) {
            displayedSignature.append(signature);
        } else {
            displayedSignature.append(getString(R.string.have_no_personal_signature));
        }
        signatureText.setText(displayedSignature.toString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            interactionListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onSignResult(final boolean isScreenOn, final CoinBean ct) {
        updateCoinDisplay(isScreenOn, ct);
    }

    /**
     * Does nothing if the fragment has no activity. Otherwise it posts to the UI thread: a null
     * coin or an exchange rate of 0 shows zeros, and any other value shows today's coins, the
     * total remaining coins and the rate through updateDiamondCoins.
     */
    private void updateCoinDisplay(final boolean isScreenOn, final CoinBean coin) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exchange rate of 0 is treated like missing data and shows zeros rather
                    // than passing 0 on as the rate.
                    if (coin == null || coin.getExRate() == 0) {
                        updateDiamondCoins(isScreenOn, 0, 0, 0);
                        return;
                    }
                    // 更新显示数据
                    final int currentTodayCoin = coin.getTodayCoin();
                    final int currentTotalCoin = coin.getTotalRemainCoin();
                    final int currentExRate = coin.getExRate();
                    // 更新福利页面钻石数组
                    updateDiamondCoins(isScreenOn, currentTodayCoin, currentTotalCoin, currentExRate);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onCoinChanged(final boolean isScreenOn, final CoinBean coin) {
        updateCoinDisplay(isScreenOn, coin);
    }

    @Override
    public void onCoinAwarded(final int awardType, final CoinBean coin, final MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean exRateNoZero = true;
                // 更新显示数据
                int currentTotalCoin = 0;
                int currentExRate = 0;
                // With no coin or a rate of 0, the counts stay as they are and the money text gets
                // the ratio formatted from 0 and 0.
                if (coin == null || coin.getExRate() == 0) {
                    exRateNoZero = false;
                } else {
                    currentTotalCoin = coin.getTotalRemainCoin();
                    currentExRate = coin.getExRate();
                }
                // 播放动画
                if (exRateNoZero) {
                    // The same award animates both counters; the boolean picks total (false) or
                    // today's count (true).
                    Utilities2.animateRemainCoin(awardType, coin, diamondTotalText, false, null);
                    Utilities2.animateRemainCoin(awardType, coin, diamondTodayText, true, null);
                }
                // 更新福利页面钻石数组
                if (moneyTotalText != null) {
                    String ratio = Utilities2.formatRatio(currentTotalCoin, currentExRate);
                    moneyTotalText.setText(getResources().getString(R.string.welfare_diamond_money_str, "" + ratio));
                }
            }
        });
    }

    /**
     * Implemented by the host activity so the fragment can pass on a tap on the welfare gift
     * entry.
     */
    public interface FragmentInteractionListener {
        void onWelfareGiftClicked();
    }

    @Override
    public void onSignListLoaded(ArrayList<SignBean> signList, int curRate, int fullRate) {

    }

    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> displayList) {

    }

    @Override
    public void showLoadError() {
        // When loading fails, TaskDao stores status 1 for task id "1".
        TaskDao.updateTaskStatus(mContext, String.valueOf(1), 1);
    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> tasks) {

    }

    @Override
    public void onRefreshState(boolean isRefreshing) {

    }

    @Override
    public void onTaskChanged(int taskId) {

    }

    @Override
    public void onTaskListChanged(Map<Integer, TaskBean> tasks, ArrayList<TaskSection> displayList) {

    }

    @Override
    public void initPresenter() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loginDialog != null && (!loginDialog.isShowing()) && ActivityUtil.isActivityValid((Activity) getContext())) {
                    loginDialog.show();
                }
            }
        });
    }

    @Override
    public void initView() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loginDialog != null && loginDialog.isShowing() && ActivityUtil.isActivityValid((Activity) getContext())) {
                    loginDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showFriendCount(int i) {
        if (i == 2) {
            ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.login_error_tips), mContext.getString(R.string.google)), Toast.LENGTH_SHORT);
        } else if (i == 1) {
            ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.login_error_tips), mContext.getString(R.string.facebook)), Toast.LENGTH_SHORT);
        }
        initView();
    }

    private void startLogin() {
        // With no network the method returns at once, so the presenter is not told and auto-enter
        // is left as it was.
        if (!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
            return;
        }
        mPresenter.onMenuClicked(2);
        mPresenter.setAutoEnterGame(false);
    }

    /**
     * The hook behind createView; subclasses may return another ProfileView.
     */
    protected ProfileView getViewInterface() {
        return this;
    }
}

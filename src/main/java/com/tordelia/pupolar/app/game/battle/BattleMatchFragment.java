/*
 * Runs the matchmaking screen for a two-player battle. It reads a BattleGameBean from its
 * arguments, asks the presenter to send a match request, shows the local profile on the left, and
 * rotates a placeholder on the right while it waits. Results come back through the view callbacks.
 * showProfile fills the left side, setUnreadCount maps status codes to text, and showConfig either
 * plays the success sequence and writes the room and both players into the bean, or falls back to
 * the failure state in initView. Rank details for each side are fetched on a network executor and
 * posted back to uiHandler by message code. The CountdownTimer drives the wait label and the
 * timeout, and matchSucceeded decides whether initPresenter may leave the screen.
 */
package com.tordelia.pupolar.app.game.battle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattlePlayer;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.RoomInfo;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.game.battle.presenter.BattleChatPresenter;
import com.tordelia.pupolar.app.game.battle.presenter.BattleChatView;
import com.tordelia.pupolar.app.game.battle.presenter.BattleMatchPresenter;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.rank.RankInfo;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.CountdownTimer;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.SoundPlayer;
import com.tordelia.pupolar.app.util.Utilities2;

import java.util.List;
import java.util.Random;

public class BattleMatchFragment extends BaseFragment implements View.OnClickListener, BattleChatView, CountdownTimer.CountdownListener {

    /**
     * Read from the fragment arguments in onCreateView and never null afterwards. showConfig
     * writes the room id and both players into it, so whoever holds this bean afterwards sees the
     * match result.
     */
    private BattleGameBean battleGameBean;
    /**
     * Copy of the bean's ready flag, taken once in onCreateView before the flag is cleared. It
     * chooses between the emoji request to the room owner and the plain match request.
     */
    private boolean isPrematched;
    private SoundPlayer soundPlayer;
    /**
     * Host context saved by attachContext. onCreate uses it to build the AvatarRotator, which
     * works only because the fragment is attached before onCreate runs.
     */
    private Context context;
    private Animation leftInAnimation;
    private Animation rightInAnimation;
    private AnimatorSet lightningAnimSet;
    /**
     * Grows the right avatar from half size and fades it in. It is started only after Glide
     * delivers the opponent's picture.
     */
    private AnimatorSet avatarAnimSet;
    // 当前用户资料
    private ProfileInfo opponentInfo;
    // 比赛计时器
    private CountdownTimer matchTimer;
    // 比赛成功
    private boolean matchSucceeded = false;

    // UI
    private TextView txtStatus;
    private TextView txtWaitTime;
    private TextView txtGameName;
    private LinearLayout llayoutMatch;
    private ImageView imgRightBatter;
    private TextView txtRightName;
    private TextView txtRightScore;
    private TextView txtRightWinRate;
    private ImageView imgStartBattle;
    private ImageView imgLeftBatter;
    private TextView txtLeftName;
    private TextView txtLeftScore;
    private TextView txtLeftWinRate;
    private TextView txtGameTips;
    private ImageView imgClose;
    private LottieAnimationView lottieAnimation;

    private RelativeLayout rlayoutRightWait;
    private View viewLeft;
    private View viewRight;
    private View viewStartLightning;
    /**
     * Keeps the right avatar spinning while a request is pending. It is started on each new
     * request and stopped on success, failure and detach.
     */
    private AvatarRotator loadingHelper;

    // UI 消息
    private Handler uiHandler = new Handler() {
        // Runs on the thread that created the handler. Code 100 fills the left rank and code 101
        // the right one, and the background rank tasks post only non-null results, so the obj
        // checks are a last guard.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (msg.obj != null) {
                        RankInfo rankGameTaId = (RankInfo) msg.obj;
                        // A non-positive server score means no ranked record, so the left side
                        // shows 800.
                        int score = rankGameTaId.getScore() > 0 ? rankGameTaId.getScore() : 800;
                        txtLeftScore.setText(String.format(AppContext.application.getString(R.string.game_score), score));
                        txtLeftWinRate.setText(String.format(AppContext.application.getString(R.string.game_win_rate), Utilities2.formatPercent(rankGameTaId.getWins(), rankGameTaId.getTotal())));
                    }
                    break;
                case 101:
                    if (msg.obj != null) {
                        RankInfo rankGameTaId = (RankInfo) msg.obj;

                        int score;
                        String percent;
                        if (rankGameTaId.getScore() > 0) {
                            score = rankGameTaId.getScore();
                            percent = Utilities2.formatPercent(rankGameTaId.getWins(), rankGameTaId.getTotal());
                        } else {
                            // Without a ranked record the right side gets a random score just
                            // under 800 and a win rate in the forties. For example, r = 3 gives
                            // 800 - 10 + 3 = 793 and "43%". The range is 790 to 799 and 40% to
                            // 49%.
                            int r = new Random().nextInt(10);
                            score = 800 - 10 + r;
                            percent = (50 - 10 + r) + "%";
                        }
                        txtRightScore.setText(String.format(AppContext.application.getString(R.string.game_score), score));
                        txtRightWinRate.setText(String.format(AppContext.application.getString(R.string.game_win_rate), percent));

                    }
                    break;
                default:
                    break;
            }
        }
    };
    private BattleView listener;
    private BattleChatPresenter presenter;

    /**
     * Puts the bean in the arguments under the key that onCreateView reads, so the bean survives
     * fragment recreation.
     */
    public static BattleMatchFragment newInstance(BattleGameBean battleGameBean) {
        BattleMatchFragment fragment = new BattleMatchFragment();
        Bundle args = new Bundle();
        args.putParcelable("battle_game_bean", battleGameBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return new BattleMatchPresenter(getActivity(),this);
    }

    /**
     * Runs on the network executor and fetches the rank of the left-side account for this game. It
     * needs opponentInfo, so it is submitted only from showProfile after that field is set.
     */
    private Runnable loadSelfRankTask = new Runnable() {
        @Override
        public void run() {
            RankInfo rankGameTaId = ServerResultParser.parseRankingMatch(ServerRequest.requestGameTaId(battleGameBean.getGameId(), opponentInfo.getAccountId()));
            if (rankGameTaId != null) {
                Message message = Message.obtain();
                message.what = 100;
                message.obj = rankGameTaId;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * Fetches the right-side player's rank. It is submitted only from showConfig after the host
     * player is stored in the bean. The account id must be a decimal string for Integer.valueOf.
     */
    private Runnable loadOpponentRankTask = new Runnable() {
        @Override
        public void run() {
            int oppId = Integer.valueOf(battleGameBean.getHostPlayer().accountId);
            RankInfo rankGameTaId = ServerResultParser.parseRankingMatch(ServerRequest.requestGameTaId(battleGameBean.getGameId(), oppId));
            if (rankGameTaId != null) {
                Message message = Message.obtain();
                message.what = 101;
                message.obj = rankGameTaId;
                uiHandler.sendMessage(message);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soundPlayer = SoundPlayer.create(getActivity());
        // The context field is already set here because onAttach precedes onCreate.
        loadingHelper = new AvatarRotator(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The bean is mandatory. Without it the next check throws, so every caller must go
            // through newInstance.
            battleGameBean = (BattleGameBean) BundleUtils.getParcelable(arguments, "battle_game_bean");
        }

        if (battleGameBean == null) {
            throw new RuntimeException("mBattleGameBean must not null");
        }

        isPrematched = battleGameBean.isReady();
        // Clears the ready flag on the bean after copying it, so the flag is consumed by this view
        // creation.
        battleGameBean.setReady(false);

        // Inflated with a null parent, so layout params on the root of the layout are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_battle_match, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtStatus = view.findViewById(R.id.txt_status);
        txtWaitTime = view.findViewById(R.id.txt_wait_time);
        txtGameName = view.findViewById(R.id.txt_game_name);
        llayoutMatch = view.findViewById(R.id.llayout_match);
        imgRightBatter = view.findViewById(R.id.img_right_batter);
        txtRightName = view.findViewById(R.id.txt_right_name);
        txtRightScore = view.findViewById(R.id.txt_right_score);
        txtRightWinRate = view.findViewById(R.id.txt_right_win_rate);
        imgStartBattle = view.findViewById(R.id.img_start_battle);
        imgLeftBatter = view.findViewById(R.id.img_left_batter);
        txtLeftName = view.findViewById(R.id.txt_left_name);
        txtLeftScore = view.findViewById(R.id.txt_left_score);
        txtLeftWinRate = view.findViewById(R.id.txt_left_win_rate);
        txtGameTips = view.findViewById(R.id.txt_game_tips);
        imgClose = view.findViewById(R.id.img_close);
        rlayoutRightWait = view.findViewById(R.id.rlayout_right_wait);
        lottieAnimation = view.findViewById(R.id.lottie_animation);
        viewLeft = view.findViewById(R.id.view_left);
        viewRight = view.findViewById(R.id.view_right);
        viewStartLightning = view.findViewById(R.id.view_start_lightning);

        txtStatus.setOnClickListener(this);
        txtWaitTime.setOnClickListener(this);
        txtGameName.setOnClickListener(this);
        llayoutMatch.setOnClickListener(this);
        imgRightBatter.setOnClickListener(this);
        txtRightName.setOnClickListener(this);
        imgStartBattle.setOnClickListener(this);
        imgLeftBatter.setOnClickListener(this);
        txtLeftName.setOnClickListener(this);
        txtGameTips.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        // The right avatar and the wait area start disabled. They become a rematch button only
        // when initView re-enables them after a failure, and onClick disables them again.
        imgRightBatter.setClickable(false);
        imgRightBatter.setEnabled(false);
        imgRightBatter.setOnClickListener(this);
        rlayoutRightWait.setClickable(false);
        rlayoutRightWait.setEnabled(false);
        rlayoutRightWait.setOnClickListener(this);

        // Slide-in animations for the left and right panels. setFillAfter keeps the panels at
        // their end position once the animation finishes.
        leftInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.battle_translate_left_in);
        leftInAnimation.setInterpolator(PathInterpolatorCompat.create(0.76f, 0.12f, 0.95f, 0.86f));
        leftInAnimation.setFillAfter(true);
        rightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.battle_translate_right_in);
        rightInAnimation.setInterpolator(PathInterpolatorCompat.create(0.76f, 0.12f, 0.95f, 0.86f));
        rightInAnimation.setFillAfter(true);

        // The lightning badge shrinks from 2.5x to normal size in 300 ms. Its scale curve has a
        // control point above 1, so the scale briefly passes 1 before settling. It fades in within
        // the first 50 ms.
        ObjectAnimator ca1 = ObjectAnimator.ofFloat(viewStartLightning, "scaleX", 2.5f, 1f);
        ObjectAnimator ca2 = ObjectAnimator.ofFloat(viewStartLightning, "scaleY", 2.5f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(viewStartLightning, "alpha", 0f, 1f);
        ca1.setInterpolator(PathInterpolatorCompat.create(0.11f, 0.61f, 0.06f, 1.46f));
        ca2.setInterpolator(PathInterpolatorCompat.create(0.11f, 0.61f, 0.06f, 1.46f));
        alpha.setInterpolator(PathInterpolatorCompat.create(0.14f, 0.49f, 0.42f, 0.82f));
        ca1.setDuration(300);
        ca2.setDuration(300);
        alpha.setDuration(50);
        lightningAnimSet = new AnimatorSet();
        lightningAnimSet.playTogether(ca1, ca2, alpha);

        // The avatar scale and fade all use the same 533 ms curve, so the picture grows and
        // appears in step.
        ObjectAnimator av1 = ObjectAnimator.ofFloat(imgRightBatter, "scaleX", 0.5f, 1f);
        ObjectAnimator av2 = ObjectAnimator.ofFloat(imgRightBatter, "scaleY", 0.5f, 1f);
        ObjectAnimator av3 = ObjectAnimator.ofFloat(imgRightBatter, "alpha", 0f, 1f);
        av1.setInterpolator(PathInterpolatorCompat.create(0.19f, 0.55f, 0.41f, 0.85f));
        av2.setInterpolator(PathInterpolatorCompat.create(0.19f, 0.55f, 0.41f, 0.85f));
        av3.setInterpolator(PathInterpolatorCompat.create(0.19f, 0.55f, 0.41f, 0.85f));
        av1.setDuration(533);
        av2.setDuration(533);
        av3.setDuration(533);
        avatarAnimSet = new AnimatorSet();
        avatarAnimSet.playTogether(av1, av2, av3);

        txtGameName.setText(battleGameBean.getGameName());
        // The timer reports ticks and timeouts back to this fragment through onTick and onTimeout.
        matchTimer = new CountdownTimer();
        matchTimer.setListener(this);
        // Uses the presenter assigned by setPresenter, so that assignment must happen before the
        // view is created.
        presenter.registerListeners();
        if (isPrematched) {

            String ownerId = null;
            // For a prematched entry, the owner of the current room is looked up. An empty or
            // missing owner id falls back to the plain match request.
            RoomSnapshot ownerRoom = BattleManager.get(GameBridge.class).getOwnerRoom();
            if (ownerRoom != null) {
                ownerId = ownerRoom.getOwnerId();
            }

            if (!TextUtils.isEmpty(ownerId)) {
                presenter.sendEmojiMessage(battleGameBean.getGameId(), ownerId);
            } else {
                presenter.sendMessage(battleGameBean.getGameId());
            }
        } else {
            presenter.sendMessage(battleGameBean.getGameId());
        }

        // Starts the waiting rotation on the right avatar at the same time as the first request.
        loadingHelper.start(imgRightBatter);

        Bundle params = new Bundle();
        params.putString("start", "");
        params.putString("game_name", battleGameBean.getGameName());
        // Reports that a match request started. The empty "start" value only marks the event type.
        AnalyticsUtil.trackEvent("request_event", params);
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On older devices only this Activity overload is delivered. The SDK check keeps newer
        // devices attaching through the Context overload instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachContext(activity);
        }
    }

    protected void attachContext(Context context) {
        this.context = context;
        // The host must implement BattleView. Otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof BattleView) {
            listener = (BattleView) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared first, so later clicks and the 3-second delayed runnable in
        // showConfig skip finishView and hideLoading after detach.
        listener = null;
        matchTimer.stop();
        presenter.clearHistory();
        loadingHelper.stop();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Closing cancels the pending request through the presenter, reports the cancel
                // with its elapsed time, then asks the host to finish.
                presenter.loadHistory();
                reportCancel();
                if (listener != null) {
                    listener.finishView();
                }
                break;
            // Reached only after a failure, because initView is what enables these views. This
            // branch restores the matching look, sends a new request and restarts the rotation.
            case R.id.img_right_batter:
            case R.id.rlayout_right_wait:
                txtStatus.setText(context.getString(R.string.battle_status_matching));
                txtStatus.setTextColor(context.getColor(R.color.colorCommonWhite));
                matchTimer.setListener(this);
                // The match request is sent again with the same game id as the first attempt.
                presenter.sendMessage(battleGameBean.getGameId());
                txtWaitTime.setVisibility(View.VISIBLE);
                rlayoutRightWait.setClickable(false);
                rlayoutRightWait.setEnabled(false);
                imgRightBatter.setClickable(false);
                imgRightBatter.setEnabled(false);
                rlayoutRightWait.setBackground(context.getDrawable(R.drawable.ic_pk_avatar_circle_female));
                txtRightName.setText("");
                txtRightScore.setText("");
                txtRightWinRate.setText("");
                imgStartBattle.setImageDrawable(context.getDrawable(R.drawable.ic_pk_vs));
                loadingHelper.start(imgRightBatter);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProfile(ProfileInfo profile) {
        this.opponentInfo = profile;
        txtLeftName.setText(profile.getNickName());
        txtLeftScore.setText(String.format(AppContext.application.getString(R.string.game_score), 800));
        txtLeftWinRate.setText(String.format(AppContext.application.getString(R.string.game_win_rate), "100%"));
        Drawable leftDrawable = profile.getSex() == 2 ?
                AppContext.application.getResources().getDrawable(R.drawable.ic_pk_gender_male)
                : AppContext.application.getResources().getDrawable(R.drawable.ic_pk_gender_female);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        txtLeftName.setCompoundDrawables(null, null, leftDrawable, null);

        // Glide uses the application context and a circle crop, with a female avatar as
        // placeholder and on error.
        Glide.with(context.getApplicationContext()).load(profile.getHeaderImg())
                .bitmapTransform(new ImageUtil.CircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.profile_avatar_female)
                .error(R.drawable.profile_avatar_female)
                .into(imgLeftBatter);

        AppExecutors2.getNetworkExecutor().execute(loadSelfRankTask);
    }

    @Override
    public void setUnreadCount(int count) {
        switch (count) {
            case 1:
                txtStatus.setText(context.getText(R.string.battle_status_matching));
                break;
            case 2:
                txtStatus.setText(context.getText(R.string.battle_status_matching));
                break;
            case 3:
                txtStatus.setText(context.getText(R.string.battle_status_success));
                imgClose.setEnabled(false);
                matchSucceeded = true;
                // Stopping the timer on success keeps onTimeout from later switching a finished
                // match to the failure view.
                matchTimer.stop();
                break;
            case 4:
                initView();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void showConfig(RoomInfo matcherInfo) {
        if (matcherInfo == null) {
            Logger2.debug("BattleMatchFragment", "match failed: matcherInfo == null");
            initView();
            return;
        }

        List<BattlePlayer> players = matcherInfo.players;
        if (players == null || players.size() < 2) {
            Logger2.debug("BattleMatchFragment", "match failed: players was null or less than 2");
            initView();
            return;
        }

        BattlePlayer hostPlayer = null;
        BattlePlayer guestPlayer = null;
        // The player whose account id equals the left profile's id, compared as text, becomes the
        // guest, and any other player becomes the host. For example, with players "7" and "12" and
        // local id 12, the host is "7" and the guest is "12". The loop stops once both are found.
        // opponentInfo must already be set by showProfile.
        for (int i = 0; i < players.size(); i++) {
            BattlePlayer player = players.get(i);
            if (!TextUtils.isEmpty(player.accountId)
                    && player.accountId.equals("" + opponentInfo.getAccountId())) {
                guestPlayer = players.get(i);
            } else {
                hostPlayer = players.get(i);
            }
            if (guestPlayer != null && hostPlayer != null) {
                break;
            }
        }

        if (hostPlayer == null || guestPlayer == null) {
            Logger2.debug("BattleMatchFragment", "match failed: player was null");
            initView();
            return;
        }

        // Stopped before the analytics below read the elapsed time, so the reported take_time
        // covers only the wait.
        matchTimer.stop();

        // 比赛信息成功
        battleGameBean.setGameExtra(matcherInfo.roomId);
        battleGameBean.setGuestPlayer(guestPlayer);
        battleGameBean.setHostPlayer(hostPlayer);
        txtRightName.setText(hostPlayer.nickName);
        // Placeholder score and win rate for the right side until loadOpponentRankTask posts code
        // 101.
        txtRightScore.setText(String.format(AppContext.application.getString(R.string.game_score), 800));
        txtRightWinRate.setText(String.format(AppContext.application.getString(R.string.game_win_rate), "100%"));
        AppExecutors2.getNetworkExecutor().execute(loadOpponentRankTask);

        Drawable rightDrawable = hostPlayer.sex == 2 ?
                AppContext.application.getResources().getDrawable(R.drawable.ic_pk_gender_male)
                : AppContext.application.getResources().getDrawable(R.drawable.ic_pk_gender_female);
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        txtRightName.setCompoundDrawables(null, null, rightDrawable, null);

        // The rotation stops before the sex-based placeholder replaces the spinning image.
        loadingHelper.stop();

        int placeholderId = hostPlayer.sex == 2 ? R.drawable.avatar_male : R.drawable.avatar_female;
        imgRightBatter.setImageDrawable(context.getResources().getDrawable(placeholderId, null));
        // A custom Glide target, so the loaded avatar is shown 400 ms after it arrives and the
        // grow-in animation plays then, instead of Glide setting the image directly.
        ViewTarget viewTarget = new ViewTarget<View, GlideDrawable>(imgRightBatter) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                showDrawable(resource, glideAnimation);
            }

            public void showDrawable(final GlideDrawable glideDrawable,
                                     GlideAnimation<? super GlideDrawable> glideAnimation) {
                imgRightBatter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgRightBatter.setImageDrawable(glideDrawable.getCurrent());
                        avatarAnimSet.start();
                    }
                }, 400);

            }
        };
        Glide.with(context.getApplicationContext()).load(hostPlayer.headerImg)
                .bitmapTransform(new ImageUtil.CircleTransform(context))
                .placeholder(placeholderId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewTarget);

        // Success timeline. The panels slide in at 0 ms, the lightning badge appears at 400 ms,
        // the Lottie burst plays at 700 ms, and at 3000 ms the presenter history is cleared and
        // the host hides its loading view.
        viewLeft.setVisibility(View.VISIBLE);
        viewRight.setVisibility(View.VISIBLE);
        viewLeft.startAnimation(leftInAnimation);
        viewRight.startAnimation(rightInAnimation);
        viewStartLightning.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewStartLightning.setVisibility(View.VISIBLE);
                lightningAnimSet.start();
            }
        }, 400);

        lottieAnimation.postDelayed(new Runnable() {
            @Override
            public void run() {
                lottieAnimation.setAnimation("dispersal_motion.json");
                lottieAnimation.playAnimation();
            }
        }, 700);

        viewStartLightning.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.clearHistory();
                // The listener may already be null if the fragment was detached during the
                // 3-second delay.
                if (listener != null) {
                    listener.hideLoading();
                }
            }
        }, 3000);

        soundPlayer.play(R.raw.battle_match_success);
        // From here on, the close button is disabled and initPresenter refuses to leave.
        imgClose.setEnabled(false);
        matchSucceeded = true;

        // Adds a stranger tip for the host player's account and game in the social message store.
        SocialMessageManager.getInstance().insertStrangerTip(hostPlayer.accountId, matcherInfo.gameId);

        Bundle params = new Bundle();
        params.putString("result", "success");
        params.putString("game_name", battleGameBean.getGameName());
        params.putString("take_time", String.valueOf(matchTimer.getElapsedTime()));
        // is_ai is "false" only when the host's ai field is 0, and "true" for any other value.
        params.putString("is_ai", hostPlayer.ai == 0 ? "false" : "true");
        AnalyticsUtil.trackEvent("match_result", params);
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        imgClose.setEnabled(true);
        matchSucceeded = false;
        loadingHelper.stop();
        // Shows the request_error message through ConnectivityMonitor's no-network toast helper.
        ConnectivityMonitor.showNoNetworkToast(context, R.string.request_error);
        rlayoutRightWait.setClickable(true);
        rlayoutRightWait.setEnabled(true);
        imgRightBatter.setClickable(true);
        imgRightBatter.setEnabled(true);
        imgRightBatter.setImageDrawable(null);
        txtStatus.setText(context.getString(R.string.battle_status_failed));
        txtStatus.setTextColor(context.getColor(R.color.battle_match_fail_color));
        txtWaitTime.setVisibility(View.INVISIBLE);
        imgStartBattle.setImageDrawable(context.getDrawable(R.drawable.ic_pk_broken_link));
        rlayoutRightWait.setBackground(context.getDrawable(R.drawable.ic_pk_refresh));
        txtRightName.setText(context.getString(R.string.battle_rematch));
        txtRightScore.setText("");
        txtRightWinRate.setText("");

        // Stopped before take_time is read, matching the success path. The call is repeated when
        // the failure comes from onTimeout.
        matchTimer.stop();
        Bundle params = new Bundle();
        params.putString("result", "fail");
        params.putString("game_name", battleGameBean.getGameName());
        params.putString("take_time", String.valueOf(matchTimer.getElapsedTime()));
        AnalyticsUtil.trackEvent("match_result", params);
    }

    @Override
    public void setPresenter(BattleChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean initPresenter() {
        //如果已经匹配成功则不允许退出
        if (!matchSucceeded) {
            presenter.loadHistory();
            reportCancel();
            listener.finishView();
        }
        return true;
    }

    @Override
    public void onTick(int time) {
        txtWaitTime.setText(context.getString(R.string.battle_wait_time, String.valueOf(time)));
    }

    @Override
    public void onTimeout() {
        presenter.loadHistory();
        Logger2.debug("BattleMatchFragment", "match failed: time over");
        initView();
    }

    /**
     * Reports a cancelled request. take_time is left out when the timer has not been created yet,
     * which is before onViewCreated.
     */
    private void reportCancel() {
        Bundle params = new Bundle();
        params.putString("cancel", "");
        params.putString("game_name", battleGameBean.getGameName());
        if (matchTimer != null) {
            params.putString("take_time", String.valueOf(matchTimer.getElapsedTime()));
        }
        AnalyticsUtil.trackEvent("request_event", params);
    }
}

/*
 * Shows the screen after a battle game ends: the result banner and animation, both players, their
 * scores, an emoji bar and the rematch, change-game, change-opponent and back buttons. Attaching
 * caches the host context and battle session, createPresenter reads the game bean from the
 * arguments, and onViewCreated binds the views and registers the presenter's listeners. The
 * presenter then drives the screen through the BattleRoomView callbacks (showVersus, showRanks,
 * isReady, showOpponent, showResult, showScore, hideLoading). The dialogState field, which these
 * callbacks and the click handlers both write, decides what a tap on the enter button does. A
 * rematch goes from onEnterClicked to inviteOpponent, which calls the presenter and then loads
 * local game data so applyInviteState can show the waiting or invited labels.
 */
package com.tordelia.pupolar.app.game.battle;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.FragmentActivity;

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
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.battle.MatchInfo;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.model.bean.DownloadInfo;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.dao.DownloadRecordStore;
import com.tordelia.pupolar.app.model.dao.GameDao;
import com.tordelia.pupolar.app.game.battle.presenter.BattleGameOverPresenter;
import com.tordelia.pupolar.app.game.battle.presenter.BattleRoomPresenter;
import com.tordelia.pupolar.app.game.battle.presenter.BattleRoomView;
import com.tordelia.pupolar.app.profile.PersonProfileDialog;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppSettings;
import com.tordelia.pupolar.app.util.BackgroundLoader;
import com.tordelia.pupolar.app.util.BundleUtils;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PermissionUtil;
import com.tordelia.pupolar.app.util.SoundPlayer;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.DimensionUtils;
import com.tordelia.pupolar.app.view.EmojiAnimatorView;
import com.tordelia.pupolar.app.view.ZoomSelectorImageView;

import java.util.List;
import java.util.Objects;

public class BattleGameOverFragment extends BaseFragment implements View.OnClickListener, BattleRoomView{
    private static final String TAG = "BattleGameOverFragment";
    /**
     * Request code that onActivityResult checks before it reads a chosen game id from the returned
     * Intent.
     */
    private static final int REQUEST_CODE = 2002;
    private static final String KEY_BATTLE_GAME_BEAN = "battle_game_bean";
    /**
     * Values of dialogState. onEnterClicked branches on INIT, REPEAT and JOIN, and hideLoading
     * leaves the screen alone in the two LEAVE_DELAY states.
     */
    private static final int DIALOG_STATE_INIT = 0;
    private static final int DIALOG_STATE_REPEAT = 1;
    private static final int DIALOG_STATE_JOIN = 2;
    private static final int DIALOG_STATE_INVITE = 3;
    private static final int DIALOG_STATE_LEAVE_DELAY = 4;
    private static final int DIALOG_STATE_LEAVE_DELAY_CHANGE_GAME = 5;
    /**
     * Size of the game icon beside the game name, in dp; showGameInfo converts both values with
     * dipToPx before setting the drawable bounds.
     */
    private static final int GAME_ICON_DP_WIDTH = 28;
    private static final int GAME_ICON_DP_HEIGHT = 24;
    private static final int REQUEST_CODE_RECORD_AUDIO = 100;

    private ImageView backButton;
    private LottieAnimationView gameStatusAnim;
    private ImageView resultImage;
    private TextView resultText;
    private TextView gameNameText;
    private TextView rightReadyText;
    private ImageView rightAvatar;
    private TextView rightNameText;
    private TextView leftReadyText;
    private ImageView leftAvatar;
    private TextView leftNameText;
    private TextView enterButton;
    private TextView changeBatterButton;
    private TextView leftScoreText;
    private ImageView addFriendButton;
    private LottieAnimationView praiseAnimView;
    private TextView rightScoreText;

    private View dialogLayout;
    private TextView changeGameButton;
    private LinearLayout emojiContainer;
    private EmojiAnimatorView emojiAnimView;

    /**
     * Host activity as a BattleView, set in attachHost and cleared in onDetach, so each use below
     * checks it for null.
     */
    private BattleView hostListener;
    /**
     * Battle session taken from the host BattleActivity; loadBattleData writes into it and several
     * handlers read its name and opponent.
     */
    private BattleParticipant battleInfo;
    private BattleRoomPresenter presenter2;
    private BattleGameBean battleGameBean;
    /**
     * Current step of the rematch exchange. onEnterClicked reads it to choose an action, and the
     * presenter callbacks reset or advance it.
     */
    private int dialogState = DIALOG_STATE_INIT;
    /**
     * Last snapshot given to showVersus; stays null until then, and every method that reads it
     * returns early while it is null.
     */
    private RoomSnapshot battleResult;
    /**
     * True when the stored repeat-win dialog status is 0; showRanks then skips the settings tip,
     * though showRepeatWinDialog still runs.
     */
    private boolean repeatWinDialogOff = false;
    /**
     * Context cached in attachHost; every resource lookup and Glide call in this class uses it, so
     * those calls need the fragment to be attached first.
     */
    private Context context;
    private SoundPlayer soundPlayer;
    /**
     * Used only for its checkNetwork call, which gates the enter and change-opponent buttons.
     */
    private ConnectivityMonitor fastClickChecker;
    private boolean isVoicePermissionAsked;

    /**
     * Makes the praise button a one-shot action: after the first tap, later taps do nothing.
     */
    private boolean isPraised = false;

    /**
     * The bean travels in the arguments Bundle, so it is still there when the fragment is
     * recreated; createPresenter reads it back.
     */
    public static BattleGameOverFragment newInstance(BattleGameBean battleGameBean) {
        // The bean goes into the arguments Bundle under KEY_BATTLE_GAME_BEAN, the same key
        // createPresenter reads.
        BattleGameOverFragment battleGameFragment = new BattleGameOverFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_BATTLE_GAME_BEAN, battleGameBean);
        battleGameFragment.setArguments(args);
        return battleGameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle runs onAttach before onCreate, so context is already set by
        // attachHost when the monitor is fetched here.
        soundPlayer = SoundPlayer.getInstance(getActivity());
        fastClickChecker = ConnectivityMonitor.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params on the root of
        // fragment_battle_game_over are not applied.
        return inflater.inflate(R.layout.fragment_battle_game_over, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view must be found before showGameInfo and registerListeners run, because
        // presenter callbacks can write to these fields as soon as listeners are registered.
        backButton = (ImageView) view.findViewById(R.id.img_back);
        gameStatusAnim = (LottieAnimationView)view.findViewById(R.id.img_game_status);
        resultImage = (ImageView)view.findViewById(R.id.img_result);
        resultText = (TextView)view.findViewById(R.id.txt_result);
        gameNameText = (TextView)view.findViewById(R.id.txt_game_name);
        rightReadyText = (TextView)view.findViewById(R.id.txt_right_ready);
        rightAvatar = (ImageView)view.findViewById(R.id.right_batter_header);
        rightNameText = (TextView)view.findViewById(R.id.txt_right_name);
        rightScoreText = (TextView) view.findViewById(R.id.txt_right_score);
        leftScoreText = (TextView) view.findViewById(R.id.txt_left_score);
        leftReadyText = (TextView)view.findViewById(R.id.txt_left_ready);
        leftAvatar = (ImageView)view.findViewById(R.id.left_batter_header);
        leftNameText = (TextView)view.findViewById(R.id.txt_left_name);
        enterButton = (TextView) view.findViewById(R.id.txt_enter);
        changeGameButton = (TextView) view.findViewById(R.id.txt_change_game);
        changeBatterButton = (TextView) view.findViewById(R.id.txt_change_batter);
        dialogLayout = view.findViewById(R.id.layout_dialog);
        emojiContainer = (LinearLayout) view.findViewById(R.id.emoji_container);
        emojiAnimView = (EmojiAnimatorView) view.findViewById(R.id.emoji_anim_view);
        addFriendButton = view.findViewById(R.id.add_friend_right);
        addFriendButton.setOnClickListener(this);
        praiseAnimView = view.findViewById(R.id.send_praise);


        // Attaches the same listener to add_friend_right a second time; both routes go to the
        // add_friend_right branch of onClick.
        view.findViewById(R.id.add_friend_right).setOnClickListener(this);
        enterButton.setOnClickListener(this);
        changeGameButton.setOnClickListener(this);
        changeBatterButton.setOnClickListener(this);
        leftAvatar.setOnClickListener(this);
        rightAvatar.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Reads battleGameBean and presenter2, so createPresenter and setPresenter must already
        // have run before the view is created.
        showGameInfo(battleGameBean.getGameName(), battleGameBean.getGameIcon());
        presenter2.registerListeners();
        // The same dismissListener is given to later settings dialogs, so each of them resets the
        // status bar when it closes.
        this.repeatWinDialogOff = AppSettings.getInstance(context).getRepeatWinDialogStatus(getActivity(), dismissListener) == 0;
    }

    private void showGameInfo(String gameName, String gameIcon) {
        // An empty name leaves the text that is already there, and an empty icon URL stops before
        // any image load.
        if(!TextUtils.isEmpty(gameName)) {
            gameNameText.setText(gameName);
        }
        if(TextUtils.isEmpty(gameIcon)) {
            return;
        }
        final int dpWidth = DimensionUtils.dipToPx(context, GAME_ICON_DP_WIDTH);
        final int dpHeight = DimensionUtils.dipToPx(context, GAME_ICON_DP_HEIGHT);
        // Custom Glide target: it does not replace the TextView content but sets the loaded icon
        // as the left compound drawable of the game name.
        ViewTarget gameIconHoard = new ViewTarget<TextView, GlideDrawable>(gameNameText) {
            @Override
            public void onResourceReady(GlideDrawable icon, GlideAnimation anim) {
                applyIconDrawable(icon, anim);
            }
            public void applyIconDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // setCompoundDrawables draws a drawable inside its own bounds, so the bounds must
                // be set here to the converted 28 by 24 dp size or the icon would not show at that
                // size.
                resource.setBounds(0, 0, dpWidth, dpHeight);
                gameNameText.setCompoundDrawables(resource, null, null, null);
            }
        };
        // Loads through the application context with an 8-radius rounded-corner transform and
        // caches both source and result on disk.
        Glide.with(context.getApplicationContext())
                .load(gameIcon)
                .bitmapTransform(new ImageUtil.RoundedCornerTransform(context, 8))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(gameIconHoard);
    }

    /**
     * On API 23 and up this overload gives the host to attachHost; the Activity overload below
     * only does so on older levels.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachHost(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            attachHost(activity);
        }
    }

    /**
     * Requires the host to be both a BattleView and a BattleActivity and throws a RuntimeException
     * otherwise, so placing this fragment in any other activity fails as soon as it attaches.
     */
    protected void attachHost(Context context) {
        this.context = context;
        if (context instanceof BattleView) {
            hostListener = (BattleView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (!(context instanceof BattleActivity)) {
            throw new RuntimeException(context.toString() + " the fragment must be only in BattleActivity");
        }
        // The session comes from the host activity rather than from the arguments, so it is
        // whatever BattleActivity currently holds.
        battleInfo = ((BattleActivity)context).getBattleSession();
    }

    @Override
    public void onDetach() {
        hostListener = null;
        // Presenter teardown runs here on detach as well as in exitBattle, so on leaving through
        // exitBattle it is called twice.
        presenter2.onDestroy();
        super.onDetach();
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Missing arguments or a missing bean both end in the RuntimeException below; nothing
        // later handles a null battleGameBean.
        Bundle arguments = getArguments();
        if (arguments != null) {
            battleGameBean = (BattleGameBean) BundleUtils.getParcelable(arguments, KEY_BATTLE_GAME_BEAN);
        }
        if (battleGameBean == null) {
            throw new RuntimeException("mBattleGameBean must not null");
        }
        // The presenter is built with this fragment as its view; setPresenter stores the
        // BattleRoomPresenter reference the rest of the class uses.
        return new BattleGameOverPresenter(getActivity(), this);
    }

    @Override
    public void setPresenter(BattleRoomPresenter presenter2) {
        this.presenter2 = presenter2;
    }

    @Override
    public void showVersus(RoomSnapshot result) {
        // The snapshot is stored first because refreshResultView, refreshEnterButton,
        // onEnterClicked and the profile click all read battleResult.
        this.battleResult = result;
        // Left side shows getFirstPlayer and right side shows getLocalPlayer.
        bindLeftPlayer(battleResult.getFirstPlayer());
        bindRightPlayer(battleResult.getLocalPlayer());
        refreshResultView();
    }

    private void bindLeftPlayer(BattlePlayer player) {
        leftNameText.setText(player.nickName);
        Drawable genderDrawable;
        // A sex value of 2 shows the male icon; any other value, including 0, shows the female
        // icon.
        if (player.sex == 2){
            genderDrawable = AppContext.appContext.getResources().getDrawable(R.drawable.ic_pk_gender_male);
        }else {
            genderDrawable = AppContext.appContext.getResources().getDrawable(R.drawable.ic_pk_gender_female);
        }
        // Bounds are set to the drawable's intrinsic size because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, does not size the drawable itself.
        genderDrawable.setBounds(0, 0,genderDrawable.getIntrinsicWidth(), genderDrawable.getIntrinsicHeight());
        leftNameText.setCompoundDrawables(null, null, genderDrawable, null);
        // Avatar is cropped to a circle and cached on disk.
        Glide.with(context.getApplicationContext())
            .load(player.headerImg)
            .bitmapTransform(new ImageUtil.CircleTransform(context))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(leftAvatar);
    }

    private void bindRightPlayer(BattlePlayer player) {
        rightNameText.setText(player.nickName);
        Drawable genderDrawable;
        if (player.sex == 2){
            genderDrawable = AppContext.appContext.getResources().getDrawable(R.drawable.ic_pk_gender_male);
        }else {
            genderDrawable = AppContext.appContext.getResources().getDrawable(R.drawable.ic_pk_gender_female);
        }
        genderDrawable.setBounds(0, 0,genderDrawable.getIntrinsicWidth(), genderDrawable.getIntrinsicHeight());
        rightNameText.setCompoundDrawables(null, null, genderDrawable, null);
        Glide.with(context.getApplicationContext())
            .load(player.headerImg)
            .bitmapTransform(new ImageUtil.CircleTransform(context))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(rightAvatar);
    }

    private void refreshResultView() {
        playResultAnimation();
        refreshEnterButton();
    }

    public void initView() {
        // Only hides the host's loading indicator; showResult calls it once the players are ready.
        if (hostListener != null) {
            hostListener.hideLoading();
        }
    }

    private void playResultAnimation() {
        // Without a snapshot there is no result to show, so no animation runs either.
        if(battleResult == null) {
            return;
        }
        // A max-players value of 3 shows the draw banner, 4 shows defeat and plays the fail sound,
        // and any other value shows victory, sets the sh_motion.json animation and plays the win
        // sound. Only the victory branch sets a Lottie file, so in the other two cases
        // playAnimation below plays whatever composition the view already holds.
        switch (battleResult.getMaxPlayers()){
            case 3:
                resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pk_result_draw));
                resultText.setText(context.getString(R.string.battle_result_place));
                break;
            case 4:
                resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pk_result_defeat));
                resultText.setText(context.getString(R.string.battle_result_failed));
                soundPlayer.play(R.raw.battle_fail);
                break;
            default:
                resultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pk_result_victory));
                resultText.setText(context.getString(R.string.battle_result_success));
                gameStatusAnim.setAnimation("sh_motion.json");
                soundPlayer.play(R.raw.battle_win);
                break;
        }
        // Cubic Bezier easing with control points (0.2, 0.59) and (0.27, 0.93), shared by every
        // animator in this method.
        Interpolator interpolator = PathInterpolatorCompat.create(0.2f, 0.59f, 0.27f, 0.93f);
        // The dialog grows from 60 percent to full size over 133 ms, while its alpha fades in over
        // a shorter 83 ms, so it is fully opaque before it finishes growing.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dialogLayout, "scaleY", 0.6f, 1.0f);
        scaleY.setInterpolator(interpolator);
        scaleY.setDuration(133);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dialogLayout, "scaleX", 0.6f, 1.0f);
        scaleX.setInterpolator(interpolator);
        scaleX.setDuration(133);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(dialogLayout, "alpha", 0.0f, 1.0f);
        alpha.setInterpolator(interpolator);
        alpha.setDuration(83);


        final AnimatorSet dialogAnim = new AnimatorSet();
        dialogAnim.playTogether(new Animator[]{scaleX, scaleY, alpha});

        // Each button starts 100 dp above its resting place and slides down to translationY 0 over
        // 100 ms while it fades in.
        ObjectAnimator enterButtonY = ObjectAnimator.ofFloat(enterButton, "translationY", -DimensionUtils.dipToPx(context, 100), 0f);
        enterButtonY.setInterpolator(interpolator);
        enterButtonY.setDuration(100);

        ObjectAnimator enterButtonAlpha = ObjectAnimator.ofFloat(enterButton, "alpha", 0.0f, 1.0f);
        enterButtonAlpha.setInterpolator(interpolator);
        enterButtonAlpha.setDuration(100);

        final AnimatorSet enterButtonAnim = new AnimatorSet();
        enterButtonAnim.playTogether(new Animator[]{enterButtonY, enterButtonAlpha});


        ObjectAnimator changeGameY = ObjectAnimator.ofFloat(changeGameButton, "translationY", -DimensionUtils.dipToPx(context, 100), 0f);
        changeGameY.setInterpolator(interpolator);
        changeGameY.setDuration(100);

        ObjectAnimator changeGameAlpha = ObjectAnimator.ofFloat(changeGameButton, "alpha", 0.0f, 1.0f);
        changeGameAlpha.setInterpolator(interpolator);
        changeGameAlpha.setDuration(100);

        final AnimatorSet changeGameAnim = new AnimatorSet();
        changeGameAnim.playTogether(new Animator[]{changeGameY, changeGameAlpha});


        ObjectAnimator changeBatterY = ObjectAnimator.ofFloat(changeBatterButton, "translationY", -DimensionUtils.dipToPx(context, 100), 0f);
        changeBatterY.setInterpolator(interpolator);
        changeBatterY.setDuration(100);

        ObjectAnimator changeBatterAlpha = ObjectAnimator.ofFloat(changeBatterButton, "alpha", 0.0f, 1.0f);
        changeBatterAlpha.setInterpolator(interpolator);
        changeBatterAlpha.setDuration(100);

        final AnimatorSet changeBatterAnim = new AnimatorSet();
        changeBatterAnim.playTogether(new Animator[]{changeBatterY, changeBatterAlpha});


        // The dialog and the enter button start at once; change game follows 10 ms later and
        // change opponent 20 ms later, giving a small stagger. Both delayed starts are posted on
        // enterButton's message queue.
        gameStatusAnim.playAnimation();
        dialogAnim.start();
        enterButtonAnim.start();

        enterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeGameAnim.start();
            }
        }, 10);
        enterButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeBatterAnim.start();
            }
        }, 20);
    }

    @Override
    public boolean isReady(int status) {
        // Handles status codes 29, 33, 36 and 27; any other code falls through with no change. The
        // method always returns true.
        Logger2.debug(TAG, "dispatchStatus\uff1a" + status);
        switch (status) {
            // opponent refused
            case 29:
                // Each of these branches returns to DIALOG_STATE_INIT and calls
                // refreshEnterButton, which re-enables the button and hides both ready labels.
                dialogState = DIALOG_STATE_INIT;
                showToast(context.getString(R.string.battle_battler_refuse));
                refreshEnterButton();
                break;
            // opponent cancelled
            case 33:
                dialogState = DIALOG_STATE_INIT;
                rightReadyText.setVisibility(View.INVISIBLE);
                showToast(context.getString(R.string.battle_battler_other_cancel));
                refreshEnterButton();
                break;
            // opponent refused
            case 36:
                dialogState = DIALOG_STATE_INIT;
                showToast(context.getString(R.string.battle_battler_refuse));
                refreshEnterButton();
                break;
            // opponent left
            case 27:
                // Moves to DIALOG_STATE_REPEAT and disables the enter button, so onEnterClicked is
                // not reached from a tap. The change-opponent button gets a background here, which
                // refreshEnterButton clears again.
                dialogState = DIALOG_STATE_REPEAT;
                enterButton.setEnabled(false);
                enterButton.setText(context.getString(R.string.battle_battler_leave));
                enterButton.setBackground(context.getDrawable(R.drawable.enter_btn_gay_bg));
                enterButton.setTextColor(context.getColor(R.color.txt_lighter_color));

                rightReadyText.setText(context.getString(R.string.battle_battler_leave));
                rightReadyText.setBackground(context.getDrawable(R.drawable.ic_pk_result_tips_leave_dialog));
                rightReadyText.setVisibility(View.VISIBLE);

                changeBatterButton.setBackground(context.getDrawable(R.drawable.enter_btn_background));
                break;
        }
        return true;
    }

    private void loadBattleData(final String battleId, final boolean isChangeGame, final boolean isJoin) {
        // loadData packs the game record and the download path into a two-element array: index 0
        // is the GameInfo2 and index 1 is the path string. onLoaded unpacks them in that order.
        new BackgroundLoader<Object[]>() {
            @Override
            protected Object[] loadInBackground() {
                return loadData();
            }
            protected Object[] loadData() {
                GameInfo2 game = GameDao.getGame(context, battleId);
                // When no download record exists the path is null, and onLoaded then stops without
                // changing anything.
                DownloadInfo downloadInfo = DownloadRecordStore.getDownloadRecord(context, battleId);
                String gamePath = downloadInfo != null ? downloadInfo.getPath() : null;
                return new Object[]{game, gamePath};
            }
            @Override
            protected void onLoaded(Object[] data) {
                GameInfo2 game = (GameInfo2) data[0];
                String gamePath = (String) data[1];
                // The session, the bean and the invite labels are updated only when the game
                // exists locally and has a non-empty download path; otherwise the screen keeps its
                // previous state even though dialogState may already have changed.
                if(game == null || TextUtils.isEmpty(gamePath)) {
                    return;
                }
                battleInfo.assign(game, gamePath);
                battleGameBean.setGamePath(gamePath);
                // Copies the game's source id, name and icon into the bean, so a later
                // showRepeatWinDialog reports the newly loaded game.
                battleGameBean.setGameId(game.getSourceId());
                battleGameBean.setGameName(game.getName());
                battleGameBean.setGameIcon(game.getIconUrl());
                applyInviteState(game, isChangeGame, isJoin);
            }
        }.load();
    }

    private void applyInviteState(GameInfo2 game, boolean isChangeGame, boolean isJoin){
        // A changed game picks the change-game text and tip drawable; the same game picks the
        // ready-invite ones.
        int resId = (isChangeGame ? R.string.battle_change_game_tips : R.string.battle_ready_invite);
        int drawableId = (isChangeGame ? R.drawable.ic_pk_result_tips_change_dialog : R.drawable.ic_pk_result_tips_dialog);
        // isJoin true means the opponent is inviting: the label goes on the right and the enter
        // button is enabled with the invited style. False means this player is inviting: the label
        // goes on the left and the button stays disabled while the opponent answers.
        if(isJoin) {
            leftReadyText.setVisibility(View.INVISIBLE);
            rightReadyText.setVisibility(View.VISIBLE);
            rightReadyText.setText(resId);
            rightReadyText.setBackgroundResource(drawableId);
            enterButton.setEnabled(true);
            enterButton.setBackground(context.getDrawable(R.drawable.enter_btn_invited));
            enterButton.setTextColor(context.getColor(R.color.txt_normal_color));
        }else {
            rightReadyText.setVisibility(View.INVISIBLE);
            leftReadyText.setVisibility(View.VISIBLE);
            leftReadyText.setText(resId);
            leftReadyText.setBackgroundResource(drawableId);
            enterButton.setEnabled(false);
            enterButton.setBackgroundResource(R.drawable.enter_btn_background);
            enterButton.setTextColor(context.getColor(R.color.txt_lighter_color));
        }
        if(isChangeGame) {
            // Only a changed game refreshes the name and icon; for the same game the header
            // already matches.
            showGameInfo(game.getName(), game.getIconUrl());
        }
    }

    @Override
    public void showPlayers(List<EmojiManager.EmojiItem> emojis) {
        // Returns when the activity is not alive or the list is null or empty, so no emoji views
        // are added.
        if (!ActivityUtil.isAlive(getActivity())) {
            return ;
        }
        if(emojis == null || emojis.size() == 0) {
            return;
        }
        ImageView emojiImage;
        LinearLayout.LayoutParams lp;
        for(int i = 0; i < emojis.size(); i++) {
            // Each emoji gets its own selectable image view. Its id is stored as a string in the
            // content description, and findEmojiDrawable and emojiClickListener read it back from
            // there.
            emojiImage = new ZoomSelectorImageView(getActivity());
            emojiImage.setOnClickListener(emojiClickListener);
            emojiImage.setContentDescription(String.valueOf(emojis.get(i).id));
            // Zero width with weight 1 shares the row equally; with four emojis each view gets a
            // quarter of the container width.
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            // Adds at index i, so the views follow the list order. Calling this method again
            // appends another set rather than replacing the first.
            emojiContainer.addView(emojiImage, i, lp);
            loadAvatar(emojiImage, emojis.get(i).localPath);
        }
    }

    @Override
    public void setPlayerReady(int emojiId, boolean isSender) {
        // Returns when no emoji view has this id or its image has not loaded yet, because there is
        // nothing to animate.
        Drawable emojiImage = findEmojiDrawable(emojiId);
        if(emojiImage == null) {
            return;
        }
        Rect anchor = new Rect();
        Point offset = new Point();
        Logger2.debug(TAG, "Rect: " + anchor.toString() + ", pointOffset" + offset);
        // The emoji rises from the right avatar when isSender is true and from the left avatar
        // otherwise.
        if(isSender) {
            rightAvatar.getGlobalVisibleRect(anchor, offset);
        }else {
            leftAvatar.getGlobalVisibleRect(anchor, offset);
        }
        // Centres the emoji horizontally over the avatar: with an avatar spanning x 100 to 300 and
        // an 80 px wide emoji, left is 200 minus 40, which is 160. The top edge lines up with the
        // avatar's top.
        int left = (anchor.left + anchor.right) / 2 - emojiImage.getIntrinsicWidth() / 2;
        int top = anchor.top;
        emojiAnimView.showEmoji(left, top, emojiImage);
    }

    @Override
    public void showResult(MatchInfo result) {
        String ownerId = result.getOwnerId();
        String owenerName = battleInfo.getName();
        battleGameBean.setGameId(ownerId);
        battleGameBean.setGamePath(owenerName);

        // Entering this leave-delay state makes hideLoading return early, so the ready labels and
        // start text set below are not reset by it.
        dialogState = DIALOG_STATE_LEAVE_DELAY_CHANGE_GAME;
        leftReadyText.setText(context.getString(R.string.battle_ready_tips));
        leftReadyText.setBackground(context.getDrawable(R.drawable.ic_pk_result_tips_dialog));
        leftReadyText.setVisibility(View.VISIBLE);

        rightReadyText.setText(context.getString(R.string.battle_ready_tips));
        rightReadyText.setBackground(context.getDrawable(R.drawable.ic_pk_result_tips_dialog));
        rightReadyText.setVisibility(View.VISIBLE);
        enterButton.setText(context.getString(R.string.battle_ready_start));
        initView();
    }

    @Override
    public void showOpponent(String opponentId, String opponentName) {
        // Records that the opponent is inviting, so the next enter tap takes the JOIN branch of
        // onEnterClicked.
        dialogState = DIALOG_STATE_JOIN;
        // Marks it as a game change only when a snapshot exists and the offered id differs from
        // the snapshot's room name; isJoin is true so the invite shows on the right.
        loadBattleData(opponentId, battleResult != null && !Objects.equals(opponentId, battleResult.getRoomName()), true);
    }

    @Override
    public void showRanks(int[] teamRanks) {
        // Expects at least three entries: index 0 is the left score, index 1 the right score, and
        // index 2 the value given to both the repeat-win dialog and the settings tip.
        leftScoreText.setText(String.valueOf(teamRanks[0]));
        rightScoreText.setText(String.valueOf(teamRanks[1]));
        showRepeatWinDialog(teamRanks[2]);
        if(!repeatWinDialogOff) {
            AppSettings.getInstance(context).showRepeatWinTip(getActivity(), teamRanks[2], dismissListener);
        }

    }


    @Override
    public void showScore(int status, int score) {
        // Status 1 shows a wait text with the number and greys the button; status 2 only swaps the
        // text; any other status changes nothing.
        switch (status) {
            case 1:
                enterButton.setText(context.getString(R.string.battle_change_wait_time, String.valueOf(score)));
                enterButton.setTextColor(context.getColor(R.color.txt_lighter_color));
                enterButton.setBackground(context.getDrawable(R.drawable.enter_btn_background));
                break;
            case 2:
                enterButton.setText(context.getString(R.string.battle_wait_self_time, String.valueOf(score)));
                break;
        }
    }

    @Override
    public void setLoading(boolean show) {
    }

    @Override
    public void hideLoading() {
        // While the screen waits in either leave-delay state it keeps its start text and labels.
        // Any other state is reset to INIT with an enabled, refreshed enter button.
        if (dialogState == DIALOG_STATE_LEAVE_DELAY || dialogState == DIALOG_STATE_LEAVE_DELAY_CHANGE_GAME) {
            return;
        }
        enterButton.setEnabled(true);
        enterButton.setTextColor(context.getColor(R.color.txt_normal_color));
        dialogState = DIALOG_STATE_INIT;
        refreshEnterButton();
    }

    @Override
    public void showError() {
        // Replaces whatever status animation was set with Dispersal.json and plays it.
        gameStatusAnim.setAnimation("Dispersal.json");
        gameStatusAnim.playAnimation();
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }


    private Drawable findEmojiDrawable(int emojiId) {
        // Scans the container children in order and compares the id's string form with each
        // content description, returning the first match's current drawable or null when none
        // matches.
        for(int i = 0; i < emojiContainer.getChildCount(); i++) {
            ImageView emoji = (ImageView) emojiContainer.getChildAt(i);
            if(Objects.equals(String.valueOf(emojiId), emoji.getContentDescription())) {
                return emoji.getDrawable();
            }
        }
        return null;
    }

    private void loadAvatar(ImageView emoji, String url) {
        // Loads with the fragment's cached context and no transform or cache settings, so these
        // images use Glide's defaults.
        Glide.with(context)
                .load(url)
                .into(emoji);
    }

    private View.OnClickListener emojiClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The content description holds the id set in showPlayers, so parsing it gives the
            // emoji id back to the presenter.
            int emojiId = Integer.parseInt((String)v.getContentDescription());
            presenter2.setRoomState(emojiId);
            Drawable emoji = ((ImageView)v).getDrawable();
            // The presenter is told about the emoji before this null check, so a tap on an emoji
            // whose image has not loaded still reaches the presenter but shows no animation.
            if(emoji == null) {
                return;
            }
            //move anchor to sender's avatar view
            Rect anchor = new Rect();
            Point offset = new Point();
            Logger2.debug(TAG, "Rect: " + anchor.toString() + ", pointOffset" + offset);
            leftAvatar.getGlobalVisibleRect(anchor, offset);
            // Same centring as setPlayerReady, but always over the left avatar.
            int left = (anchor.left + anchor.right) / 2 - emoji.getIntrinsicWidth() / 2;
            int top = anchor.top;
            emojiAnimView.showEmoji(left, top, emoji);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_enter:
                // Stops when the network check fails, and ActionThrottle then drops repeat taps on
                // the same id before onEnterClicked runs and the event is reported.
                if (!fastClickChecker.checkNetwork(null)) {
                    return;
                }
                if(ActionThrottle.isDuplicate(R.id.txt_enter)) {
                    return;
                }
                onEnterClicked();
                EventReporter.reportGameResultPage("3");
                break;
            case R.id.add_friend_right:
                // The praise animation, the presenter call and the icon swap happen only on the
                // first tap.
                if (!isPraised){
                    isPraised = true;
                    praiseAnimView.setAnimation("Fabulous.json");
                    praiseAnimView.playAnimation();
                    presenter2.startMatch();
                    addFriendButton.setImageResource(R.drawable.result_praised);
                }

                break;
            case R.id.txt_change_game:
                // Goes through initPresenter, which just calls exitBattle.
                initPresenter();
                break;
            case R.id.txt_change_batter:
                if (!fastClickChecker.checkNetwork(null)) {
                    return;
                }
                // Disconnects the shared BattleSession before telling the host; the report is sent
                // only when a host is still attached.
                BattleManager.get(BattleSession.class).disconnect();
                if(hostListener != null) {
                    hostListener.showError();
                    EventReporter.reportGameResultPage("1");
                }
                break;
            case R.id.img_back:
                exitBattle();
                break;
            case R.id.right_batter_header:
                // The right avatar opens the profile of getLocalPlayer, the player bound to the
                // right side in showVersus; without a snapshot there is no account id.
                if(battleResult == null) {
                    return;
                }
                // Long.valueOf throws NumberFormatException for an account id that is not a
                // number.
                PersonProfileDialog.showProfile(context,
                        Long.valueOf(battleResult.getLocalPlayer().accountId),
                        new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Once the profile dialog closes, the status bar is reset, but only while
                        // the activity is still alive.
                        if (ActivityUtil.isAlive(getActivity())) {
                            StatusBarUtil2.resetStatusBar(getActivity());
                        }
                    }
                }, 2, battleInfo.getOpponent().getName());
                break;
        }
    }

    private void startVoiceWithPermission() {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }

        // Asks for RECORD_AUDIO only when it is neither held nor already asked for; otherwise it
        // goes straight to presenter2.cancelMatch. After a grant the permission is held, so the
        // same call reaches cancelMatch.
        if(!isVoicePermissionAsked && !PermissionUtil.hasPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO})){
            PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
        }else {
            presenter2.cancelMatch();
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Shared by the repeat-win settings calls in onViewCreated and showRanks; the alive
            // check keeps a late dismissal from touching a finished activity.
            if(ActivityUtil.isAlive(getActivity())) {
                StatusBarUtil2.resetStatusBar(getActivity());
            }
        }
    };


    private void exitBattle() {
        // The presenter is torn down before the host finishes the view, so no presenter callback
        // arrives while it closes.
        presenter2.onDestroy();
        if(hostListener != null) {
            hostListener.finishView();
        }
    }

    private void openGameChat(boolean sendMsg) {
        long friendID = 0;
        // Any failure to parse the account id leaves friendID at 0, and the check below then skips
        // opening the chat.
        try {
            friendID = battleResult != null ? Long.valueOf(battleResult.getLocalPlayer().accountId) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (friendID > 0) {
            GameBoxChatActivity.startChatIfAllowed(getActivity(), friendID, 1, friendID, null, sendMsg);
        }
    }

    private void onEnterClicked() {
        // The button is disabled first, so a second tap cannot start the same action twice. In the
        // INVITE and both LEAVE_DELAY states nothing else happens and it stays disabled until a
        // callback re-enables it.
        enterButton.setEnabled(false);
        switch (dialogState){
            case DIALOG_STATE_INIT:
                if(battleResult != null) {
                    // Passing the snapshot's own room name makes inviteOpponent treat this as a
                    // rematch of the same game and call joinRoom.
                    inviteOpponent(battleResult.getRoomName());
                }
                break;
            case DIALOG_STATE_REPEAT:
                ToastUtil.show(context, getString(R.string.battle_battler_leave), Toast.LENGTH_LONG);
                break;
            case DIALOG_STATE_JOIN:
                // Moves to LEAVE_DELAY so hideLoading leaves the waiting text in place.
                dialogState = DIALOG_STATE_LEAVE_DELAY;
                // With a session name this shows the ready state and calls presenter2.leaveRoom;
                // with an empty name it closes the battle screen and opens the chat with the
                // opponent in send mode.
                if (!TextUtils.isEmpty(battleInfo.getName())) {
                    enterButton.setText(context.getString(R.string.battle_ready_start));
                    leftReadyText.setText(context.getString(R.string.battle_ready_tips));
                    leftReadyText.setVisibility(View.VISIBLE);
                    presenter2.leaveRoom();
                } else {
                    presenter2.onDestroy();
                    if(hostListener != null) {
                        hostListener.finishView();
                    }
                    openGameChat(true);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this fragment's request code with RESULT_OK and non-null data that also
        // carries extras.
        if(!(requestCode == REQUEST_CODE && Activity.RESULT_OK == resultCode && data != null)) {
            return;
        }
        if(data.getExtras() == null) {
            Log.e(TAG, "getBean is null");
            return;
        }
        String gameSourceId = data.getStringExtra("EXTRA_RESULT_GAME_ID");
        // The returned id goes through the same invite path as a rematch; an id different from the
        // current room name counts as a game change.
        inviteOpponent(gameSourceId);
    }

    private void inviteOpponent(String gameSourceId) {
        if(battleResult == null) {
            return;
        }
        // A different game sends an invite with that game id, while the same game joins the room;
        // both pass the snapshot's owner id.
        boolean isChangeGame = !Objects.equals(gameSourceId, battleResult.getRoomName());
        dialogState = DIALOG_STATE_INVITE;
        if(isChangeGame) {
            presenter2.sendInvite(gameSourceId, battleResult.getOwnerId());
        }else {
            presenter2.joinRoom(gameSourceId, battleResult.getOwnerId());
        }
        // isJoin is false here because this player is the one inviting, so applyInviteState shows
        // the left label and keeps enter disabled.
        loadBattleData(gameSourceId, isChangeGame, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returns unless this is the audio request and both arrays are non-null, non-empty and of
        // equal length, so the loop can index them together.
        if(requestCode != REQUEST_CODE_RECORD_AUDIO || permissions == null || grantResults == null || grantResults.length <=0 || grantResults.length != permissions.length){
            return;
        }

        for(int i = 0; i < permissions.length; i++){
            if(Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                // A grant restarts the voice flow; a denial shows the settings tip only when
                // shouldShowRationale returns true, and otherwise nothing is shown.
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    startVoiceWithPermission();
                }else if (PermissionUtil.shouldShowRationale(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO})){
                    PermissionUtil.showPermissionTips(getContext(), getContext().getString(R.string.pls_open_voice_permission));
                }
            }
        }
    }

    private void showToast(String message) {
        // An empty message shows nothing.
        if(TextUtils.isEmpty(message)) {
            return;
        }
        FrameLayout toastLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.network_unavailable_promt, null);
        TextView textView = (TextView) toastLayout.findViewById(R.id.text);
        textView.setText(message);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)textView.getLayoutParams();
        // The text is widened to the full screen width and the toast is placed at the top with no
        // offset, so it spans the screen like a banner.
        lp.width = AppContext.screenWidth;
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.setGravity(Gravity.TOP, 0,0);
        toast.show();
    }

    @Override
    public boolean initPresenter() {
        // Leaves the battle screen and always returns true.
        exitBattle();
        return true;
    }

    private void refreshEnterButton() {
        if(battleResult == null) {
            return;
        }
        // A max-players value of 4 shows the lose-again text; 3 and every other value show the
        // win-again text.
        switch (battleResult.getMaxPlayers()){
            case 3: enterButton.setText(context.getString(R.string.battle_win_again)); break;
            case 4: enterButton.setText(context.getString(R.string.battle_lose_again)); break;
            default: enterButton.setText(context.getString(R.string.battle_win_again)); break;
        }
        // Undoes the opponent-left styling from isReady: clears the change-opponent background,
        // re-enables enter in its normal style and hides both ready labels.
        changeBatterButton.setBackground(null);
        enterButton.setEnabled(true);
        enterButton.setBackground(context.getDrawable(R.drawable.enter_btn_background));
        enterButton.setTextColor(context.getColor(R.color.txt_normal_color));
        leftReadyText.setVisibility(View.INVISIBLE);
        rightReadyText.setVisibility(View.INVISIBLE);
    }

    private void showRepeatWinDialog(int teamRanks) {
        // Values below 3 show nothing; for example 2 returns here while 3 shows the dialog.
        if(teamRanks < 3) {
            return;
        }
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_repeated_win, null);
        // The dialog is filled with the count and the bean's current game id and name, so a game
        // loaded earlier by loadBattleData is the one shown.
        WinRepeaterDialog winRepeaterDialog = new WinRepeaterDialog(context, customView);
        winRepeaterDialog.bind(context, teamRanks, battleGameBean.getGameId(), battleGameBean.getGameName());
        winRepeaterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(ActivityUtil.isAlive(getActivity())) {
                    StatusBarUtil2.resetStatusBar(getActivity());
                }
            }
        });
        winRepeaterDialog.show();
        // Along with the dialog, the same count and game are posted as an official assistant
        // message.
        SocialMessageManager.getInstance().insertOfficialAssistantMsg(String.valueOf(teamRanks), battleGameBean.getGameId(), battleGameBean.getGameName());
    }
}

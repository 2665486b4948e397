/*
 * Chat page made of three fragments: a title header, a game list and the message list. parseIntent
 * copies the thread id, thread type, game id and agreed flag into fields. loadUserInfoTask then
 * reads the thread's users on the disk IO executor and picks the chat partner; its message 10001
 * makes the main-thread handler run initFragments, which hands those fields to the fragments as
 * arguments. onNewIntent either refreshes the game list for the same thread or repeats the load
 * for another one. startChatIfAllowed stores the user record off the main thread, then opens the
 * page. Back presses, activity results and permission results go to the fragments.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.battle.BattleController;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.notification.CheckNotificationAcitivity;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.ActivityStyleUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.UserProfile;

import java.lang.ref.WeakReference;
import java.util.List;

public class GameBoxChatActivity extends BaseActivity {

    /**
     * -1 matches the defaults parseIntent passes to getLongExtra and getIntExtra, so a missing
     * extra leaves the same value as before any intent was read.
     */
    private long threadId = -1;
    private int threadType = -1;
    private long currentUserId;
    /**
     * Starts empty, but parseIntent overwrites it with getStringExtra, which gives null when the
     * extra is absent.
     */
    private String gameId = "";
    private boolean isAgreed = false;
    private UserProfile chatUser;
    private GameBoxChatHeadFragment headFragment;
    private GameBoxChatGameListFragment gameListFragment;
    private GameBoxChatMsgFragment msgFragment;
    /**
     * When true, initFragments replaces all three fragments even if the containers already hold
     * some; it is set true only after onNewIntent switches to another thread.
     */
    private boolean isNewIntent = false;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("GameBoxChatActivity", "onCreate");
        context = this;
        ActivityStyleUtil.setTransparentStatusBar(this, true);
        setContentView(R.layout.activity_game_box_chat);

        // False here so fragments the FragmentManager restored after recreation are kept instead
        // of rebuilt.
        isNewIntent = false;
        parseIntent(getIntent());
        checkNotificationPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("GameBoxChatActivity", "onNewIntent");
        long threadId = intent.getLongExtra("EXTRA_THREAD_ID", -1);
        // Example: with thread 42 open, an intent for 42 only passes the intent to the game list
        // fragment, while an intent for 43 sets isNewIntent and reloads the user and all
        // fragments.
        if (threadId == this.threadId) {
            if (gameListFragment != null) {
                gameListFragment.updateFromIntent(intent);
            }
        } else {
            isNewIntent = true;
            parseIntent(intent);
        }

    }

    private void initFragments() {
        Logger2.info("GameBoxChatActivity", "initFragments");
        FragmentManager fragmentManager = getSupportFragmentManager();
        GameBoxChatHeadFragment headerFragment = (GameBoxChatHeadFragment) fragmentManager.findFragmentById(R.id.chat_title_container_view);
        GameBoxChatGameListFragment listFragment = (GameBoxChatGameListFragment) fragmentManager.findFragmentById(R.id.game_list_container_view);
        GameBoxChatMsgFragment msgFragment = (GameBoxChatMsgFragment) fragmentManager.findFragmentById(R.id.chat_container_view);

        // One Bundle is shared by every fragment created in this call; fragments kept from before
        // keep the arguments they were given then.
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_THREAD_TYPE", threadType);
        arguments.putLong("EXTRA_THREAD_ID", threadId);
        arguments.putSerializable("EXTRA_CHAT_USER", chatUser);
        arguments.putString("EXTRA_GAME_ID", gameId);
        arguments.putBoolean("EXTRA_IS_AGREED", isAgreed);
        if (headerFragment == null || isNewIntent) {
            headerFragment = new GameBoxChatHeadFragment();
            headerFragment.setArguments(arguments);
            replaceFragment(fragmentManager, headerFragment, R.id.chat_title_container_view);
        }

        if (listFragment == null || isNewIntent) {
            listFragment = new GameBoxChatGameListFragment();
            listFragment.setArguments(arguments);
            replaceFragment(fragmentManager, listFragment, R.id.game_list_container_view);
        }

        if (msgFragment == null || isNewIntent) {
            msgFragment = new GameBoxChatMsgFragment();
            msgFragment.setArguments(arguments);
            replaceFragment(fragmentManager, msgFragment, R.id.chat_container_view);
        }

        // Fields are set even for fragments reused from the FragmentManager, so forwarding in
        // onBackPressed, onActivityResult and the other callbacks reaches whatever is currently
        // shown.
        this.headFragment = headerFragment;
        this.gameListFragment = listFragment;
        this.msgFragment = msgFragment;
    }

    /**
     * Posting here moves the fragment transactions onto the UI thread. loadUserInfoTask sends
     * 10001 only once chatUser is set; one that comes after the page is destroyed is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001 && !isDestroyed()) {
                initFragments();
            }
            super.handleMessage(msg);
        }
    };

    private void loadUserInfo() {
        AppExecutors2.getDiskIoExecutor().execute(loadUserInfoTask);
    }

    private Runnable loadUserInfoTask = new Runnable() {
        @Override
        public void run() {
            Logger2.info("GameBoxChatActivity", "userInfoRunnable start");
            // Runs on a worker thread; currentUserId and chatUser written here are read on the
            // main thread by initFragments after the handler message.
            currentUserId = ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId();
            List<UserProfile> users = SocialDatabaseHolder.getInstance(AppContext.application).getGroupDao().findUsers(
                    threadId, currentUserId);
            // With no users stored for the thread the task just stops: no message is sent, so no
            // fragments are created and the page stays open.
            if (users == null || users.size() <= 0) {
                return;
            }

            // If several users differ from the current one, the last one wins. A thread opened by a
            // new intent starts without the previous thread's user.
            chatUser = null;
            for (UserProfile user : users) {
                if (user.accountId != currentUserId) {
                    chatUser = user;
                }
            }
            // Reached when every stored user is the current account; the page closes instead of
            // opening a chat with itself.
            if (chatUser == null) {
                Logger2.info("GameBoxChatActivity", "mChatUser == null finish page.");
                GameBoxChatActivity.this.finish();
            } else {
                Logger2.info("GameBoxChatActivity", "mCurrentUserId = " + currentUserId + " mChatUser = " + chatUser.accountId
                        + chatUser.nickName);
                handler.sendEmptyMessage(10001);
            }

        }
    };

    /**
     * 解析intent中的会话数据，并加载聊天用户信息
     */
    public void parseIntent(@NonNull Intent intent) {
        // The thread id must be read before loadUserInfo because loadUserInfoTask queries the
        // thread's users with it.
        threadId = intent.getLongExtra("EXTRA_THREAD_ID", -1);
        threadType = intent.getIntExtra("EXTRA_THREAD_TYPE", -1);
        gameId = intent.getStringExtra("EXTRA_GAME_ID");
        isAgreed = intent.getBooleanExtra("EXTRA_IS_AGREED", false);
        Logger2.info("GameBoxChatActivity", "mThreadId = " + threadId + " mThreadType = " + threadType + " mGameId = " + gameId);
        loadUserInfo();
    }

    /**
     * Uses replace rather than add, so a rebuild for a new thread swaps out the fragment already
     * in the container.
     */
    public void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(frameId, fragment);
        ft.commit();
    }

    /**
     * Same as startChatIfAllowed with isAgreed false.
     */
    public static void startChat(Context context, long threadId, int threadType, long userId, String gameId) {
        startChatIfAllowed(context, threadId, threadType, userId, gameId, false);
    }

    public static void startChatIfAllowed(Context context, long threadId, int threadType, long userId, String gameId,
                                          boolean isAgreed) {
        // Returns without opening anything when the thread type is 2 or the target user is the
        // current account, so a chat with oneself is never started.
        if (threadType == 2
                || userId == ProfileUtil.getInstance(context).getCurrentProfile().getAccountId()) {
            return;
        }

        // The caller's Context is held weakly so the queued task does not keep it alive; if it has
        // been collected by the time the record is saved, the page is not opened and nothing is
        // logged.
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The user record is built and saved on the disk IO thread before the page starts.
                UserProfile chatItem = ChatItemFactory.createChatItem(userId);
                SocialDBHelper.getInstance().saveUserInfoToDB(chatItem, false);

                Context context = contextWeakReference.get();
                if (context != null) {
                    Intent intent = new Intent(context, GameBoxChatActivity.class);
                    intent.putExtra("EXTRA_THREAD_ID", threadId);
                    intent.putExtra("EXTRA_THREAD_TYPE", threadType);
                    intent.putExtra("EXTRA_GAME_ID", gameId);
                    intent.putExtra("EXTRA_IS_AGREED", isAgreed);
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    onFragmentAction();
                    // The official-account entry event is reported only for system user ids, after
                    // the generic page-enter event.
                    if (SocialFriendManager.getInstance().isSystemUserId(userId)) {
                        EventReporter.reportOfficialEnterClick();
                    }
                }
            }
        });

    }

    public static void onFragmentAction() {
        AnalyticsUtil.logEvent("im_chat_pag_enter", new Bundle());
    }

    @Override
    public void onBackPressed() {
        // The message fragment gets the first chance, then the header; a true result from either
        // consumes the press, and the activity handles it only if both decline.
        if (msgFragment != null && msgFragment.handleBackPressed()) {
            return;
        }

        if (headFragment != null && headFragment.initView()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both fragments whatever its request code, so each must ignore codes
        // it did not start.
        if (gameListFragment != null) {
            gameListFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (msgFragment != null) {
            msgFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending 10001; handleMessage drops one that the user load sends later.
            handler.removeCallbacksAndMessages(null);
        }
        BattleManager.get(BattleController.class).start();
        BattleManager.get(BattleController.class).finish();

    }


    public void setGameListMode(int mode) {
        // Does nothing until initFragments has run, which happens only after the user load
        // finishes.
        if (gameListFragment != null) {
            gameListFragment.setButtonVisibility(mode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (msgFragment != null) {
            msgFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (headFragment != null) {
            headFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on each onCreate: when notifications are off for the app, it opens
     * CheckNotificationAcitivity above the chat page without waiting for a result.
     */
    private void checkNotificationPermission() {
        boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isNotificationEnabled) {
            Intent checkNotificationIntent = new Intent(this, CheckNotificationAcitivity.class);
            startActivity(checkNotificationIntent);
        }
    }
}

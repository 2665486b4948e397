/*
 * Shows the welfare page: the user's profile header, the coin total with its money value, a chest
 * progress header and a grouped list of tasks. Data comes in through callbacks from
 * TaskBasicPresenter, ProfileUtil, TaskUtil, a local broadcast receiver and ConnectivityMonitor;
 * each callback moves its view work onto the UI thread before touching views. Listeners and the
 * receiver are registered in onActivityCreated and removed in onDestroy, and the views they update
 * are bound earlier in onCreateView. Task clicks go to the presenter, to a URL or to the login
 * flow, which builds loadingDialog for onBack and onAgree to show and dismiss. taskAdapter is
 * rebuilt on every list load, and onTaskChanged edits the items in it in place.
 */
package com.tordelia.pupolar.app.welfare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.login.LoginFlowContract;
import com.tordelia.pupolar.app.login.LoginPresenter;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.bean.ProfileInfo;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.ConnectivityMonitor;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.ShakeAnimator;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;
import com.tordelia.pupolar.app.welfare.grouprecyclerview.GroupItemDecoration;
import com.tordelia.pupolar.app.welfare.grouprecyclerview.GroupRecyclerAdapter;
import com.tordelia.pupolar.app.welfare.grouprecyclerview.OnGroupHeaderClickListener;
import com.tordelia.pupolar.app.welfare.grouprecyclerview.OnGroupItemClickListener;
import com.tordelia.pupolar.app.welfare.sign.SignActivity;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.view.OnLineTimeUncompleteAlertDialog;
import com.tordelia.pupolar.app.welfare.view.WelfareCustomDiamodLayout;
import com.tordelia.pupolar.app.welfare.view.fallingview.CoinFallingView;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskClickListener;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.WelfareTaskItem;
import com.tordelia.pupolar.app.welfare.welfaretask.WelfareTaskItemViewHolder;
import com.tordelia.pupolar.app.welfare.welfaretask.WelfareTaskTitleViewHolder;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;
import com.tordelia.pupolar.app.welfare.withdrawal.WelfareWithdrawalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class takes several roles at once: click handler for its own views, target of the login
 * presenter, profile and task-util change listener, and receiver of the presenter's data results.
 * The host passed to onAttach must implement OnFragmentInteractionListener, and the host context
 * is also cast to Activity and GameMainActivity.
 */
public class WelfareTaskFragment extends Fragment implements View.OnClickListener, LoginFlowContract.LoginFlowPresenter, ProfileUtil.ContentChangedListener, WelfareCallbacks.WelfareDataCallback, TaskUtil.OnContentChangedListener {
    /**
     * Container that the falling-coin view is played into; playFallingCoins passes it to
     * CoinFallingView.play.
     */
    RelativeLayout rootLayout;
    /**
     * Stays null until onActivityCreated fetches the shared monitor.
     */
    private ConnectivityMonitor connectivityMonitor = null;
    /**
     * The player handed in by onCoinAwarded; the fragment holds the latest one and releases it in
     * onDestroy.
     */
    private MediaPlayer coinMediaPlayer;
    /**
     * Stays {0, 0} until the runnable posted by captureIconLocation runs after layout, and any
     * falling-coin animation started before then uses that origin.
     */
    int[] iconLocation = new int[2];//元宝图标在窗口中的位置
    private ImageView userPhoto;
    private TextView userNameText;
    private TextView userIdText;
    private TextView diamondTotalText;
    private TextView moneyTotalText;
    private ImageView diamondIcon;
    private WelfareCustomDiamodLayout coinProgressLayout;
    private RecyclerView taskRecyclerView;
    /**
     * Null until the first non-empty task list reaches showTaskList, which replaces it on every
     * later load; onTaskChanged checks for null before reading it.
     */
    private GroupRecyclerAdapter<TaskSection, WelfareTaskTitleViewHolder, WelfareTaskItemViewHolder> taskAdapter;
    /**
     * Kept so that onDestroy can unregister the same instance that registerTaskReceiver
     * registered.
     */
    private LocalTaskReceiver taskReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set in onAttach and cleared in onDetach, so clicks after detach skip the arena callback.
     */
    private OnFragmentInteractionListener interactionListener;
    private TaskBasicPresenter taskPresenter;
    /**
     * Created on the task clicks that start a login and not shown there; onBack shows it and
     * onAgree or onError dismisses it, and both guard against null.
     */
    private ProgressAlertDialog loadingDialog;
    /**
     * The LoginPresenter built in onActivityCreated; task clicks call navigateHome on it, and
     * checkNetworkAndLogin calls showError and setAgreeChecked on it.
     */
    private LoginFlowContract.LoginFlowView loginFlowView;
    /**
     * Captured in onActivityCreated and used for the Activity and GameMainActivity casts, string
     * lookups and starting activities.
     */
    private Context context;
    private TaskUtil taskUtil;
    private ProfileUtil profileUtil;
    /**
     * Reacts to a change to a non-zero network type by reloading tasks and the balance when logged
     * in, or by asking the host for the login dialog when not, and then hides the no-network
     * overlay. Type 0 changes nothing on screen.
     */
    private ConnectivityMonitor.NetworkTypeListener networkTypeListener = new ConnectivityMonitor.NetworkTypeListener() {
        @Override
        public void onNetworkChanged(final int type) {
            // The work runs through the main-thread executor, so the presenter calls and the
            // GameMainActivity cast happen on the main thread.
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Type 0 is skipped entirely, so the overlay keeps whatever state the last
                    // task-list callback gave it.
                    if (type != 0) {
                        if(AccountManager.getInstance().isLoggedIn()){
                            taskPresenter.loadTaskList(false);
                            taskPresenter.loadCoinBalance(false);
                        } else {
                            ((GameMainActivity)context).showLoginDialog();
                        }
                        // Hides the overlay, and any exception from the view call is discarded;
                        // getActivity() is read outside that try.
                        WelfareTaskFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    noNetView.setVisibility(View.GONE);

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * Shaken by onRefreshState while a refresh is pending and cleared otherwise.
     */
    private View cashViewTip;
    /**
     * Made visible or gone together with the shake on cashViewTip.
     */
    private View redDotView;
    private Animation tipAnimation;
    private long enterTime;//初始化进入时间
    /**
     * Shown when a task list callback gets an empty list, and hidden when a list is shown or the
     * network comes back.
     */
    private View noNetView;
    /**
     * Toggled by onHiddenChanged; scaleDiamondIcon returns early while it is false, but the
     * falling coins still play.
     */
    private boolean animationEnabled = true;

    /**
     * Wires the data sources in order: profile and task listeners, the first profile load, the
     * presenter with its first task and balance loads, the login presenter, the entry time, the
     * broadcast receiver and last the network listener. The network listener goes last because it
     * calls taskPresenter, which must already exist. Views used by the callbacks were bound in
     * onCreateView, which runs before this method.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        profileUtil = ProfileUtil.getInstance(context);
        taskUtil = TaskUtil.getInstance(context);
        // Both listeners registered here are removed in onDestroy with the same instance.
        profileUtil.addListener(this);
        taskUtil.addOnContentChangedListener(this);
        loadUserInfo();
        // Passing this makes the fragment the receiver of the presenter's results, such as the
        // task list and coin callbacks below.
        taskPresenter = new TaskBasicPresenter(context, this);//通知加载任务和金币列表
        taskPresenter.loadTaskList(false);
        taskPresenter.loadCoinBalance(false);
        // The login presenter gets the activity and this fragment as its LoginFlowPresenter, and
        // start() is called right after it is built.
        loginFlowView = new LoginPresenter((Activity) context, this);
        loginFlowView.start();
        enterTime = System.currentTimeMillis();
        //任务监听
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Needs localBroadcastManager from the line above, because registerTaskReceiver registers
        // through it.
        registerTaskReceiver();
        //监听网络
        connectivityMonitor = ConnectivityMonitor.getInstance(context);
        connectivityMonitor.addListener(networkTypeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, keeps references to the header, coin and list views, and wires clicks.
     * The four ids handled in onClick get this fragment as listener, while the coin area opens the
     * withdrawal screen directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welfare_task_fragment_layout, container, false);
        rootLayout = rootView.findViewById(R.id.rc_layout);
        View diamondLayout = rootView.findViewById(R.id.sdk_welfare_diamond_layout);
        diamondTotalText = (TextView) diamondLayout.findViewById(R.id.sdk_welfare_diamond_total_num);
        moneyTotalText = (TextView) diamondLayout.findViewById(R.id.sdk_welfare_money_total);
        diamondIcon = (ImageView) diamondLayout.findViewById(R.id.sdk_welfare_diamond_money);
        // Chest progress header; onTaskMapLoaded feeds it the task map and the coin callbacks
        // refresh it with today's coins.
        coinProgressLayout = rootView.findViewById(R.id.welfare_coin_progress_layout);
        diamondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelfareTaskFragment.this.startActivity(new Intent(WelfareTaskFragment.this.getActivity(), WelfareWithdrawalActivity.class));
            }
        });
        userPhoto = (ImageView) rootView.findViewById(R.id.welfare_user_photo);
        userNameText = (TextView) rootView.findViewById(R.id.welfare_user_name);
        userIdText = (TextView) rootView.findViewById(R.id.welfare_user_id);
        taskRecyclerView = (RecyclerView) rootView.findViewById(R.id.welfare_task_recycle_view);
        taskRecyclerView.setFocusable(false);
        userPhoto.setOnClickListener(this);
        noNetView = rootView.findViewById(R.id.welfare_no_net_view_layout);
        rootView.findViewById(R.id.welfare_cash_view_layout).setOnClickListener(this);
        rootView.findViewById(R.id.wefare_arena_view_layout).setOnClickListener(this);
        rootView.findViewById(R.id.welfare_sign_view_layout).setOnClickListener(this);
        cashViewTip = rootView.findViewById(R.id.welfare_cash_view_tip);
        redDotView = rootView.findViewById(R.id.welfare_red_dot_view);
        // The icon position can only be read after layout, so it is captured through a posted
        // runnable instead of being read here.
        captureIconLocation(getActivity());
        return rootView;
    }
    //记录元宝图标在窗口中的位置，供金币掉落动画使用
    private void captureIconLocation(Context context) {
        // The runnable runs after the current layout pass, so getLocationInWindow reports the
        // laid-out position the coin animation starts from.
        diamondIcon.post(new Runnable() {
            @Override
            public void run() {
                diamondIcon.getLocationInWindow(iconLocation);

            }
        });
    }
    /**
     * Presenter result for the task list. A list with at least one section replaces the adapter
     * and hides the overlay, while null or empty shows the no-network overlay; unlike
     * onTaskListChanged, null is treated the same as empty.
     */
    @Override
    public void onTaskListLoaded(final ArrayList<TaskSection> taskSections) {
        // A detached fragment has no activity to post to, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (taskSections != null && taskSections.size() > 0) {
                            WelfareTaskFragment.this.showTaskList(taskSections);
                            noNetView.setVisibility(View.GONE);
                        } else {
                            noNetView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sign list pages are not shown on this page, so this callback does nothing.
     */
    @Override
    public void onSignListLoaded(ArrayList<SignBean> signBeans, int pageNo, int pageSize) {

    }

    /**
     * Hands the whole id-to-task map to the chest header on the UI thread; the map is not filtered
     * here.
     */
    @Override
    public void onTaskMapLoaded(final Map<Integer, TaskBean> taskBeans) {
        if (getActivity() == null) {
            return;
        }
        // The coin-progress tasks (chests) go to the chest header.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coinProgressLayout.setTaskProcessItems(taskBeans);
            }
        });
    }

    /**
     * Reads the current profile on a background thread in doInBackground and binds name, id and
     * avatar on the UI thread in onPostExecute.
     */
    private class LoadProfileTask extends AsyncTask<Void, Void, ProfileInfo> {
        @Override
        protected void onPostExecute(ProfileInfo profileInfo) {
            // Delegates to bindProfile, which runs on the UI thread like onPostExecute itself.
            bindProfile(profileInfo);
        }

        @Override
        protected ProfileInfo doInBackground(Void... params) {
            // The params are passed along but never read; the result comes from ProfileUtil.
            return fetchProfile(params);
        }

        protected ProfileInfo fetchProfile(Void... params) {
            return profileUtil.getCurrentProfile();
        }

        /**
         * Precondition: profile is non-null, since every field below is read from it without a
         * check.
         */
        protected void bindProfile(ProfileInfo profile) {
            super.onPostExecute(profile);
            userNameText.setText(profile.getNickName());
            // The id line is a literal prefix plus the account id, so an account id of 1024 shows
            // "ID:1024".
            userIdText.setText("ID:" + profile.getAccountId());
            String headerUrl = profile.getHeaderImg();
            int gender = profile.getSex(); // 1女
            loadAvatar(headerUrl, gender);
        }

        private void loadAvatar(String headerUrl, int gender) {
            // Sex 1 picks the female placeholder and any other value, for example 0 or 2, picks
            // the male one.
            int defaultRes = gender == 1 ? R.drawable.avatar_female : R.drawable.avatar_male;
            // The chosen drawable goes to ImageUtil as the default image for the round avatar.
            ImageUtil.loadCircleImage(getContext(), headerUrl, userPhoto, defaultRes);
        }
    }

    /**
     * Starts a new task on every call: once in onActivityCreated and again on each ProfileUtil
     * change.
     */
    private void loadUserInfo() {
        new LoadProfileTask().execute();
    }

    /**
     * ProfileUtil change notice; the header is rebuilt from a fresh profile read.
     */
    @Override
    public void onContentChanged() {
        loadUserInfo();
    }

    /**
     * TaskUtil change notice; the map argument is not read. A null section list leaves the screen
     * as it is, an empty one shows the overlay, and a non-empty one rebuilds the adapter.
     */
    @Override
    public void onTaskListChanged(Map<Integer, TaskBean> taskMap, final ArrayList<TaskSection> taskSection) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (taskSection != null) {
                        if (taskSection.size() > 0) {
                            WelfareTaskFragment.this.showTaskList(taskSection);
                            noNetView.setVisibility(View.GONE);
                        } else {
                            noNetView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Balance update. With a bean whose exchange rate is non-zero, it refreshes chest progress
     * from today's coins, counts the total up with animateCount, starts the falling coins when
     * that calls back, and shows the money value from total and rate. A null bean or rate 0 shows
     * 0 coins and 0 money.
     */
    @Override
    public void onCoinChanged(boolean animate, final CoinBean coinBean) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (coinBean != null && coinBean.getExRate() != 0) {
                        int todayCoin = coinBean.getTodayCoin();
                        // The presenter is passed along so the chest header can act on its items.
                        coinProgressLayout.refreshProgress(todayCoin, taskPresenter);
                        int totalCoin = coinBean.getTotalRemainCoin();
                        Utilities2.animateCount(animate, totalCoin, diamondTotalText, new Refreshable() {
                            @Override
                            public void onRefresh() {
                                playFallingCoins();
                            }
                        });
                        // The money text is the welfare_diamond_money_str template filled with
                        // formatRatio(totalCoin, exRate).
                        String money = getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(totalCoin, coinBean.getExRate()));
                        moneyTotalText.setText(money);
                    } else {
                        diamondTotalText.setText("0");
                        String money = getResources().getString(R.string.welfare_diamond_money_str, "0");
                        moneyTotalText.setText(money);
                    }
                }
            });
        }
    }

    /**
     * Reward callback. The player is stored before the detach check, so onDestroy releases it even
     * when the fragment has already lost its activity.
     */
    @Override
    public void onCoinAwarded(final int currentRemainCoin, final CoinBean coinTotalBean, final MediaPlayer startPlayer) {
        coinMediaPlayer = startPlayer;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The counter is driven from currentRemainCoin and the bean, and the falling
                    // coins start when Utilities2 calls back.
                    Utilities2.animateRemainCoin(currentRemainCoin, coinTotalBean, diamondTotalText, false, new Refreshable() {
                        @Override
                        public void onRefresh() {
                            playFallingCoins();
                        }
                    });
                    // With a null bean or text view, the money line keeps its previous value while
                    // the counter still animates.
                    if (moneyTotalText != null && coinTotalBean != null) {
                        String money = getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(coinTotalBean.getTotalRemainCoin(), coinTotalBean.getExRate()));
                        moneyTotalText.setText(money);
                    }
                }
            });
        }
    }
    /**
     * Shows the loading dialog on the main thread, but only when one was created, it is not
     * already showing and the host activity is still valid.
     */
    @Override
    public void onBack() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing() && ActivityUtil.isActivityValid((Activity) getContext())) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog under the same checks as onBack, except that it must be
     * showing.
     */
    @Override
    public void onAgree() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing() && ActivityUtil.isActivityValid((Activity) getContext())) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Login error notice: type 2 fills login_error_tips with the google string, type 1 with the
     * facebook string, and any other type shows no toast. Every type ends in onAgree, so a showing
     * loading dialog is dismissed.
     */
    @Override
    public void onError(int type) {
        if (type == 2) {
            Context context1 = context;
            ToastUtil.show(context1, String.format(context1.getString(R.string.login_error_tips), context.getString(R.string.google)), Toast.LENGTH_SHORT);
        } else if (type == 1) {
            Context context2 = context;
            ToastUtil.show(context2, String.format(context2.getString(R.string.login_error_tips), context.getString(R.string.facebook)), Toast.LENGTH_SHORT);
        }
        onAgree();
    }

    /**
     * Stores status 1 for task id "1" through TaskDao; nothing on screen is refreshed here.
     */
    @Override
    public void onDisagree() {
        TaskDao.updateTaskStatus(context, String.valueOf(1), 1);
    }

    /**
     * The fragment keeps the login object it built in onActivityCreated, so the one passed here is
     * not stored.
     */
    @Override
    public void setPresenter(LoginFlowContract.LoginFlowView presenter) {
    }


    /**
     * Click dispatch for the views wired in onCreateView: the cash area goes to TaskTimerManager,
     * the arena area goes to the host, the sign area opens SignActivity, and the avatar opens the
     * profile page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welfare_cash_view_layout:
                TaskTimerManager.getInstance().onAppClick(getActivity());
                break;
            case R.id.wefare_arena_view_layout:
                // interactionListener is null after onDetach, and then the arena click does
                // nothing.
                if (interactionListener != null) {
                    interactionListener.onArenaClick();
                }
                break;
            case R.id.welfare_sign_view_layout:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            case R.id.welfare_user_photo:
                // A logged-out user gets the host's login dialog instead, and the return keeps the
                // profile page from opening.
                if(!AccountManager.getInstance().isLoggedIn()){
                    ((GameMainActivity)context).showLoginDialog();
                    return;
                }
                Intent intent = new Intent(context, PersonProfileActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Tears down in this order: releases the held player, reports time on the page, then removes
     * the profile, task, broadcast and network registrations before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (coinMediaPlayer != null) {
            coinMediaPlayer.release();
            coinMediaPlayer = null;
        }
        // The duration is whole seconds from integer division, so a stay of 95,500 ms is reported
        // as "95".
        EventReporter.reportPageView("task_game", (System.currentTimeMillis() - enterTime) / 1000L + "");
        if (profileUtil != null) {
            profileUtil.removeListener(this);
        }
        if (taskUtil != null) {
            taskUtil.removeOnContentChangedListener(this);
        }
        // Unregisters only when registerTaskReceiver ran, which also set localBroadcastManager.
        if (taskReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(taskReceiver);
        }
        // Removes the listener that onActivityCreated added to the shared monitor, so the monitor
        // no longer calls into this fragment.
        if (networkTypeListener != null) {
            connectivityMonitor.removeListener(networkTypeListener);
        }
        super.onDestroy();
    }

    /**
     * Builds a new layout manager and a new grouped adapter over the given sections on every call,
     * replacing the ones from the last load. Groups are the sections, children are each section's
     * items, and child clicks go through the TaskClickListener passed to each item holder at bind
     * time.
     */
    private void showTaskList(final List<TaskSection> sections) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskAdapter = new GroupRecyclerAdapter<TaskSection, WelfareTaskTitleViewHolder, WelfareTaskItemViewHolder>(sections) {
            @Override
            protected int getChildCount(TaskSection data) {
                // Children per group equal the section's item count, so an empty section shows
                // only its title.
                return data.items.size();
            }

            @Override
            protected WelfareTaskItemViewHolder createChildViewHolder(ViewGroup parent) {
                return new WelfareTaskItemViewHolder(inflater.inflate(R.layout.welfare_task_item, parent, false));
            }

            @Override
            protected WelfareTaskTitleViewHolder createGroupViewHolder(ViewGroup parent) {
                return new WelfareTaskTitleViewHolder(inflater.inflate(R.layout.welfare_task_title, parent, false));
            }

            @Override
            protected void bindGroupViewHolder(WelfareTaskTitleViewHolder holder, int groupPosition) {
                holder.bind(getGroup(groupPosition));
            }

            @Override
            protected void bindChildViewHolder(WelfareTaskItemViewHolder holder, final int groupPosition, final int position) {
                // Positions are captured at bind time, and the click handler looks the item up
                // again with them when the click happens.
                holder.bind(WelfareTaskFragment.this.getContext(), getGroup(groupPosition).items.get(position), new TaskClickListener() {
                    @Override
                    public void onTaskClick(TaskBean task, TextView btn) {
                        // The finished state is recognised by the button's displayed text matching
                        // welfare_invite_task_finish. That case opens the online-time alert with
                        // fixed extras, uses id 0 when task is null, and returns before any other
                        // routing.
                        if (btn != null && btn.getText() != null && context.getString(R.string.welfare_invite_task_finish).equals(btn.getText().toString())) {
                            Intent i = new Intent(context, OnLineTimeUncompleteAlertDialog.class);
                            i.putExtra("timeFrom", "timeFromAppTime");
                            i.putExtra("timeGap", 0L);
                            i.putExtra("timeType", 30);
                            i.putExtra("taskId", task != null ? task.getId() : 0);
                            context.startActivity(i);
                            return;
                        }
                        // The routing below reads url, type and subtype from the item in the
                        // group, while id, progress and status are read from the task passed to
                        // the click.
                        WelfareTaskItem itemBean = getGroup(groupPosition).items.get(position);
                        String clickUrl = itemBean.task.getClickUrl();
                        // A non-empty click URL opens with ACTION_VIEW in a new task; if no app
                        // can handle it, startActivity throws and the exception is discarded.
                        if (!TextUtils.isEmpty(clickUrl)) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(clickUrl));
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        } else {
                            // Without a URL the task type picks the handler: novice tasks by
                            // subtype, game tasks by id, invite tasks as rank tasks; any other
                            // type does nothing.
                            int type = itemBean.task.getType();
                            int subType = itemBean.task.getSubtype();
                            if (type == TaskType.NOVICE.code) {
                                if (subType == WelfareTaskType.NOVICE_WELFARE.index) {
                                    // A novice welfare task with progress 0 and status 1 is
                                    // claimed once. Otherwise the login flow starts, but only
                                    // when the user is not logged in as type 7.
                                    if (task.getProgress() == 0) {
                                        if (task.getStatus() == 1) {
                                            taskPresenter.reportOneTimeTask(getActivity(), task, false);//新手
                                        } else {
                                            if (!AccountManager.getInstance().isLoggedInAsType7()) {
                                                // Starts the login flow: the dialog is built here
                                                // but shown only when onBack arrives, then the login
                                                // presenter goes home, checkNetworkAndLogin runs and
                                                // login type "5" is reported. Each such click
                                                // replaces the earlier dialog object.
                                                loadingDialog = new ProgressAlertDialog(getContext());
                                                loadingDialog.setCancelable(false);
                                                loadingDialog.setMessage(getContext().getString(R.string.logining));
                                                loginFlowView.navigateHome();
                                                checkNetworkAndLogin();
                                                EventReporter.reportLoginType("5");
                                            }
                                        }
                                    }
                                } else if (subType == WelfareTaskType.PERFECT_INFORMATION.index) {//完善信息
                                    // Perfect-information tasks start the same login flow as the
                                    // novice welfare case unless the user is logged in as type 7,
                                    // and then the presenter handles the task.
                                    if (!AccountManager.getInstance().isLoggedInAsType7()) {
                                        loadingDialog = new ProgressAlertDialog(getContext());
                                        loadingDialog.setCancelable(false);
                                        loadingDialog.setMessage(getContext().getString(R.string.logining));
                                        loginFlowView.navigateHome();
                                        checkNetworkAndLogin();
                                        EventReporter.reportLoginType("5");
                                    } else {
                                        taskPresenter.handleTaskAction(getActivity(), task, interactionListener, false);
                                    }
                                } else {
                                    // Other novice subtypes go straight to the presenter together
                                    // with the host listener.
                                    taskPresenter.handleTaskAction(getActivity(), task, interactionListener, false);
                                }
                            } else if (type == TaskType.GAME.code) {//游戏
                                taskPresenter.handleTaskActionById(getActivity(), task, interactionListener, false);
                            } else if (type == TaskType.INVITE.code) {//邀请任务
                                taskPresenter.handleRankTask(getActivity(), task, false);
                            }
                        }
                        // Logged at error level for every click that gets this far; the
                        // finished-text case returned earlier and is not logged.
                        Log.e("WelfareTaskFragment", "current click is " + itemBean.title);
                    }
                });
            }
        };
        taskRecyclerView.setAdapter(taskAdapter);
        //设置分割线
        GroupItemDecoration taskDecorator = new GroupItemDecoration(taskAdapter);
        // The 8 dp divider drawable is drawn for group titles; the decoration reads taskAdapter to
        // find them.
        taskDecorator.setGroupTitleDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.welfare_task_divider_8_dp, null));
        // showTaskList builds a new layout manager and adapter on every refresh, so the previous
        // divider is removed first. Otherwise each reload would stack another divider, and the
        // new divider reads the current adapter.
        if (taskRecyclerView.getItemDecorationCount() > 0) {
            taskRecyclerView.removeItemDecorationAt(0);
        }
        taskRecyclerView.addItemDecoration(taskDecorator);
        // Header and item clicks do nothing here; task actions run through the TaskClickListener
        // given to each item holder.
        taskAdapter.setOnGroupHeaderClickListener(new OnGroupHeaderClickListener() {
            @Override
            public void onGroupHeaderClick(View v, int groupPosition) {
            }
        });
        taskAdapter.setOnGroupItemClickListener(new OnGroupItemClickListener() {
            @Override
            public void onGroupItemClick(View v, int groupPosition, int position) {
            }
        });
    }

    /**
     * Turns a task-changed local broadcast into onTaskChanged. A missing taskId extra reads as 0,
     * which falls into the novice range and matches only a task whose id is 0.
     */
    class LocalTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WelfareTaskFragment", "LocalTaskReceiver the intent is " + intent.getAction());
            // Only this action is in the filter, but the check keeps any other action from
            // reaching onTaskChanged.
            if (intent.getAction().equals("com.task_changed.LOCAL_BROADCAST")) {
                int taskId = intent.getIntExtra("taskId", 0);
                Log.d("WelfareTaskFragment", "LocalTaskReceiver the taskid is " + taskId);
                onTaskChanged(taskId);
            }
        }
    }

    /**
     * Fails fast when the host does not implement OnFragmentInteractionListener, with the host's
     * toString in the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the host reference lets onClick skip the arena callback after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    /**
     * The items of the section whose tasks have the given type, or an empty list when there is no
     * such section.
     */
    private List<WelfareTaskItem> sectionItems(TaskType type) {
        // Returns the first group whose first item has the requested type, skipping empty groups;
        // for groups [GAME, NOVICE], asking for NOVICE returns group 1's items. Callers must check
        // taskAdapter first, as onTaskChanged does.
        for (int g = 0; g < taskAdapter.getGroupCount(); g++) {
            List<WelfareTaskItem> items = taskAdapter.getGroup(g).items;
            if (!items.isEmpty() && items.get(0).task.getType() == type.code) {
                return items;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Marks the matching item with status 1, but only when TaskDao reports the task active, and
     * then rebinds the whole list on the UI thread. The item is changed in place in the adapter's
     * data, and any exception in the search is logged and dropped.
     */
    @Override
    public void onTaskChanged(final int taskId) {
        if (getActivity() == null) {
            return;
        }
        //通知刷新
        if (taskAdapter != null) {
            try {
                // Task ids map to sections by task type: ids below 5 are looked up in the novice
                // section, 20 to 29 in the game section, and 30 to 31 in the invite section. For
                // example, id 3 searches the novice section and id 10 matches no branch and is
                // ignored. The presenter leaves out empty sections, so they are found by type,
                // not by position.
                if (taskId < 5) {//新手任务
                    WelfareTaskItem task;
                    List<WelfareTaskItem> pageTaskItems = sectionItems(TaskType.NOVICE);
                    int size = pageTaskItems.size();
                    for (int i = 0; i < size; i++) {
                        task = pageTaskItems.get(i);
                        if (task.task.getId() == taskId) {
                            // In the novice section, ids 0 and 1 are matched but never changed,
                            // and an item with progress 1 keeps its status. For example, id 3 with
                            // progress 0 that TaskDao reports active gets status 1.
                            if (taskId > 1) {
                                if (task.task.getProgress() != 1) {
                                    // The id is passed to TaskDao as a string, so id 3 is checked
                                    // as "3".
                                    if (TaskDao.isTaskActive(AppContext.application, taskId + "")) {
                                        task.task.setStatus(1);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                taskAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            }
                            // Ids are treated as unique within a section, so the search stops at
                            // the first match whether or not anything changed.
                            break;
                        }
                    }
                } else if (taskId >= 20 && taskId <= 29) {//游戏
                    WelfareTaskItem task;
                    List<WelfareTaskItem> pageTaskItems = sectionItems(TaskType.GAME);
                    for (int i = 0; i < pageTaskItems.size(); i++) {
                        task = pageTaskItems.get(i);
                        if (task.task.getId() == taskId) {
                            // Game ids 20 to 29 skip the progress check the novice branch has, so
                            // any active match is marked.
                            if (TaskDao.isTaskActive(AppContext.application, taskId + "")) {
                                task.task.setStatus(1);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            break;
                        }
                    }
                } else if (taskId >= 30 && taskId <= 31) {//分享
                    WelfareTaskItem task;
                    List<WelfareTaskItem> pageTaskItems = sectionItems(TaskType.INVITE);
                    int size = pageTaskItems.size();
                    for (int i = 0; i < size; i++) {
                        task = pageTaskItems.get(i);
                        if (task.task.getId() == taskId) {
                            if (TaskDao.isTaskActive(AppContext.application, taskId + "")) {
                                task.task.setStatus(1);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Nothing follows the if-chain inside the try, so this return behaves
                            // like the break in the other branches.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("WelfareTaskFragment", "notifyTaskStatus the error is " + e.getMessage());
            }
        }
    }

    /**
     * Toggles the cash-area hint: true shows the red dot and attaches a new shake animation built
     * with 6, and false hides the dot and clears the animation. Exceptions on the UI thread are
     * discarded.
     */
    @Override
    public void onRefreshState(final boolean doRefresh) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (doRefresh) {
                        redDotView.setVisibility(View.VISIBLE);
                        tipAnimation = ShakeAnimator.createShakeAnimation(6);
                        cashViewTip.setAnimation(tipAnimation);
                    } else {
                        redDotView.setVisibility(View.GONE);
                        cashViewTip.clearAnimation();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sign result; it updates the same views as onCoinChanged, and modifyCoin decides whether the
     * counter animates, but any exception here is discarded.
     */
    @Override
    public void onSignResult(final boolean modifyCoin, final CoinBean coinBean) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (coinBean != null && coinBean.getExRate() != 0) {
                        int todayCoin = coinBean.getTodayCoin(); //今日获取金币数目
                        coinProgressLayout.refreshProgress(todayCoin, taskPresenter);
                        int totalCoin = coinBean.getTotalRemainCoin(); //累计所有金币
                        Utilities2.animateCount(modifyCoin, totalCoin, diamondTotalText, new Refreshable() {
                            @Override
                            public void onRefresh() {
                                playFallingCoins();
                            }
                        });
                        String money = getResources().getString(R.string.welfare_diamond_money_str, Utilities2.formatRatio(totalCoin, coinBean.getExRate()));
                        moneyTotalText.setText(money);

                    } else {
                        diamondTotalText.setText("0");
                        String money = getResources().getString(R.string.welfare_diamond_money_str, "0");
                        moneyTotalText.setText(money);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Plays a new CoinFallingView from the captured icon position into rootLayout with 1000 as its
     * timing argument, and pulses the icon 1000 ms later. Any exception is discarded, and a null
     * icon skips the pulse.
     */
    private void playFallingCoins() {
        try {
            CoinFallingView fallingCoinAnimator = new CoinFallingView(getActivity());
            fallingCoinAnimator.play(rootLayout, iconLocation, 1000);
            if (diamondIcon != null)
                diamondIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scaleDiamondIcon();
                    }
                }, 1000L);
        } catch (Exception e) {
        }
    }

    /**
     * Pulses the coin icon from 0.8 to full size around its centre for 160 ms with 6 repeats, so
     * it runs 7 times, about 1120 ms in all; fill-after leaves it at full size. It does nothing
     * while the fragment is hidden.
     */
    private void scaleDiamondIcon() {
        if (animationEnabled) {
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(160);
            animation.setFillAfter(true);
            animation.setRepeatCount(6);
            if (diamondIcon != null)
                diamondIcon.startAnimation(animation);
        }
    }

    /**
     * The host must implement this to be attached; the arena click calls onArenaClick, and the
     * same object is passed to the presenter's task handlers as a TaskActionHandler.
     */
    public interface OnFragmentInteractionListener extends TaskActionHandler {
        void onFragmentAction();

        void onFragmentRefresh();

        void onArenaClick();
    }

    /**
     * Pages a task button opens in the host: the system notification settings (notification
     * task), the default task page (game list) and the secondary task page (arena).
     */
    public interface TaskActionHandler {
        void openNotificationSettings();

        void openDefaultTaskPage();

        void openSecondaryTaskPage();
    }

    /**
     * Pausing only the icon pulse while hidden, and turning it back on when shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            animationEnabled = false;
        } else {
            animationEnabled = true;
        }
    }

    private void checkNetworkAndLogin() {
        // Without network this returns before touching the login flow. With network it calls
        // showError(2) and clears the agree checkbox.
        if (!ConnectivityMonitor.getInstance(AppContext.application).checkNetwork(null)) {
            return;
        }
        loginFlowView.showError(2);
        loginFlowView.setAgreeChecked(false);
    }
    /**
     * Registers for the task-changed action with the local broadcast manager, which must already
     * be set, and keeps the receiver so onDestroy can unregister it.
     */
    private void registerTaskReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.task_changed.LOCAL_BROADCAST");
        taskReceiver = new LocalTaskReceiver();
        localBroadcastManager.registerReceiver(taskReceiver, intentFilter);
    }
}

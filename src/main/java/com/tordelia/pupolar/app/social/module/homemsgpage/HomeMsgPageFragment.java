/*
 * Hosts the home message page: a ViewPager with a message tab and a friend-list tab, a tab bar
 * bound to it, and an add-friend button that asks for login first when no account is signed in.
 * onViewCreated wires these views and registers a local receiver for the new-friend-apply count
 * that FriendListPresenter broadcasts. onDestroy unregisters that receiver, reports how many
 * seconds the page was open, and updates a task status when notifications are enabled. The base
 * class obtains its presenter and view through createPresenter and createView.
 */
package com.tordelia.pupolar.app.social.module.homemsgpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.gamelib.core.base.common.lang.util.StringUtil2;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.base.BaseMVPFragment;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.login.AccountManager;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.share.AddFriendActivity;
import com.tordelia.pupolar.app.social.module.friendlist.FriendListFragment;
import com.tordelia.pupolar.app.social.module.msglist.MsgListFragment;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.Utilities2;
import com.tordelia.pupolar.app.view.xtablayout.XTabLayout;

import java.util.Objects;

public class HomeMsgPageFragment extends BaseMVPFragment<HomeMsgPageContract.HomeMsgPagePresenter, HomeMsgPageContract.HomeMsgPageView> implements HomeMsgPageContract.HomeMsgPageView {
    private Context context;
    private LocalBroadcastManager broadcastManager;
    private NewFriendApplyReceiver receiver;

    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private ImageView addFriendButton;

    /**
     * Titles in tab order; the length sets the page count, and each index matches the position
     * used in getItem.
     */
    private static final int TAB_TITLES[] = new int[]{ R.string.friends_message
            , R.string.home_page_friends

    };

    private HomeMsgPageContract.HomeMsgPagePresenter presenter17;
    /**
     * Set at the end of onViewCreated and read in onDestroy to compute the page-view duration.
     */
    private long openTime;

    @Override
    protected HomeMsgPageContract.HomeMsgPagePresenter createPresenter() {
        return initPresenter();
    }

    @Override
    protected HomeMsgPageContract.HomeMsgPageView createView() {
        return initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the click handler, which casts it to GameMainActivity and starts activities
        // with it.
        this.context = context;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_msg_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (XTabLayout) view.findViewById(R.id.tab_layout);
        addFriendButton = (ImageView) view.findViewById(R.id.btn_add_friends);

        viewPager = (ViewPager) view.findViewById(R.id.view_page);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ActionThrottle reports as duplicates for this view id are ignored.
                if (ActionThrottle.isDuplicate(v.getId())) {
                    return;
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    // The host activity must be a GameMainActivity here, or the cast throws.
                    GameMainActivity gameMainActivity = (GameMainActivity) context;
                    gameMainActivity.showLoginDialog();
                } else {
                    Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new XTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Only selecting the friend tab, position 1, logs an analytics event.
                switch (tab.getPosition()) {
                    case 1://好友列表
                        trackFriendListClick();
                        break;

                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0://消息列表
                        break;
                    case 1://好友列表
                        break;

                }
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        //注册监听新的好友申请数量
        broadcastManager = LocalBroadcastManager.getInstance(AppContext.application);
        // onViewCreated can run again for the same fragment instance when its view is rebuilt, so
        // an earlier registration is removed before a new receiver is made.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        receiver = new NewFriendApplyReceiver();
        registerNewFriendReceiver();


        // Start of the visit, measured against in onDestroy.
        openTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The task status is updated only while the app's notifications are enabled.
        if (Utilities2.areNotificationsEnabled(AppContext.application)) {
            TaskDao.updateTaskStatus(AppContext.application, String.valueOf(4), 1);
        }

        // Integer division reports whole seconds: 90500 ms open gives "90".
        EventReporter.reportPageView("message", (System.currentTimeMillis() - openTime) / 1000 + "");

        if (receiver != null) {
            // LocalBroadcastManager.getInstance returns one instance per application, so this is
            // the manager the receiver was registered with.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppContext.application);
            broadcastManager.unregisterReceiver(receiver);
        }

    }

    protected HomeMsgPageContract.HomeMsgPagePresenter initPresenter() {
        // Built with getContext(), so the fragment must be attached when this is called.
        return new HomeMsgPagePresenterImpl(getContext(), this);
    }

    protected HomeMsgPageContract.HomeMsgPageView initView() {
        return this;
    }

    @Override
    public void setPresenter(HomeMsgPageContract.HomeMsgPagePresenter presenter) {
        this.presenter17 = presenter;
    }

    private class NewFriendApplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Objects.equals(intent.getAction(), "BROADCAST_NEW_FRIEND_APPLY_COUNT_CHANGE_ACTION")) {
                // The count arrives as a string, "0" when nothing is pending.
                String num = intent.getStringExtra("EXTRA_NEW_FRIEND_APPLY_COUNT_CHANGE_NUM");
                Logger2.debug("HomeMsgPageFragment", "NewFriendNumApplyChangedReceiver num = " + num);
                if (StringUtil2.isEmpty(num) || num.equals("0")) {

                } else if (num.length() > 0) {

                }
            }
        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager mgr) {
            super(mgr);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the message list; any other position gives the friend list, and
            // getCount limits positions to 0 and 1.
            if (position == 0) {
                return new MsgListFragment();
            } else {
                return new FriendListFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getContext().getString(TAB_TITLES[position]);
        }

    }

    private void registerNewFriendReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_NEW_FRIEND_APPLY_COUNT_CHANGE_ACTION");
        // Listens only for the count action on the app-wide local manager, matching the broadcast
        // FriendListPresenter sends.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    public static void trackFriendListClick() {
        // The event is logged with an empty bundle.
        Bundle params = new Bundle();
        AnalyticsUtil.logEvent("im_friend_list_click", params);
    }

}

/*
 * Hosts the main screen's five tabs in a single fragment container, keeping every tab's fragment
 * alive and switching between them with show and hide. Tab clicks, the fragments' interaction
 * callbacks and incoming intents all end up in selectTab, which creates any missing fragment,
 * shows one and marks its tab view. The current tab survives recreation through the saved state. A
 * new intent that carries a start-game extra replaces the arena fragment, so the new fragment
 * reads the extra from the updated intent.
 */
package com.tordelia.pupolar.app.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.baoqu.GamelibraryFragment;
import com.tordelia.pupolar.app.game.fragment.GameListFragment;
import com.tordelia.pupolar.app.game.fragment.ReplaceFragmentCallback;
import com.tordelia.pupolar.app.log.SelfServerLogManager;
import com.tordelia.pupolar.app.login.LoginDialogFragment;
import com.tordelia.pupolar.app.me.ProfileBrowseFragment;
import com.tordelia.pupolar.app.social.module.homemsgpage.HomeMsgPageFragment;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.PrefsUtil;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.welfare.WelfareTaskFragment;

/**
 * The main screen: five tabs (game hall, arena, messages, welfare, me), each showing its fragment
 * in one container. The game hall opens first; an intent with the "start_game" extra opens the
 * arena, whose fragment reads that extra from this activity's intent and starts the game.
 */
public class GameMainActivity extends BaseActivity implements GamelibraryFragment.OnFragmentInteractionListener,
        WelfareTaskFragment.OnFragmentInteractionListener, ProfileBrowseFragment.FragmentInteractionListener,
        ReplaceFragmentCallback, View.OnClickListener {
    private static final String TAG = "GameMainActivity";
    private static final String KEY_CURRENT_TAB = "current_tab";
    private static final String EXTRA_START_GAME = "start_game";

    public static final int TAB_HALL = 0;
    public static final int TAB_ARENA = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_WELFARE = 3;
    public static final int TAB_ME = 4;

    /**
     * Index-aligned with the TAB_ constants and with TAB_TAGS: index 1 is the arena in all three.
     */
    private static final int[] TAB_IDS = {R.id.tab_hall, R.id.tab_arena, R.id.tab_message, R.id.tab_welfare, R.id.tab_me};
    private static final String[] TAB_TAGS = {"tab_hall", "tab_arena", "tab_message", "tab_welfare", "tab_me"};

    private final TextView[] tabViews = new TextView[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first selectTab is not skipped by its same-tab check.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarStyle(this, true);
        setContentView(R.layout.activity_game_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabViews[i] = findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        // Read by the push side to know the main screen has been opened once.
        PrefsUtil.putBoolean(getApplicationContext(), "has_entered_main", true);

        int tab = TAB_HALL;
        if (savedInstanceState != null) {
            // After recreation, the FragmentManager restores the tab fragments under their tags,
            // so selectTab finds them instead of adding duplicates, and the saved tab is shown
            // again.
            tab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_HALL);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_START_GAME))) {
            tab = TAB_ARENA;
        }
        selectTab(tab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The arena fragment reads the extra through getIntent, so the new intent has to replace
        // the old one before that fragment is created.
        setIntent(intent);
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_START_GAME))) {
            // A living arena fragment read the extra already; a new one reads it from this intent.
            Fragment arena = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[TAB_ARENA]);
            if (arena != null) {
                // Committed now, so selectTab's lookup by tag already misses the removed fragment
                // and adds a fresh one.
                getSupportFragmentManager().beginTransaction().remove(arena).commitNowAllowingStateLoss();
                if (currentTab == TAB_ARENA) {
                    // Clearing the current tab stops selectTab from returning early when the arena
                    // was already showing.
                    currentTab = -1;
                }
            }
            selectTab(TAB_ARENA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate; -1 is saved if no tab was ever shown, and selectTab ignores that
        // value.
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        // The in-memory logs are saved while the activity still exists, before super.onDestroy.
        SelfServerLogManager.getInstance().saveAllMemoryCachesToLocal();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Maps the clicked view's id to its tab index; any other id is ignored.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                selectTab(i);
                return;
            }
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the fragment of the tab and hides the others. Every tab's fragment is created on the
     * first call (the main screen's opening), so the arena's start-up work (games list, login check
     * and socket, polling) runs at start whichever tab is shown.
     */
    public void selectTab(int tab) {
        // Out-of-range indexes and the tab already shown are ignored, so repeated clicks cause no
        // fragment transaction.
        if (tab < 0 || tab >= TAB_IDS.length || tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAB_TAGS[i]);
            if (f == null) {
                f = createTabFragment(i);
                // All missing fragments go into one transaction with the show and hide, so the
                // first call adds all five tabs at once.
                ft.add(R.id.main_fragment_container, f, TAB_TAGS[i]);
            }
            if (i != tab) {
                ft.hide(f);
            } else {
                ft.show(f);
            }
        }
        // Committed now, so the fragments exist and are visible before currentTab and the tab
        // views are updated.
        ft.commitNowAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
        }
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_ARENA:
                return new GameListFragment();
            case TAB_MESSAGE:
                return new HomeMsgPageFragment();
            case TAB_WELFARE:
                return new WelfareTaskFragment();
            case TAB_ME:
                return new ProfileBrowseFragment();
            case TAB_HALL:
            default:
                return new GamelibraryFragment();
        }
    }

    /**
     * The login dialog the tabs open when a logged-out user taps something that needs an account.
     */
    public void showLoginDialog() {
        // No dialog is shown once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LoginDialogFragment loginDialog = LoginDialogFragment.newInstance(-1, 2);
        loginDialog.show(getSupportFragmentManager(), "dialog");
    }

    // GamelibraryFragment / WelfareTaskFragment
    @Override
    public void onFragmentAction() {
        selectTab(TAB_WELFARE);
    }

    // WelfareTaskFragment
    @Override
    public void onFragmentRefresh() {
        Logger2.debug(TAG, "onFragmentRefresh");
    }

    @Override
    public void onArenaClick() {
        selectTab(TAB_ARENA);
    }

    @Override
    public void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // Before Android O the app-notification settings screen is not available, so the app's
        // details screen opens instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", getPackageName(), null));
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openDefaultTaskPage() {
        selectTab(TAB_HALL);
    }

    @Override
    public void openSecondaryTaskPage() {
        selectTab(TAB_ARENA);
    }

    // ProfileBrowseFragment
    @Override
    public void onWelfareGiftClicked() {
        selectTab(TAB_WELFARE);
    }
}

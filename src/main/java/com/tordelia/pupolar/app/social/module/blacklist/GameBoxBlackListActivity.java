/*
 * Screen that hosts the black list fragment in the black_list_view container, and start opens it
 * from any Context. onCreate sets the transparent status bar and the layout before
 * onFragmentAction, which reuses a fragment already in the container or adds a new one with empty
 * arguments.
 */
package com.tordelia.pupolar.app.social.module.blacklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.ActivityStyleUtil;

/**
 * 黑名单列表页面
 */
public class GameBoxBlackListActivity extends BaseActivity {

    private GameBoxBlackListFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyleUtil.setTransparentStatusBar(this, true);
        setContentView(R.layout.activity_game_box_black_list);
        onFragmentAction();
    }

    private void onFragmentAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragment into this
        // container, so adding one only when none is found avoids a second copy.
        GameBoxBlackListFragment blackListFragment = (GameBoxBlackListFragment) fragmentManager.findFragmentById(R.id.black_list_view);
        Bundle arguments = new Bundle();
        if (blackListFragment == null) {
            blackListFragment = new GameBoxBlackListFragment();
            blackListFragment.setArguments(arguments);
            addFragment(fragmentManager, blackListFragment, R.id.black_list_view);
        }

        fragment = blackListFragment;
    }

    /**
     * commit schedules the add rather than running it at once, so findFragmentById will not see
     * the new fragment until the transaction executes.
     */
    public void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(frameId, fragment);
        ft.commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GameBoxBlackListActivity.class);
        context.startActivity(intent);
    }
}

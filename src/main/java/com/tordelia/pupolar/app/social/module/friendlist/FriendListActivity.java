/*
 * Hosts a FriendListFragment. onCreate sets the layout and places a new fragment in
 * fragment_friend_list, giving it the launching intent's extras as its arguments. start builds
 * that intent, copies a non-null bundle into it and adds FLAG_ACTIVITY_NEW_TASK so that a
 * non-Activity context can launch it.
 */
package com.tordelia.pupolar.app.social.module.friendlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;

public class FriendListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_list_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This is null when start was given no bundle. The fragment then receives null arguments.
        Bundle bundle = getIntent().getExtras();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        FriendListFragment listFragment = new FriendListFragment();
        listFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_friend_list, listFragment);
        transaction.commit();
    }

    public static void start(Context context,Bundle bundle) {
        Intent target = new Intent(context, FriendListActivity.class);
        if(bundle != null) {
            target.putExtras(bundle);
        }
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}

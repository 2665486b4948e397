/*
 * Hosts the stranger-message list screen. onCreate sets light status bar mode, inflates a layout
 * that holds a fragment container, and then makes sure a StrangerFragment sits in that container.
 * When the fragment manager already holds a fragment in the container, as after the activity is
 * recreated, that fragment is reused rather than a second copy being added.
 */
package com.tordelia.pupolar.app.social.module.stranger;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.StatusBarUtil2;

public class StrangerActivity extends BaseActivity {
    private StrangerFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setLightMode(this, true);
        setContentView(R.layout.activity_base_fragment_layout);
        onFragmentAction();
    }

    /**
     * Looks up the container first so that a restored fragment is kept. Only when the lookup
     * returns null is a new fragment built with an empty argument bundle and added. Either way,
     * the field ends up pointing to the fragment in the container.
     */
    private void onFragmentAction() {
        FragmentManager manager = getSupportFragmentManager();
        StrangerFragment fragment = (StrangerFragment) manager.findFragmentById(R.id.fragment_layout);
        Bundle bundle = new Bundle();
        if (fragment == null) {
            fragment = new StrangerFragment();
            fragment.setArguments(bundle);
            addFragment(manager, fragment, R.id.fragment_layout);
        }
        this.fragment = fragment;
    }

    /**
     * Adds and commits in one transaction. Commit is asynchronous, so the fragment is attached
     * shortly after this returns, not during the call.
     */
    public void addFragment(@NonNull FragmentManager manager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(frameId ,fragment);
        transaction.commit();
    }
}

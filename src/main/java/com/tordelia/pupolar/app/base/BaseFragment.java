/*
 * Fragment base that requires its hosting activity to implement FragmentSwitcher, throwing in
 * onAttach otherwise, and asks that host to show this fragment each time it starts.
 */
package com.tordelia.pupolar.app.base;

import android.content.Context;

import com.tordelia.pupolar.app.battle.FragmentSwitcher;

public  abstract class BaseFragment extends BaseMVPFragment {

    private FragmentSwitcher fragmentSelectHost;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(getActivity() instanceof FragmentSwitcher)) {
            throw new ClassCastException("Hosting Activity must implement IFragmentSelect");
        }

        fragmentSelectHost = (FragmentSwitcher)getActivity();
    }


    public abstract boolean initPresenter();

    @Override
    public void onStart() {
        super.onStart();
        fragmentSelectHost.showFragment(this);
    }
}

/*
 * Single-method contract for showing a given BaseFragment.
 */
package com.tordelia.pupolar.app.battle;

import com.tordelia.pupolar.app.base.BaseFragment;

public interface FragmentSwitcher {

	void showFragment(BaseFragment fragment);
}

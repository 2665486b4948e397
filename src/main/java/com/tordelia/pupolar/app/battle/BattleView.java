/*
 * Callbacks a battle screen provides, including its fragment manager for swapping fragments.
 */
package com.tordelia.pupolar.app.battle;

import androidx.fragment.app.FragmentManager;

public interface BattleView {

    void showError();

    void hideLoading();

    void onFragmentAction();

    void finishView();

    FragmentManager getSupportFragmentManager();

    void onBack();
}

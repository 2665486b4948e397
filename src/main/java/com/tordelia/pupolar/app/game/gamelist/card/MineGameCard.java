/*
 * Hosts a MineGameListFragment inside a card. When the context is a FragmentActivity, createView
 * inflates the layout and adds the fragment to the card's container through the activity's
 * framework fragment manager. bindView does nothing, so the fragment, not the bound data, supplies
 * the list.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.MineGameListFragment;
import com.tordelia.pupolar.app.game.gamelist.bean.MineGameBean;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;

import java.util.List;

public class MineGameCard implements CardBinder<MineGameBean> {
    private Context context;
    private View rootView;
    private View containerView;
    private MineGameListFragment gameListFragment;
    private FragmentManager fragmentManager;

    public MineGameCard(Context context) {

        this.context = context;
    }

    @Override
    public void bindView(MineGameBean data, int position) {
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.home_card_mine, null);
        containerView = rootView.findViewById(R.id.mine_game_list_container);
        // Without a FragmentActivity no fragment manager is obtained and no fragment is added, so
        // the card is returned with an empty container.
        if(!(context instanceof FragmentActivity)) {
            Log.e("MineGameCard", "exception in mine game card");
        } else {
            fragmentManager = ((FragmentActivity)context).getFragmentManager();
            showGameList(null);
        }
        return rootView;
    }

    /**
     * Makes the container visible. In one transaction it hides any fragment already held and adds
     * a new one only when none exists yet.
     */
    private void showGameList(List<MyGameResponse> games) {
        containerView.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The hide runs before the null check, so on a later call an already added fragment ends
        // up hidden in this commit.
        hideGameList(transaction);
        if (gameListFragment == null) {
            gameListFragment = new MineGameListFragment();
            transaction.add(R.id.mine_game_list_container, gameListFragment);
        }
        // commit only schedules the transaction, so the fragment is attached to the container
        // after this method returns.
        transaction.commit();
    }

    private void hideGameList(FragmentTransaction ft) {
        if (gameListFragment != null) {
            ft.hide(gameListFragment);
        }
    }
}

/*
 * Supplies one RankCommonFragment per title for a ViewPager. Each gets the title, the game id, and
 * a rank category of 1 for the first page or 2 for every later page. A null titles array yields no
 * pages.
 */
package com.tordelia.pupolar.app.rank;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class RankIndicatorAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private String gameId;

    public RankIndicatorAdapter(FragmentManager fm, String[] titles, String gameId) {
        super(fm);
        this.titles = titles;
        this.gameId = gameId;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a fragment only when it has none stored for that position,
        // so each call makes a new one with fresh arguments.
        Fragment fragment = new RankCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", titles[position]);
        bundle.putString("gameId", gameId);
        int rankCategory = position == 0 ? 1 : 2;
        bundle.putInt("rankCategory", rankCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

/*
 * Shows the global and friend rank pages for one battle game inside a BattleView host. newInstance
 * stores the BattleGameBean in the arguments, and onCreateView reads it back and throws if it is
 * absent. onViewCreated then links a ViewPager to a TabPageIndicator and shows the game name. The
 * host and context come from bindHost during attach, and onViewCreated needs both to be set.
 * onDetach clears host, so the back button does nothing after detach. The fragment has no
 * presenter: createPresenter returns null and setPresenter ignores its argument.
 */
package com.tordelia.pupolar.app.game.battle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.battle.BattleView;
import com.tordelia.pupolar.app.game.battle.presenter.BattleViewStub;
import com.tordelia.pupolar.app.rank.RankIndicatorAdapter;
import com.tordelia.pupolar.app.rank.TabPageIndicator;
import com.tordelia.pupolar.app.util.BundleUtils;

public class BattleRankFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, BattleViewStub {
    private ImageView headBackImg;
    private TextView headGameNameTxt;


    private String[] mTitles;
    private BattleView host;
    private Context mContext;
    private BattleGameBean mBattleGameBean;

    /**
     * The argument key must match the one read in onCreateView; a null bean makes the fragment
     * throw when its view is created.
     */
    public static BattleRankFragment newInstance(BattleGameBean battleGameBean) {
        BattleRankFragment fragment = new BattleRankFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("battle_game_bean", battleGameBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBattleGameBean = BundleUtils.getParcelable(bundle, "battle_game_bean");
        }
        if (mBattleGameBean == null) {
            throw new RuntimeException("mBattleGameBean must not null");
        }
        return inflater.inflate(R.layout.activity_rank_layout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The titles go to the adapter in this order, global first and friend second, together
        // with the game id.
        mTitles = new String[]{mContext.getString(R.string.rank_global), mContext.getString(R.string.rank_friend)};
        ViewPager vp = view.findViewById(R.id.pager);
        headGameNameTxt = view.findViewById(R.id.txt_game_name);
        headBackImg = view.findViewById(R.id.img_back);
        vp.setAdapter(new RankIndicatorAdapter(host.getSupportFragmentManager(), mTitles, mBattleGameBean.getGameId()));
        final TabPageIndicator indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(vp);
        indicator.setOnPageChangeListener(this);
        // TextUtils.isEmpty covers null too, so a missing or empty name leaves whatever text the
        // layout already holds.
        if (!TextUtils.isEmpty(mBattleGameBean.getGameName())) {
            headGameNameTxt.setText(mBattleGameBean.getGameName());
        }
        headBackImg.setOnClickListener(this);
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindHost(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and above, onAttach(Context) already binds, so this check keeps bindHost to one
        // call per attach there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bindHost(activity);
        }
    }


    /**
     * Stores the context first, then throws unless it implements BattleView, so a wrong host fails
     * at attach rather than later in onViewCreated or onClick.
     */
    protected void bindHost(Context context) {
        mContext = context;
        if (!(context instanceof BattleView)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        host = (BattleView) context;
    }

    @Override
    public void onDetach() {
        // A cleared host lets onClick tell that the fragment is detached.
        host = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            if (host != null) {
                host.finishView();
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean initPresenter() {
        return false;
    }
}

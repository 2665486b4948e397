/*
 * Shows the add-friend screen: a vertical list of recommended friends above a single-row grid of
 * share targets, plus a button that opens SearchFriendActivity. The activity only renders, and
 * AddFriendPresenter, built in initPresenter and stored through setPresenter, does the rest. The
 * presenter registers its listeners in onCreate, gets activity results forwarded to it, feeds
 * recommendations into showFriendRecommendations and is released in onDestroy. A
 * TaskBasicPresenter, which has this activity as its welfare callback, is handed to the share
 * adapter, and the welfare callbacks themselves do nothing here.
 */
package com.tordelia.pupolar.app.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.share.adapter.AddFriendShareAdapter;
import com.tordelia.pupolar.app.share.adapter.InviteRcyAdapter;
import com.tordelia.pupolar.app.share.helper.ShareHelper;
import com.tordelia.pupolar.app.share.search.ShareItem;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.view.CommonTitleView;
import com.tordelia.pupolar.app.welfare.TaskBasicPresenter;
import com.tordelia.pupolar.app.welfare.WelfareCallbacks;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;
import com.tordelia.pupolar.app.welfare.welfaretask.TaskSection;
import com.tordelia.pupolar.app.welfare.welfaretask.bean.TaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddFriendActivity extends BaseMVPActivity implements AddFriendContract.View2, WelfareCallbacks.WelfareDataCallback {
    /**
     * Assigned only in setPresenter, so it must be set before onCreate calls registerListeners.
     */
    private AddFriendContract.Presenter mPresenter;
    private CommonTitleView mCommonTitleView;
    private LinearLayout mGoSearchBtn;
    private RecyclerView mInviteRecycleview;
    private RecyclerView mShareRecycleView;
    private View mRecommandDivider;
    private InviteRcyAdapter mInviteAdaper;
    private AddFriendShareAdapter mShareAdapter;
    private List<ShareItem> mShareItemBeanList;
    private TaskBasicPresenter mWelfareHelper;

    @Override
    protected BasePresenter2 onFragmentAction() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarMode(this, true);
        setContentView(R.layout.activity_add_friend);
        // Uses the application context and registers this activity as the WelfareDataCallback,
        // whose four methods below are empty.
        mWelfareHelper = new TaskBasicPresenter(getApplicationContext(), this);
        mCommonTitleView = findViewById(R.id.common_title_view);
        mGoSearchBtn = findViewById(R.id.btn_go_search);
        mInviteRecycleview = findViewById(R.id.recommand_recycle_view);
        mShareRecycleView = findViewById(R.id.share_item_recycle_view);
        mRecommandDivider = findViewById(R.id.recommand_divider_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mInviteRecycleview.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list scrolls with the page instead of on its own.
        mInviteRecycleview.setNestedScrollingEnabled(false);
        mInviteAdaper = new InviteRcyAdapter(this);
        mInviteRecycleview.setAdapter(mInviteAdaper);

        mShareItemBeanList = ShareHelper.getShareTargets();
        // Copies into a new ArrayList, so the activity's list is separate from the list object the
        // helper returned.
        mShareItemBeanList = new ArrayList<>(mShareItemBeanList);

        // The span count equals the number of targets, so every target fits in one row; for
        // example, 4 targets give 4 columns. At least one target is needed, because
        // GridLayoutManager rejects a span count of 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, mShareItemBeanList.size());
        mShareRecycleView.setLayoutManager(gridLayoutManager);
        mShareAdapter = new AddFriendShareAdapter(this);
        mShareRecycleView.setAdapter(mShareAdapter);
        mShareAdapter.setShareItems(mShareItemBeanList);
        mShareAdapter.setWelfareHelper(mWelfareHelper);
        // The share adapter and the welfare helper are both set up before the presenter starts its
        // listeners.
        mPresenter.registerListeners();

        mGoSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddFriendActivity.this, SearchFriendActivity.class));
            }
        });
    }

    protected AddFriendContract.Presenter initPresenter() {
        return new AddFriendPresenter(this, this);
    }


    /**
     * The welfare callbacks are implemented only to satisfy WelfareDataCallback; this screen
     * ignores task, sign and coin results.
     */
    @Override
    public void onTaskListLoaded(ArrayList<TaskSection> taskSectios) {

    }

    @Override
    public void onSignListLoaded(ArrayList<SignBean> signBeans, int continueSingeTimes, int addCoinNum) {

    }

    @Override
    public void onTaskMapLoaded(Map<Integer, TaskBean> taskBeansMap) {

    }

    @Override
    public void onSignResult(boolean signSuccess, CoinBean newestCoinBean) {

    }


    protected AddFriendContract.View2 initView() {
        return this;
    }

    public void setPresenter(AddFriendContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Expects a non-null list, since size() is called at once.
     */
    @Override
    public void showFriendRecommendations(List<FriendRecommendResponse> familiarResultBeans) {
        // The divider and the list are shown or hidden together. On an empty result the adapter
        // keeps its previous items, and they stay hidden.
        if (familiarResultBeans.size() > 0) {
            mRecommandDivider.setVisibility(View.VISIBLE);
            mInviteRecycleview.setVisibility(View.VISIBLE);
            mInviteAdaper.setFriendList(familiarResultBeans);
        } else {
            mRecommandDivider.setVisibility(View.GONE);
            mInviteRecycleview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass so the presenter sees each result that comes back to this
        // screen.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the superclass teardown, and it is not used again once
        // this runs.
        mPresenter.release();
    }

}

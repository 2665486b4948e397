/*
 * Shows one tab of a ranking screen. It asks the presenter for pages of 20 entries for a game and
 * rank category, shows them through a RankAdapter, and asks for the next page when the list
 * reaches its bottom and more entries remain. showRankData applies a result only when it is for
 * the expected page and that page was not applied yet, then moves page forward. Page 1 replaces
 * the list and may put the user's own rank on top as a header.
 */
package com.tordelia.pupolar.app.rank;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseFragment;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;
import com.tordelia.pupolar.app.near.LoadMoreOnScrollListener;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankCommonFragment extends BaseFragment implements RankContract.RankView {

    private Context context;
    private RecyclerView recyclerView;
    private RankContract.RankPresenter presenter;
    private LoadingView loadingView;
    private RankAdapter adapter;
    private Handler handler;
    private List<RankItem> rankList;

    private boolean hasMore;
    /**
     * The next page to request, and the only page whose result showRankData accepts.
     */
    private int page = 1;
    private HashMap<Integer, Boolean> pageLoaded = new HashMap<>();
    private String gameId;
    private int rankCategory;
    private int totalCount;
    private boolean hasHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        loadingView = view.findViewById(R.id.loading_view);
        recyclerView = view.findViewById(R.id.list_rank);
        // Reset on every view creation, so a recreated view starts again from page 1 with an empty
        // list.
        rankList = new ArrayList<>();
        page = 1;
        pageLoaded.clear();
        hasMore = false;
        hasHeader = false;
        adapter = new RankAdapter(getActivity(), rankList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RankItemDecoration(context,
            LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        presenter.loadRank(gameId, rankCategory, page, 20);
        handler = new Handler();
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener() {
            @Override
            public void onReachBottom() {
                // hasMore stays false until a result shows more entries remain, so nothing is
                // requested past the end or before page 1 arrives. The post runs the request after
                // the scroll callback returns.
                if (hasMore) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadRank(gameId, rankCategory, page, 20);
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void setPresenter(RankContract.RankPresenter presenter) {
        this.presenter = presenter;
    }



    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public boolean initPresenter() {
        return false;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            gameId = arguments.getString("gameId");
            rankCategory = arguments.getInt("rankCategory");
        }
        return new RankPresenterImpl(this);
    }

    @Override
    protected BaseView2 createView() {
        return this;
    }

    @Override
    public void showRankData(RankResult data) {
        loadingView.setVisibility(View.GONE);
        totalCount = data.getTotalCount();
        // Repeated scrolls can ask for the same page more than once, and this check drops the
        // extra results. Example: with page 2 expected, the first page 2 result is appended and
        // page becomes 3; a late second page 2 result then fails the page match and is only
        // logged.
        if (!isPageLoaded() && (page == data.getPage())) {
            Logger2.debug("RankCommonFragment", "refreshContractView mPage = " + page);
            if (data.getPage() == 1) {
                // Page 1 swaps in the result's list and hands that same object to the adapter, so
                // later pages appended to rankList show up after notifyDataSetChanged.
                rankList = data.getRankList();
                if (data.getMyRank() != null) {
                    addHeader(data.getMyRank());
                }
                adapter.setItems(rankList);
            } else {
                rankList.addAll(data.getRankList());
            }
            pageLoaded.put(page, true);
            page++;
            Logger2.debug("RankCommonFragment", "mContractList size = " + rankList.size());
            adapter.notifyDataSetChanged();
            // The header is not a ranked entry, so it is left out of the count. Example: a total
            // of 45 with a header, after pages of 20, 20 and 5, gives 46 rows and 45 entries, so
            // hasMore turns false.
            int curTotal = rankList.size() - (hasHeader?1:0);
            if (totalCount <= curTotal) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        } else {
            Logger2.info("RankCommonFragment", "refreshContractView page num " + page + " has added.");
        }
    }

    private boolean isPageLoaded() {
        Boolean loaded = pageLoaded.get(page);
        return loaded != null && loaded;
    }

    @Override
    public void showNoData() {
        Logger2.debug("RankCommonFragment", "noDataContactView");
        // Ignored once rows exist, so a failed later page leaves the list in place. Only an empty
        // list switches to the no-data view and stops loading more.
        if (rankList.size() > 0) {
            return;
        }
        hasMore = false;
        recyclerView.setVisibility(View.GONE);
        loadingView.showNoData();
    }

    private void addHeader(MyRankData header) {
        if (header == null || rankList == null) return;
        RankItem item = new RankItem();
        // The header keeps the rank reported for the user, because the adapter does not renumber a
        // header. It must go at index 0, since the adapter treats only position 0 as a header.
        item.setRank(header.getRank());
        item.setUserId(header.getUserId());
        item.setScore(header.getScore());
        item.setNickName(header.getNickName());
        item.setAvatarUrl(header.getAvatarUrl());
        item.setHeader(true);
        rankList.add(0, item);
        hasHeader = true;
    }
}

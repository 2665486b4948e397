/*
 * Shows the user's withdrawal totals and a paged list of withdrawal records. onCreate asks the
 * presenter for page 1 with 20 items and also fetches the totals on a disk I/O thread, which hands
 * a CoinBean back through coinHandler. The presenter answers through showRecords or showNoData on
 * the main thread. showRecords accepts only the response for the current page, replaces or extends
 * the records list shared with the adapter, advances page and recomputes hasMore. Reaching the
 * bottom of the list requests the next page while hasMore is true.
 */
package com.tordelia.pupolar.app.welfare.withdarwrecord;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.near.LoadMoreOnScrollListener;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.StatusBarUtil2;
import com.tordelia.pupolar.app.view.LoadingView;
import com.tordelia.pupolar.app.welfare.sign.bean.CoinBean;
import com.tordelia.pupolar.app.welfare.sign.bean.WelfareListReq;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithDrawRecordBean;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithdrawItemBean;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 提现记录
 */
public class WelfareWithdrawRecordActivity extends BaseActivity implements WithdrawRecordContract.View2 {

    private static final String TAG = "WelfareWithdrawRecordActivity";
    private TextView totalText;
    private TextView monthText;
    private TextView todayText;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private View noDataLayout;
    private View dataLayout;

    private WithdrawRecordPresenter presenter;
    private WelfareWithDrawRecordAdapter adapter;

    /**
     * Next page to request, starting at 1; only showRecords advances it, after a matching page has
     * been added.
     */
    private int page = 1;
    private boolean hasMore;
    /**
     * Pages already merged into the list, keyed by page number; isPageLoaded checks the current
     * page here.
     */
    private HashMap<Integer, Boolean> pageLoaded = new HashMap<>();

    /**
     * Same list object the adapter holds after page 1, so addAll followed by notifyDataSetChanged
     * shows the new rows.
     */
    private List<WithdrawItemBean> records;
    private long startTime = 0;
    private int total;
    @SuppressLint("HandlerLeak")
    private Handler coinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {

                if (msg.obj != null && msg.obj instanceof CoinBean) {
                    CoinBean coinBean = (CoinBean) msg.obj;
                    if (coinBean != null) {

                        // Totals arrive in hundredths and are shown with one decimal; e.g. 1250
                        // becomes 12.5 and the text 12.5.
                        DecimalFormat df = new DecimalFormat("0.0");
                        totalText.setText(df.format(coinBean.getWdAmt() / 100.0f) + "");
                        monthText.setText(df.format((coinBean.getWdMonthAmt() / 100.0f)) + "");
                        todayText.setText(df.format((coinBean.getWdTodayAmt() / 100.0f)) + "");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBar(this, true);
        setContentView(R.layout.welfare_withdraw_record_activity);

        presenter = new WithdrawRecordPresenter(getApplicationContext(), this);
        initViews();
        page = 1;
        presenter.loadRecords(page, 20);
        onFragmentAction();
        startTime = System.currentTimeMillis();
    }

    public void onFragmentAction() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Starts as an empty CoinBean so the handler always gets a bean even if the
                // request, the parsing or the ret check fails; a null parse result throws inside
                // the try and is caught.
                CoinBean bean = new CoinBean();
                try {
                    String coinStr = ServerRequest.fetchSignInfo();
                    Gson gson = new Gson();
                    WelfareListReq.CoinReq coinReq = gson.fromJson(coinStr, WelfareListReq.CoinReq.class);
                    if (coinReq.getRet() == 0) {
                        bean = coinReq.getData();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "queryCoin error is " + e.getMessage());
                } finally {
                    // Sent from finally, so the totals are refreshed on every attempt, with the
                    // default bean after a failure.
                    Message msg = coinHandler.obtainMessage();
                    msg.what = 100;
                    msg.obj = bean;
                    coinHandler.sendMessage(msg);
                }

            }
        };

        AppExecutors2.getDiskIoExecutor().execute(runnable);
    }

    private void initViews() {

        loadingView = findViewById(R.id.welfare_withdraw_record_loading_view);

        noDataLayout = findViewById(R.id.welfare_withdraw_record_no_data_layout);
        dataLayout = findViewById(R.id.welfare_withdraw_record_data_layout);
        totalText = findViewById(R.id.welfare_withdraw_record_total_num);
        monthText = findViewById(R.id.welfare_withdraw_record_month_num);
        todayText = findViewById(R.id.welfare_withdraw_record_today_num);

        recyclerView = findViewById(R.id.welfare_withdraw_record_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WelfareWithDrawRecordAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);

        TextView noDataBtn = findViewById(R.id.welfare_withdraw_record_no_data_btn);
        noDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExiting(true);
                finish();
            }
        });

        // 返回
        findViewById(R.id.welfare_withdraw_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        // 下拉时加载下一页
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener() {
            @Override
            public void onReachBottom() {
                // Only schedules a load while hasMore is true; posting defers the call to the main
                // thread's queue, and the request uses page, which showRecords has already
                // advanced past the last loaded page.
                if (hasMore) {
                    coinHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadRecords(page, 20);
                        }
                    });
                }
            }

        });
    }

    @Override
    public void showRecords(WithDrawRecordBean response) {
        // 有數據的時候，把loading view 和no data view隱藏
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        total = response.getTotal();

        // Responses for any other page are dropped: if page 2 is requested twice, the first reply
        // is added and page becomes 3, so the second reply, still page 2, is only logged.
        if (page == response.getPage()) {
            Logger2.debug(TAG, "updateWithRecord mPage = " + page);
            // 第一頁未加載過時，用第一頁的數據替換原先的列表
            if (!isPageLoaded() && response.getPage() == 1) {
                records = response.getItems();
                adapter.setRecords(records);
            } else {
                records.addAll(response.getItems());
            }

            pageLoaded.put(page, true);
            page += 1;
            Logger2.debug(TAG, "mWithdrawItemList size = " + records.size());
            adapter.notifyDataSetChanged();
            int size = records.size();
            // With total 45 and pages of 20, sizes 20 and 40 keep hasMore true and size 45 sets it
            // false.
            if (total <= size) {
                hasMore = false;
            } else {
                hasMore = true;
            }

        } else {
            Logger2.info(TAG, "updateWithRecord page num " + page + " has added.");
        }

    }

    @Override
    public void showNoData() {

        Logger2.debug(TAG, "noDataWithDrawRecordView");

        // An empty reply after rows are shown leaves the list visible and hasMore unchanged.
        if (records != null && records.size() > 0) {
            return;
        }

        hasMore = false;
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the current page number is marked loaded in pageLoaded.
     */
    private boolean isPageLoaded() {
        Boolean b = pageLoaded.get(page);
        return b != null && b.booleanValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Reports time on screen in whole seconds since onCreate; 65432 ms gives 65.
        EventReporter.reportPageView("welfare_withdraw_record", (System.currentTimeMillis() - startTime) / 1000 + "");
    }
}

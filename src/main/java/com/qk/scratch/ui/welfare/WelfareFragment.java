/*
 * Shows the welfare prize cards in a RecyclerView, with an empty state for a missing or empty list
 * and a separate failure state, plus a header countdown, a winners text banner, a once-a-day tip
 * dialog and a dialog listing the day's time points. The presenter is injected through
 * setPresenter and drives it through the WelfareContract.View callbacks; startCountdown runs one
 * CountDownTimer whose finish makes the presenter reload, which calls startCountdown again. A
 * click on a "next" card stores its position and hands the id to the host activity. On each
 * resume, a delayed runnable removes that card and reattaches the scroll listener that onStop
 * detached. The scroll listener keeps a wave animation on the first fully visible card.
 */
package com.qk.scratch.ui.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.scratch.R;
import com.qk.scratch.ad.AdControl;
import com.qk.scratch.adapter.WelfareListAdapter;
import com.qk.scratch.bean.TimePoint;
import com.qk.scratch.bean.User;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.ui.Bulletin.BulletinActivity;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.Utilities;
import com.qk.scratch.view.TextBannerView;
import com.qk.scratch.view.UniversalDividerItemDecoration;
import com.qk.scratch.view.WaveView;
import com.qk.scratch.widget.InfoDialog;
import com.qk.scratch.widget.ListViewDiglog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WelfareFragment extends Fragment implements View.OnClickListener, WelfareContract.View {

    private static final String TAG = "WelfareFragment";
    /**
     * Both views belong to the host activity's layout rather than this fragment's root, so
     * initView looks them up through getActivity().
     */
    private TextView mTvCountdown, mTvNextDesc;

    private RecyclerView mRvPrize;
    private WelfareListAdapter mAdapter;
    private WelfareContract.Presenter mPresenter;
    private LinearLayout mNoDataLayout ;
    private TextView mNoDataTips, mNoDataSubTips, mEarnMoreBtn ;
    private ImageView mNoDataImg;
    private CountDownTimer mCntDownTimer;
    private onWelfareSelectedListener mSelectedListener;
    private TextBannerView mTextBannerView;
    private InfoDialog mTipDialog;
    private ListViewDiglog mPeriodDialog;
    private LinearLayoutManager mLineLManager;
    private WelfareScrollListener mWelfareScrollListener;
    private Handler mHandler;

    private static final String BUNDLE_REMOVE_POS = "remove_pos";
    /**
     * Adapter position of the card opened through a "next" click, and -1 when none is pending; it
     * is written to the saved state so the pending removal survives recreation.
     */
    private int mRemoveItemPos = -1;

    /**
     * Posted 500 ms after every onResume: it drops the pending card from the adapter, clears the
     * marker, then re-registers the scroll listener that onStop removed.
     */
    private Runnable removeItemRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRemoveItemPos != -1 && mAdapter != null) {
                mAdapter.removeItem(mRemoveItemPos);
                mRemoveItemPos = -1;
            }

            if (mRvPrize != null && mAdapter != null) {
                mRvPrize.addOnScrollListener(mWelfareScrollListener);
                if (mRemoveItemPos >= mAdapter.getItemCount()) {
                    mRemoveItemPos = mAdapter.getItemCount() - 1;
                }
                if (mRemoveItemPos != -1) {
                    mRvPrize.smoothScrollToPosition(mRemoveItemPos);
                }
            }
        }
    };


    /**
     * The host activity must implement this; onAttach casts the context to it and item clicks with
     * isNext call it with the card's welfare id.
     */
    public interface onWelfareSelectedListener {
        void onSelected(int welfareId);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        CLog.i(TAG, "onAttach");
        try {
            mSelectedListener = (onWelfareSelectedListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface, so a host that does not
            // implement it fails when the fragment attaches.
            throw new ClassCastException(context.toString()
                    + "must implement onWelfareSelectedListener class");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        CLog.i(TAG, "onActivityCreated");
        // Created here on the main thread; onResume posts to it, and onDestroy removes the pending
        // runnable and nulls the field.
        mHandler = new Handler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.i(TAG, "onCreate");
        if (null != savedInstanceState) {
            // onSaveInstanceState writes this key every time, so a restored bundle carries the
            // last pending position, including -1.
            mRemoveItemPos = savedInstanceState.getInt(BUNDLE_REMOVE_POS);
            CLog.i(TAG, " - > Bundle get mRemoveItemPos = " + mRemoveItemPos);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(BUNDLE_REMOVE_POS, mRemoveItemPos);
        CLog.i(TAG, " -> Bundle set mRemoveItemPos = " + mRemoveItemPos);
        super.onSaveInstanceState(outState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CLog.i(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.welfare_layout, container, false);
        // initView must run before initRV, because initRV configures mRvPrize, which initView
        // assigns.
        initView(root);
        initRV();

        return root;
    }

    private void initView(View root) {
        mRvPrize = (RecyclerView) root.findViewById(R.id.rv_prize);
        mNoDataLayout = (LinearLayout) root.findViewById(R.id.no_data_layout);
        mNoDataTips =  root.findViewById(R.id.tv_no_data_tips);
        mNoDataSubTips =  root.findViewById(R.id.tv_no_data_sub_tips);
        mNoDataImg = (ImageView) root.findViewById(R.id.no_data_img);
        mEarnMoreBtn = (TextView) root.findViewById(R.id.earn_more_btn) ;
        mEarnMoreBtn.setOnClickListener(this);
        mTextBannerView = (TextBannerView) root.findViewById(R.id.tv_banner);
        // Skipped when setPresenter has not been called before the view is created; the banner
        // then stays empty until something else queries the winners.
        if(mPresenter != null) {
            mPresenter.queryWinners();
        }
        root.findViewById(R.id.tv_enter_board).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Clears any pending removal, so coming back from the bulletin screen does not
                    // make removeItemRunnable delete a card.
                    mRemoveItemPos = -1;
                    Intent intent = new Intent();
                    intent.setClass(getContext(), BulletinActivity.class);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // These lookups go to the activity, so its layout must contain tv_countdown, iv_close,
        // tv_countdown_layout and tv_next_desc, or the following calls throw NullPointerException.
        mTvCountdown = (TextView) getActivity().findViewById(R.id.tv_countdown);
        mTvCountdown.setVisibility(View.VISIBLE);
        mTvCountdown.setOnClickListener(this);
        getActivity().findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CLog.e(TAG, "iv_close onClick");
                getActivity().finish();
            }
        });

        getActivity().findViewById(R.id.tv_countdown_layout).setVisibility(View.VISIBLE);
        mTvNextDesc = (TextView) getActivity().findViewById(R.id.tv_next_desc);
        mTvNextDesc.setVisibility(View.VISIBLE);
        mTvNextDesc.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tip dialog is dismissed whether or not it is showing; the period dialog below is
        // only dismissed and released when it is showing.
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog.cancel();
        }

        if(mPeriodDialog != null && mPeriodDialog.isShowing()){
            mPeriodDialog.dismiss();
            mPeriodDialog = null;
        }

        if (mCntDownTimer != null) {
            mCntDownTimer.cancel();
            mCntDownTimer = null;
        }

        if (mHandler != null) {
            // Removing the pending runnable keeps the delayed removal from running after teardown,
            // once the adapter is nulled below.
            mHandler.removeCallbacks(removeItemRunnable);
            mHandler = null;
        }

        if (mRvPrize != null) {
            mRvPrize.removeAllViews();
        }

        if (mAdapter != null) {
            // The adapter's per-card timers are stopped before its data is cleared and the
            // reference is dropped.
            mAdapter.clearAllTimer();
            mAdapter.setData(null);
            mAdapter = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CLog.i(TAG, "onStop: " + mRemoveItemPos);
        if (mRvPrize != null) {
            // Paired with removeItemRunnable, which adds the listener again after resume, so the
            // wave animation reacts to scrolling only between resume and stop.
            mRvPrize.removeOnScrollListener(mWelfareScrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CLog.i(TAG, "onResume: " + mRemoveItemPos);
        // Each resume posts one delayed run; the pending-card removal and the scroll listener
        // registration both wait for it.
        mHandler.postDelayed(removeItemRunnable, 500);
    }

    /**
     * Reuses an adapter the fragment already holds, so a recreated view shows the old list. It
     * asks the presenter to load only when that adapter has at most one item: with 5 cards already
     * loaded, start() is skipped. The scroll listener is built at the end but is only registered
     * later by removeItemRunnable.
     */
    private void initRV() {
        CLog.d(TAG, "initRV " + mAdapter);
        if (mAdapter == null) {
            mAdapter = new WelfareListAdapter(getContext());
        }

        if (mPresenter != null && mAdapter.getItemCount() <= 1) {
            CLog.i(TAG, "welfarePresenter start");
            mPresenter.start();
        }

        mLineLManager = new LinearLayoutManager(getContext());
        mRvPrize.setLayoutManager(mLineLManager);

        int dividerHeight = (int) getResources().getDimension(R.dimen.welfare_card_divider_height);
        // Adds a divider whose height comes from the welfare_card_divider_height dimension
        // resource.
        mRvPrize.addItemDecoration(new UniversalDividerItemDecoration(getContext(), 0, dividerHeight, -1));
        mRvPrize.setItemAnimator(new DefaultItemAnimator());

        mAdapter.setItemClickListener(new WelfareListAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(View view, int welfareId, int position, boolean isNext) {
                try{
                    // A "next" card records its position for removal on the next resume and
                    // reports its id to the activity; any other card opens the time-point dialog,
                    // posted to the UI thread. Exceptions from either path are caught and printed.
                    if (isNext) {
                        mRemoveItemPos = position;
                        mSelectedListener.onSelected(welfareId);
                    } else {
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    startPeriodDialog();
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mRvPrize.setAdapter(mAdapter);

        // Replaces the default animator set above with one using 300 ms add and remove durations,
        // so the removal in removeItemRunnable animates for that long.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(300);
        animator.setRemoveDuration(300);
        mRvPrize.setItemAnimator(animator);

        // 滑动监听
        mWelfareScrollListener = new WelfareScrollListener(mLineLManager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.earn_more_btn:
                // The earn-more button, shown only in the empty state, closes the host activity.
                getActivity().finish();
                break;
            case R.id.tv_countdown:
            // Both countdown header views log the click event and open the same time-point dialog.
            case R.id.tv_next_desc:
                StatAction.onEvent("countdown_click", null);      //倒计时点击
                startPeriodDialog();
                break;
        }
    }

    /**
     * Keeps the wave animation on at most one card, the first completely visible one, and stores
     * that card's adapter position in lastAnimPos, with NO_POSITION when none runs.
     */
    private static class WelfareScrollListener extends RecyclerView.OnScrollListener {
        int lastAnimPos = RecyclerView.NO_POSITION;
        private LinearLayoutManager layoutManager = null;

        public WelfareScrollListener(LinearLayoutManager lineLManager) {
            this.layoutManager = lineLManager;
        }

        private void startWaveAnim(int pos) {
            View child = layoutManager.findViewByPosition(pos);

            if (child != null) {
                WaveView wv = (WaveView) child.findViewById(R.id.wave_view);
                // Starts only a wave that is not already running, and lastAnimPos changes only
                // when a wave actually starts.
                if (wv != null && !wv.isWaveRunning()) {
                    wv.start();
                    wv.setVisibility(View.VISIBLE);
                    lastAnimPos = pos;
                }
            }
        }

        private void stopWaveAnim(int pos) {
            View child = layoutManager.findViewByPosition(pos);

            if (child != null) {
                WaveView wv = (WaveView) child.findViewById(R.id.wave_view);
                // lastAnimPos is reset only when a running wave is stopped; if the card's view is
                // gone, the old position is kept.
                if (wv != null && wv.isWaveRunning()) {
                    wv.stop();
                    lastAnimPos = RecyclerView.NO_POSITION;
                    wv.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When scrolling stops, the wave moves to the newly first fully visible card. While
            // dragging or settling, the current wave is stopped, so no card animates during
            // motion.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (layoutManager == null) {
                    return;
                }
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (pos != lastAnimPos) {
                    if (lastAnimPos != RecyclerView.NO_POSITION) {
                        stopWaveAnim(lastAnimPos);
                    }
                    startWaveAnim(pos);
                }

            } else if (lastAnimPos > RecyclerView.NO_POSITION) {
                stopWaveAnim(lastAnimPos);
            }
        }


        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is 0 on the callback that RecyclerView sends after a layout changes the visible
            // range, so this starts the wave on the first card without any scroll. In the
            // equal-position branch, startWaveAnim does nothing if the wave is already running.
            if (dy == 0) {
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (pos != lastAnimPos) {
                    if (lastAnimPos != RecyclerView.NO_POSITION) {
                        stopWaveAnim(lastAnimPos);
                    }
                    startWaveAnim(pos);
                } else {
                    startWaveAnim(pos);
                }
            }
        }
    }

    @Override
    public void onPrizesLoaded(List<Welfare> list) {
        CLog.i(TAG, "mAdapter = " + mAdapter);
        // An adapter that is not yet created, or an empty list, shows the empty state with the
        // earn-more button instead of the list.
        if (mAdapter != null && list.size() > 0) {
            mRvPrize.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
            // Sorted in place, so the caller's list is reordered before the adapter receives it.
            listSort(list);
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        } else {
            mRvPrize.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            mNoDataImg.setImageResource(R.drawable.no_card);
            mNoDataTips.setText( R.string.no_data_tips);
            mNoDataSubTips.setVisibility(View.VISIBLE);
            mEarnMoreBtn.setVisibility(View.VISIBLE);
        }
    }

    private void listSort(List<Welfare> mWelfareList){
        Collections.sort(mWelfareList, new Comparator<Welfare>() {
            @Override
            public int compare(Welfare welfare, Welfare temp) {

                // Both start times are divided by 1,000,000 before they are compared, so only
                // whole units of that size count. With 5,200,000 and 3,999,999 the result is 5 - 3
                // = 2, so the first sorts later; 5,200,000 and 5,900,000 give 0 and keep their
                // order, because Collections.sort is stable.
                long tempTime = welfare.getStartTime().getTime()/1000000 - temp.getStartTime().getTime()/1000000;
                return (int)tempTime;
            }

       });
    }

    @Override
    public void onLoadingFailed(String context) {
        CLog.i(TAG, Thread.currentThread().getName() + " onLoadingFailed : " + context);
        // Unlike the empty state, the failure state shows the network image and hides both the
        // sub-tip and the earn-more button.
        mRvPrize.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.VISIBLE);
        mNoDataImg.setImageResource(R.drawable.no_network);
        mNoDataTips.setText( R.string.net_exception_text);
        mNoDataSubTips.setVisibility(View.GONE);
        mEarnMoreBtn.setVisibility(View.GONE);
    }

    private void showCardCountOneDay(int count) {
        Context context = getContext();
        if (context == null){
            return;
        }
        // Utilities records the date in shared preferences once the dialog is shown, so it appears
        // at most once per day. That same branch also sends the daily free count from AdControl to
        // the presenter.
        if (!Utilities.isTodayShowed(context)) {
            String message = String.format(context.getString(R.string.once_day_tips_msg), count);

            mTipDialog = new InfoDialog.Builder(context)
                    .setTitle(R.string.once_day_tips_title)
                    .setButton(R.string.once_day_tips_btn, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mTipDialog.dismiss();
                        }
                    })
                    .setMessage(message)
                    .create();
            mTipDialog.show();
            mPresenter.updateFreeCount(AdControl.getInstance().getFreeScrNumDay());
            Utilities.saveDateInSp(context);
        }
    }

    @Override
    public void startCountdown(long millisInFuture, List<Long> futureTime, int count) {
        if (mAdapter != null) {
            // The adapter's per-card timers are set from the future time points and the
            // presenter's current time string before the header timer starts.
            mAdapter.initCountDownTimer(futureTime, mPresenter.getSystemTime());
        }

        showCardCountOneDay(count);

        // Any earlier timer is cancelled first, so repeated calls, such as the reload from
        // onFinish, never leave two timers updating the header.
        if (mCntDownTimer != null) {
            mCntDownTimer.cancel();
            mCntDownTimer = null;
        }

        mCntDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long l) {
                String msg = Utilities.LongToStrTime(l / 1000);
                mTvCountdown.setText(msg);
            }

            @Override
            public void onFinish() {
                if (mPresenter != null) {
                    CLog.i(TAG, "onFinish ==> ");
                    // When the timer finishes, the cache is marked for refresh and the data is
                    // reloaded. That reload calls startCountdown again, which starts the count
                    // toward the next time point.
                    mPresenter.forceRefreshList(true);
                    mPresenter.start();
                }
            }
        };

        mCntDownTimer.start();
    }

    @Override
    public void loadBannerData(List<User> userList) {
        if (mTextBannerView != null) {
            // Nothing happens when the banner view does not exist yet.
            mTextBannerView.setDatasWithDrawableIcon(userList, 18, 3);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public void setPresenter(WelfareContract.Presenter presenter) {

        this.mPresenter = presenter;
    }

    public void startPeriodDialog(){
        // getAllTimes stays null until the presenter's first successful time-point query, so the
        // dialog cannot open before then.
        List<TimePoint> tempList = mPresenter.getAllTimes();
        if(tempList == null){
            return;
        }

        int cardCount = tempList.size();
        String title = String.format(getString(R.string.list_dialog_title), cardCount);
        // The dialog is built only on the first call, and later calls show that same instance with
        // the title and list it was built with.
        if(mPeriodDialog == null){
            mPeriodDialog = new ListViewDiglog.Builder(getContext())
                    .setTitle(title)
                    .setButton(R.string.go_earn_more_text, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPeriodDialog.dismiss();
                        }
                    }).setListData(tempList).create();
        }
        StatAction.onEvent("count_card_dialog_show", null);       //点击后弹窗
        mPeriodDialog.show();
    }
}

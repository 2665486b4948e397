/*
 * Shows welfare cards that are either unlocked and clickable or locked with a live countdown until
 * their open time. Open times are compared with a stored system time, which the constructor reads
 * from the device and initCountDownTimer replaces with a supplied time. Countdowns are shared:
 * mCountDownMap holds one MyCountDownTimer per open time. Binding a locked card attaches its
 * countdown TextView to that timer, and recycling or unlocking detaches it. Clicks go to an
 * ItemClickListener with a flag telling whether the card was open.
 */
package com.qk.scratch.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qk.scratch.R;
import com.qk.scratch.bean.Prize;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.Utilities;
import com.qk.scratch.view.WaveView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelfareListAdapter extends RecyclerView.Adapter<WelfareListAdapter.ViewHolder> {

    private List<Welfare> mItems;
    private Context mContext;
    private WelfareListAdapter.ItemClickListener mListener;
    /**
     * Used as seconds: differences against it are multiplied by 1000 to give the timer's
     * milliseconds.
     */
    private long mSystemTime;
    /**
     * Keyed by open time, so cards opening at the same moment share one timer and tick together.
     */
    private HashMap<Long, MyCountDownTimer> mCountDownMap;

    public WelfareListAdapter(Context context) {
        mContext = context;
        mCountDownMap = new HashMap<Long, MyCountDownTimer>();
        String initTime = Utilities.getNowTime();
        mSystemTime = Utilities.StrTimeToLong(initTime);
    }

    /**
     * A null or empty list returns early and leaves the timers and mSystemTime unchanged.
     * Otherwise old timers are cleared before new ones start. Example: open time 1000 against
     * system time 940 gives a 60000 ms timer ticking every 1000 ms.
     */
    public void initCountDownTimer(List<Long> list, String systemTime) {
        if(list == null || list.size() == 0) return;
        mSystemTime = Utilities.StrTimeToLong(systemTime);
        clearAllTimer();
        for (long openTime: list) {
            MyCountDownTimer countDownTimer = new MyCountDownTimer(mContext, (openTime - mSystemTime)* 1000, 1000);
            countDownTimer.start();
            CLog.i("jason", "initCountDownTimer put key : " + openTime);
            mCountDownMap.put(openTime, countDownTimer);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.welfare_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        CLog.i("jason", "onViewRecycled: " + holder.getAdapterPosition());
        if (holder != null) {
            Glide.clear(holder.cardBgImg);
            // Only a holder bound as locked was attached to a timer, so its countdown view is
            // detached here; otherwise the shared timer would keep writing into a view that may
            // show another card.
            if(holder.lockLayout.getVisibility() == View.VISIBLE) {
                if (holder.opentime > 0) {
                    holder.lockLayout.setVisibility(View.GONE);
                }
                removeTimer(holder.opentime, holder.countDown);
            }
        }
        super.onViewRecycled(holder);
    }

    public void clearAllTimer() {
        CLog.d("jason", "clearAllTimer");
        // Each timer drops its attached views and is cancelled, then the map is emptied, so
        // addTimer finds nothing until initCountDownTimer runs again.
        if (mCountDownMap == null || mCountDownMap.isEmpty()) return;
        for (MyCountDownTimer countDownTimer : mCountDownMap.values()) {
            if (countDownTimer != null) {
                countDownTimer.removeAll();
                countDownTimer.cancel();
            }
        }
        mCountDownMap.clear();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        CLog.i("jason", "onDetachedFromRecyclerView");
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (mItems != null && mItems.size() > 0) {
            final Welfare welfare = mItems.get(position);
            String backgroundIconUrl = welfare.getIcon();
            // A card without a background image hides the image view and gets a plain card colour
            // instead.
            if(TextUtils.isEmpty(backgroundIconUrl)) {
                holder.cardBgImg.setVisibility(View.GONE);
                int pureColor = Utilities.getPureColor(mContext);
                holder.cardView.setCardBackgroundColor(pureColor);
            } else {
                holder.cardBgImg.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(backgroundIconUrl).into(holder.cardBgImg);
            }
            int defaultIconResId = R.drawable.ic_token;
            String value = welfare.getTitle();
            // Numeric titles of 10000 or more are shown in units of ten thousand with the rmb text
            // and icon. For example, "25000" becomes "2.5", and "100000" gives 10.0, which
            // stripTrailingZeros turns into 1E+1 and toPlainString back into "10". Non-numeric or
            // null titles throw, are logged, and are shown as-is with the token icon.
            try{
                int valueNum = Integer.parseInt(value);
                if(valueNum >= 10000) {
                    float valueFloat = (float) valueNum / 10000;
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(valueFloat)).stripTrailingZeros();
                    value = bigDecimal.toPlainString();
                    value = mContext.getString(R.string.rmb_unit_text, value);
                    defaultIconResId = R.drawable.ic_rmb;
                }
            }catch (Exception e){
                CLog.e("jason", "exception: " + e.getMessage());
            }
            String iconUrl = null;
            int type = welfare.getRewardType();
            // Only reward type 1 with a prize supplies a remote icon; type 0 and other types keep
            // the default icon chosen above.
            if (type == 0) {
            } else if (type == 1) {
                Prize prize = welfare.getBuildPrize();
                if (prize != null) {
                    iconUrl = prize.getImage();
                }
            }

            if (TextUtils.isEmpty(iconUrl)) {
                holder.ivType.setImageResource(defaultIconResId);
            } else {
                Glide.with(mContext).load(iconUrl).into(holder.ivType);
            }
            holder.tvNum.setText(value);
            holder.waveView.setVisibility(View.GONE);

            // mSystemTime changes only in initCountDownTimer, so lock state is judged against that
            // snapshot; an open time equal to it still counts as locked.
            long openTime = Utilities.StrTimeToLong(welfare.getOpenTime());
            if(openTime < mSystemTime){
                holder.lockLayout.setVisibility(View.GONE);
                holder.root.setClickable(true);
                // A click on an unlocked card logs a card_click event with the task id, then calls
                // the listener with isOpen true.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("task_id", welfare.getId() + "");
                        StatAction.onEvent("card_click", bundle);
                        mListener.onItemClickListener(v, welfare.getId(), position, true);
                    }
                });
                // Detaches this countdown view from the timer for this open time, if it had been
                // attached.
                removeTimer(openTime, holder.countDown);
            }else {
                // Locked cards ignore root clicks; only the lock overlay responds, and it reports
                // isOpen false.
                holder.root.setClickable(false);
                holder.lockLayout.setVisibility(View.VISIBLE);
                holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClickListener(v, welfare.getId(), position, false);
                    }
                });
                // The countdown updates only if initCountDownTimer created a timer for exactly
                // this open time. The open time is stored so onViewRecycled can detach from the
                // same timer.
                addTimer(openTime, holder.countDown);
                holder.opentime = openTime;
            }
        }
    }

    public void setItemClickListener(WelfareListAdapter.ItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Positions at or past the end are ignored. The range change rebinds the rows that followed,
     * because each click listener captured its position at bind time.
     */
    public void removeItem(int position) {
        if (mItems != null && mItems.size() > position) {
            mItems.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    public interface ItemClickListener {
        void onItemClickListener(View view, int prizeId, int position, boolean isOpen);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void setData(List<Welfare> items) {
        mItems = items;
    }

    private void addTimer(long openTime, TextView textView){
        // Both timer helpers return early on an empty map and do nothing when no timer exists for
        // the open time.
        if(mCountDownMap == null || mCountDownMap.isEmpty()) return;
        MyCountDownTimer countDownTimer = mCountDownMap.get(openTime);
        CLog.d("jason", openTime + " addTimer: " + countDownTimer);
        if(countDownTimer != null) countDownTimer.addTv(textView);
    }

    private void removeTimer(long openTime, TextView textView){
        if(mCountDownMap == null || mCountDownMap.isEmpty()) return;
        MyCountDownTimer countDownTimer = mCountDownMap.get(openTime);
        if(countDownTimer != null) countDownTimer.remove(textView);
    }

    /**
     * Fans each tick out to every attached TextView; onFinish does nothing, so the views keep the
     * last text written.
     */
    static class MyCountDownTimer extends CountDownTimer {
        private Context context;
        private ArrayList<TextView> targetTvs = new ArrayList<>();
        public MyCountDownTimer(Context context,long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.context = context;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (targetTvs == null) return;
            // millisUntilFinished/1000 单位为秒
            for (TextView targetTv : targetTvs) {
                if (targetTv == null) continue;
                // The remaining seconds are formatted by LongToStrTime and inserted into the
                // unlock countdown string for each attached view.
                String timeResult = Utilities.LongToStrTime(millisUntilFinished/1000);
                targetTv.setText(context.getString(R.string.unlock_countdown_text, timeResult));
            }
        }

        @Override
        public void onFinish() {
        }

        public void addTv(TextView textView) {
            targetTvs.add(textView);
            CLog.i("jason", "addTv " + targetTvs.size());
        }

        public void remove(TextView textView) {
            targetTvs.remove(textView);
            CLog.i("jason", "remove " + targetTvs.size());
        }

        public void removeAll() {
            targetTvs.clear();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView cardBgImg;
        CardView cardView;
        ImageView ivType;
        TextView tvNum;
        WaveView waveView;
        ViewGroup lockLayout;
        TextView countDown;
        /**
         * Set only by a locked bind and 0 until then; onViewRecycled checks it along with the lock
         * visibility.
         */
        long opentime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            cardView = itemView.findViewById(R.id.card_view);
            cardBgImg = itemView.findViewById(R.id.iv_card_bg);
            ivType = itemView.findViewById(R.id.iv_type);
            tvNum = itemView.findViewById(R.id.tv_num);
            waveView = itemView.findViewById(R.id.wave_view);
            lockLayout = itemView.findViewById(R.id.lock_layout);
            countDown = itemView.findViewById(R.id.tv_lock_countdown);
        }
    }
}

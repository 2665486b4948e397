/*
 * Lists withdrawal records, one row per WithdrawItemBean, showing the amount, the formatted
 * creation time and a status label. The status texts are loaded once in the constructor and looked
 * up by code when rows bind. The list arrives through setRecords and is kept by reference, so the
 * owner can append to that same list and call notifyDataSetChanged to show more rows.
 */
package com.tordelia.pupolar.app.welfare.withdarwrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.welfare.withdarwrecord.bean.WithdrawItemBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelfareWithDrawRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<WithdrawItemBean> records;
    // 取现状态文字描述
    private Map<Integer, String> statusLabels = new HashMap<>();

    public WelfareWithDrawRecordAdapter(Context context) {
        this.context = context;

        statusLabels.put(1, context.getResources().getString(R.string.welfare_withdraw_recoard_status_1));
        statusLabels.put(2, context.getResources().getString(R.string.welfare_withdraw_recoard_status_2));
        statusLabels.put(3, context.getResources().getString(R.string.welfare_withdraw_recoard_status_3));
        statusLabels.put(10, context.getResources().getString(R.string.welfare_withdraw_recoard_status_10));
        statusLabels.put(11, context.getResources().getString(R.string.welfare_withdraw_recoard_status_11));
        statusLabels.put(12, context.getResources().getString(R.string.welfare_withdraw_recoard_status_12));
    }

    /**
     * Stores the given list itself, not a copy, and redraws every row; passing null makes the item
     * count zero.
     */
    public void setRecords(List<WithdrawItemBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.welfare_withdraw_record_item,null, false);

        return new RecordViewHolder(rootView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Returns without touching the row when the list is missing or empty, or when the entry at
        // this position is null.
        if (records == null || records.size() <= 0) {
            return;
        }

        WithdrawItemBean bean = records.get(position);

        if (bean == null) {
            return;
        }


        if (holder instanceof RecordViewHolder) {

            // 提现记录

            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            // Amounts are divided by 100 for display; e.g. 1250 becomes the float 12.5 and the
            // text 12.5, while 100 becomes 1.0.
            recordViewHolder.titleText.setText(context.getResources().getString(R.string.welfare_withdraw_recoard_title,
                    "" + bean.getAmount() / 100.0f));

            recordViewHolder.subtitleText.setText(
                    context.getResources().getString(R.string.welfare_withdraw_recoard_time,
                    AccountMaskUtil.formatTime(bean.getCreateAt())));

            int status = bean.getStatus();

            // Unknown status codes get an empty label instead of keeping one from a recycled row.
            if (statusLabels.containsKey(status)) {
                recordViewHolder.statusText.setText(statusLabels.get(status));
            } else {
                recordViewHolder.statusText.setText("");
            }

            // Only status 10 uses the success colour; every other code, known or not, uses the
            // other colour.
            if (status == 10) {
                recordViewHolder.statusText.setTextColor(context.getColor(R.color.welfare_withdraw_record_succ));
            } else {
                recordViewHolder.statusText.setTextColor(context.getColor(R.color.welfare_withdraw_record_others));
            }
        }


    }

    @Override
    public int getItemCount() {
        if (records != null) {
            return records.size();
        } else {
            return 0;
        }
    }

    /**
     * Caches the three text views of one record row so binding does no view lookups.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView subtitleText;
        public TextView statusText;

        public RecordViewHolder(View v) {
            super(v);

            titleText = v.findViewById(R.id.welfare_withdraw_item_txt_title);
            subtitleText = v.findViewById(R.id.welfare_withdraw_item_txt_subtitle);
            statusText = v.findViewById(R.id.welfare_withdraw_item_status);
        }
    }

}

/*
 * Binds the sign-in list to a grid, building one SignDayView per entry. A click on a cell can
 * request a make-up sign-in through OnAddSignClickListener. setData must be called before binding
 * is useful, since the count is zero while the list is null. It also supplies the clickable flag,
 * the cycle's sign count and the listener, and canAddSign compares that count with the remote
 * make-up limit.
 */
package com.tordelia.pupolar.app.welfare.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.push.PushConfigManager;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.welfare.sign.bean.SignBean;

import java.util.ArrayList;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.ViewHolder> {


    private Context context;
    /**
     * Days counted so far in the cycle; canAddSign compares it with the remote limit.
     */
    private int cycleSignCount;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public interface OnAddSignClickListener {
        /**
         * Receives the 1-based day number of the tapped cell, not the adapter position.
         */
        void onAddSignClick(int signCount);
    }

    private ArrayList<SignBean> signList;
    private boolean clickable;
    private OnAddSignClickListener addSignListener;


    public SignAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores references only and does not refresh; the caller calls notifyDataSetChanged
     * afterwards.
     */
    public void setData(
            ArrayList<SignBean> signList,
            boolean clickable,
            int cycleSignCount,
            OnAddSignClickListener addSignListener
    ) {
        this.signList = signList;
        this.clickable = clickable;
        this.cycleSignCount = cycleSignCount;
        this.addSignListener = addSignListener;
    }

    @NonNull
    public ViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final SignDayView signView = new SignDayView(context);
        return new ViewHolder(signView);
    }

    public void bindItemView(@NonNull ViewHolder holder, final int position) {
        final View itemView = holder.getItemView();
        // The cast holds because createItemView only ever creates SignDayView items.
        SignDayView signDayView = (SignDayView) itemView;
        signDayView.bindData(this.signList.get(position), position, this.clickable);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With clickable false, taps are ignored entirely.
                if (clickable) {
                    //是否能看激励广告补充签到记录
                    if (canAddSign()) {
                        // Within the allowance, only cells marked isAddSign == 1 notify the
                        // listener and report "0"; other cells do nothing.
                        if (signList.get(position).getIsAddSign() == 1) {
                            if (null != addSignListener) {
                                addSignListener.onAddSignClick(position + 1);
                            }
                            EventReporter.reportAddSignActivityClick("0");
                        }
                    } else {
                        // Once the allowance is used up, any tap shows the toast and reports "1",
                        // whatever the cell.
                        EventReporter.reportAddSignActivityClick("1");
                        Toast.makeText(context, context.getString(R.string.welfare_no_has_add_sign), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * True while the cycle count is below the remote limit; with a limit of 3, a count of 2 allows
     * a make-up and 3 does not.
     */
    private boolean canAddSign() {
        int signRemoteCount = PushConfigManager.getInstance().getConfig().getAddSignLimit();
        if (cycleSignCount < signRemoteCount) {
            return true;
        } else {
            return false;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

        }

        public View getItemView() {
            return itemView;
        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never reached before setData.
        return signList != null ? signList.size() : 0;
    }


}

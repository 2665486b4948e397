/*
 * Lays out gifts in a RecyclerView with two row kinds: normal gifts show only an icon, and any
 * other gift shows an icon plus a "+amount" label. getItemViewType picks the kind from the gift's
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder branches on the
 * holder's class. Icons come from a remote URL through Glide when one is set, otherwise from a
 * local resource id. The Context that Glide uses is captured when a holder is created.
 */
package com.qk.scratch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qk.scratch.R;
import com.qk.scratch.bean.Gift;

import java.util.List;

public class GiftGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Gift> mList;
    private Context mContext;

    /**
     * View-type ints are these ordinals: ONLY_ICON is 0 and ICON_AMOUNT is 1.
     */
    enum ITEM_TYPE {
        ONLY_ICON,
        ICON_AMOUNT
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        // Any viewType other than 0 gets the amount layout.
        if (viewType == ITEM_TYPE.ONLY_ICON.ordinal()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_item_normal_layout, null , false);
            return new GiftViewNomalHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_item_token_layout, null , false);
            return new GiftViewTokenHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Gift gift = mList.get(position);
        // The same URL check serves both row kinds: an empty or null URL falls back to the gift's
        // local icon resource.
        String iconUrl = gift.getRemoteResIcon();
        // Token rows also get an amount label, where the (int) cast drops any fractional part, so
        // an amount of 12.7 shows as "+12".
        if (holder instanceof GiftViewNomalHolder) {
            if(TextUtils.isEmpty(iconUrl)) {
                ((GiftViewNomalHolder) holder).icon.setImageResource(gift.getResIcon());
            } else {
                Glide.with(mContext).load(iconUrl).into(((GiftViewNomalHolder) holder).icon);
            }
        } else if (holder instanceof GiftViewTokenHolder) {
            ((GiftViewTokenHolder) holder).winAmount.setText("+" + (int) gift.getAcount());
            if(TextUtils.isEmpty(iconUrl)) {
                ((GiftViewTokenHolder) holder).icon.setImageResource(gift.getResIcon());
            } else {
                Glide.with(mContext).load(iconUrl).into(((GiftViewTokenHolder) holder).icon);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only gifts whose type equals TYPE_NORMAL use the icon-only row; every other type value
        // gets the amount row.
        if (mList != null && mList.get(position).getType() == Gift.TYPE_NORMAL) {
            return ITEM_TYPE.ONLY_ICON.ordinal();
        } else {
            return ITEM_TYPE.ICON_AMOUNT.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the list reference only; rows change once the adapter is notified.
     */
    public void setData(List<Gift> list) {
        mList = list;
    }

    class GiftViewNomalHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public GiftViewNomalHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    class GiftViewTokenHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView winAmount;

        public GiftViewTokenHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            winAmount = itemView.findViewById(R.id.tv_win_amount);
        }
    }
}

/*
 * Shows users as RecyclerView rows, each with an avatar, a name, a token count and a location. The
 * adapter holds the caller's list reference, not a copy. It takes its Context from the parent in
 * onCreateViewHolder, so binding relies on a holder having been created first. Avatars load
 * through Glide and are cleared when a row is recycled.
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
import com.qk.scratch.bean.User;

import java.util.List;

public class BulletinAdapter extends RecyclerView.Adapter<BulletinAdapter.BViewHolder> {

    private List<User> mUserList;
    private Context mContext;

    public BulletinAdapter(List<User> userList) {
        mUserList = userList;
    }

    /**
     * Only swaps the list reference; rows already on screen keep their old content until the
     * RecyclerView is told to rebind them.
     */
    public void updateData(List<User> userList) {
        mUserList = userList;
    }

    @NonNull
    @Override
    public BViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cached here because onBindViewHolder needs a Context for Glide and has no parent to read
        // it from.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bulletin_item_layout, parent, false);
        return new BViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull BViewHolder holder) {
        if (holder != null) {
            // Cancels any pending avatar load so a reused row cannot later receive the previous
            // user's image.
            Glide.clear(holder.avatarIcon);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull BViewHolder holder, int position) {
        if (mUserList != null && mUserList.size() > 0) {
            User user = mUserList.get(position);
            String iconUrl = user.getAvatarUrl();
            // With no URL there is no network load and the bundled avatar is set directly; with a
            // URL the default placeholder shows until Glide finishes.
            if(TextUtils.isEmpty(iconUrl)) {
                holder.avatarIcon.setImageResource(R.drawable.avatar_icon);
            } else {
                Glide.with(mContext).load(iconUrl).placeholder(R.drawable.default_avatar).into(holder.avatarIcon);
            }
            holder.name.setText(user.getName());
            holder.acount.setText(String.valueOf(user.getAddToken()));
            holder.local.setText(user.getLocal());
        }
    }

    @Override
    public int getItemCount() {
        return mUserList != null ? mUserList.size() : 0;
    }

    class BViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarIcon;
        TextView name;
        TextView date;
        TextView acount;
        TextView local;

        public BViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIcon = itemView.findViewById(R.id.avatar_icon);
            name = itemView.findViewById(R.id.name_text);
            date = itemView.findViewById(R.id.date_text);
            acount = itemView.findViewById(R.id.acount_text);
            local = itemView.findViewById(R.id.local_text);
        }
    }
}

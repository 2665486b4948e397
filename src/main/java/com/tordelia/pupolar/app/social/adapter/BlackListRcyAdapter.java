/*
 * Shows blacklisted users in a RecyclerView and lets each row remove its user from the blacklist.
 * A tap on a row's delete button tells the listener the delete started, then runs
 * DeleteBlackUserTask on the network executor. That task calls the server; on a zero result code
 * it updates SocialFriendManager and posts the row removal to the main thread. The listener then
 * receives onDeleteFinish and, if the list has become empty, onListEmpty, both through the
 * main-thread executor. The adapter list, the listener and the context are shared between the bind
 * code and the background task.
 */
package com.tordelia.pupolar.app.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.msg.BlackListBean;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BlackListRcyAdapter extends RecyclerView.Adapter<BlackListRcyAdapter.MyBlackListViewHolder>{


    private Context context;

    private List<BlackListBean> blackUsers;

    private LayoutInflater inflater;

    private BlackListListener listener;

    public BlackListRcyAdapter(Context context) {
        this.context = context;
        blackUsers = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so rows removed by
     * DeleteBlackUserTask also disappear from the caller's list; then triggers a full redraw.
     */
    public void setBlackUsers(List<BlackListBean> blackUsers) {
        this.blackUsers = blackUsers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyBlackListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyBlackListViewHolder(inflater.inflate(R.layout.item_black_list_rcy_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyBlackListViewHolder holder, int position) {
        BlackListBean user = blackUsers.get(position);
        ImageUtil.loadCircleImage(context, user.getHeaderImg(), holder.avatarView, R.drawable.avatar_male);
        holder.nickNameView.setText(user.getNickName());
        // The black time goes through AccountMaskUtil.mask before it is formatted into the
        // blacked_user_time string resource.
        holder.blackTimeView.setText(String.format(context.getString(R.string.blacked_user_time), AccountMaskUtil.mask(user.getBlackTime())));
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                listener.onDeleteStart();
                // The position captured here is the one at bind time; the task uses it later for
                // the removal notifications.
                DeleteBlackUserTask deleteBlackUserRunnable = new DeleteBlackUserTask(user, position);
                AppExecutors2.getNetworkExecutor().execute(deleteBlackUserRunnable);
            }
        });
    }

    @Override
    public int getItemCount() {
        return blackUsers.size();
    }

    public void setListener(BlackListListener listener) {
        this.listener = listener;
    }

    public class MyBlackListViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;

        private TextView nickNameView;

        private TextView blackTimeView;

        private ImageView deleteView;

        public MyBlackListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_head);
            nickNameView =itemView. findViewById(R.id.txt_nick_name);
            blackTimeView = itemView.findViewById(R.id.txt_black_time);
            deleteView = itemView.findViewById(R.id.btn_delete_black);
        }
    }

    /**
     * Runs off the main thread; the list removal and the adapter notifications are posted to the
     * main-thread executor.
     */
    private class DeleteBlackUserTask implements Runnable {

        private BlackListBean user;

        private int position;

        public DeleteBlackUserTask(BlackListBean user, int position) {
            this.user = user;
            this.position = position;
        }

        @Override
        public void run() {
            String response = ServerRequest.deleteFriend(user.getAccountId());
            int resultCode = ServerResultParser.parseCodeResult(response);
            Logger2.debug("BlackListRcyAdapter", "MyDeleteBlackUserRunnable resultCode = " + resultCode);
            // Only result code 0 counts as success; any other code shows the try-again toast and
            // leaves the row in place.
            if (resultCode == 0) {
                // Sets the user's friend state to 0 in SocialFriendManager before the row removal
                // is posted.
                SocialFriendManager.getInstance().updateFriendState(user.getAccountId(), 0);
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        blackUsers.remove(user);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one so their stored click positions
                        // shift down by one; for example, removing position 2 of 6 leaves 5 rows
                        // and refreshes positions 2 to 4 (count 5 - 2 = 3).
                        notifyItemRangeChanged(position, blackUsers.size() - position);
                    }
                });
            } else {
                ToastUtil.show(context, R.string.try_again, Toast.LENGTH_SHORT);
            }
            // onDeleteFinish is posted whether the delete succeeded or failed, pairing every
            // onDeleteStart.
            if (listener != null)
            AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onDeleteFinish();
                }
            });
            if (listener != null) {
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // This emptiness check is queued after the removal runnable, so an
                        // executor that runs tasks in order sees the list as the removal left it.
                        if (blackUsers.isEmpty())
                        listener.onListEmpty();
                    }
                });
            }
        }

    }
    /**
     * Callbacks for the delete flow; onDeleteFinish and onListEmpty arrive through the main-thread
     * executor.
     */
    public interface BlackListListener {
        public void onDeleteStart();
        public void onDeleteFinish();
        public void onListEmpty();
    }
}

/*
 * Shows a header row and then recommended users who are not yet friends, each with buttons to send
 * a friend request, open their profile or start a PK game. setFriendList filters the incoming list
 * on the disk I/O executor and swaps in the result on the main thread, so the visible list changes
 * only on the main thread. Each bind also checks friend and pending-request state off the main
 * thread and applies the button state back on it. The item view's tag guards this, so a recycled
 * row ignores results meant for an earlier item. IdPairCache keeps the ids that were already sent
 * a request, so a row keeps its disabled add button across rebinds.
 */
package com.tordelia.pupolar.app.share.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.contract.MoreGameActivity;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.share.friend.AddFriendTask;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.DistanceUtils;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteRcyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows after the header; adapter position p maps to index p - 1 in this list.
     */
    private List<FriendRecommendResponse> recommendations;

    private LayoutInflater inflater;

    /**
     * Starts empty, so only the header row shows until setFriendList finishes.
     */
    public InviteRcyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        recommendations = new ArrayList<>();

    }

    /**
     * Returns at once, and the adapter keeps its old list until the posted main-thread task runs.
     * The input list is read on a background thread, so the caller should not change it
     * afterwards.
     */
    public void setFriendList(final List<FriendRecommendResponse> recommendations) {
        AppExecutors2.getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<FriendRecommendResponse> inviteList = new ArrayList<>();
                for (FriendRecommendResponse info : recommendations) {
                    // Only non-friends are kept; for example, three recommendations where one is
                    // already a friend give two invite rows plus the header.
                    boolean isFriend = SocialFriendManager.getInstance().isFriend(info.getAccountId());
                    if (!isFriend) {
                        inviteList.add(info);
                    }
                }

                AppExecutors2.getMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread so RecyclerView never sees the list change
                        // between its own reads.
                        InviteRcyAdapter.this.recommendations = inviteList;
                        notifyDataSetChanged();
                    }
                });
            }
        });



    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            return new TipsViewHolder(inflater.inflate(R.layout.share_invite_tips_item, viewGroup, false));
        } else {
            return new InviteViewHolder(inflater.inflate(R.layout.share_invite_normal_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof InviteViewHolder) {
            final InviteViewHolder inviteHolder = (InviteViewHolder) viewHolder;
            // Offset by one because position 0 is the header row.
            final FriendRecommendResponse recommendation = recommendations.get(position - 1);
            ImageUtil.loadCircleImage(context, recommendation.getHeaderImg(), inviteHolder.avatar, R.drawable.avatar_male);
            inviteHolder.nickName.setText(recommendation.getNickName());

            // Type 0 shows a fixed string resource and type 1 shows a formatted distance; for any
            // other type this bind does not set fromInfo.
            if (0 == recommendation.getType()) {
                inviteHolder.fromInfo.setText(context.getString(R.string.come_from_facebook));
            } else if (1 == recommendation.getType()) {
                inviteHolder.fromInfo.setText(DistanceUtils.formatDistance(recommendation.getDistance()));
            }
            // Records which recommendation this view now shows, so the async check below can
            // compare against it by identity.
            inviteHolder.itemView.setTag(recommendation);
            AppExecutors2.getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean isFriend = SocialFriendManager.getInstance().isFriend(recommendation.getAccountId());
                    boolean hasApply = SocialFriendManager.getInstance().hasFriendApply(recommendation.getAccountId());
                    AppExecutors2.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the view was rebound to another recommendation
                            // while the lookup ran.
                            if (inviteHolder.itemView.getTag() != recommendation) {
                                return;
                            }
                            // Set to visible first because a recycled view may still carry the
                            // hidden state from a pending-request row.
                            inviteHolder.pkButton.setVisibility(View.VISIBLE);
                            // A pending request hides both buttons, and a friend hides only the
                            // add button and keeps PK. Otherwise the cache decides between the
                            // sent look and the unsent look of the add button.
                            if (hasApply) {
                                inviteHolder.addButton.setVisibility(View.GONE);
                                inviteHolder.pkButton.setVisibility(View.GONE);
                            } else if (isFriend) {
                                inviteHolder.addButton.setVisibility(View.GONE);
                            } else {
                                if (IdPairCache.containsEntry(recommendation.getAccountId())) {
                                    // 已经发过好友请求
                                    inviteHolder.addButton.setClickable(false);
                                    inviteHolder.addButton.setBackgroundResource(R.drawable.add_special);
                                    inviteHolder.addButton.setVisibility(View.VISIBLE);
                                } else {
                                    // 还没有发过好友请求
                                    inviteHolder.addButton.setBackgroundResource(R.drawable.add_normal);
                                    inviteHolder.addButton.setClickable(true);
                                    inviteHolder.addButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });


            inviteHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发起好友请求
                    AddFriendTask addFriendTask = new AddFriendTask(recommendation.getAccountId());
                    AppExecutors2.getNetworkIO().execute(addFriendTask);
                    // 将ID加到本地缓存
                    IdPairCache.addEntry(recommendation.getAccountId());
                    inviteHolder.addButton.setClickable(false);
                    inviteHolder.addButton.setBackgroundResource(R.drawable.add_special);
                    EventReporter.reportClickAddFriend();
                }
            });
            inviteHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonProfileActivity.launch(context, String.valueOf(recommendation.getAccountId()));
                    EventReporter.reportSeeUserHomePage();
                }
            });
            inviteHolder.pkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts context to Activity, so this tap needs the adapter to be built with an
                    // Activity context. The account id fills both id arguments.
                    MoreGameActivity.start((Activity) context, recommendation.getAccountId(), 1, recommendation.getAccountId());
                    EventReporter.reportClickPkButton();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so an empty list still shows a single row.
        return recommendations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the tips header (type 1) and every other position is an invite row (type
        // 2), matching the branches in onCreateViewHolder.
        if (0 == position) {
            return 1;
        } else {
            return 2;
        }
    }

    public class InviteViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickName;
        private TextView fromInfo;
        private View addButton;
        private RelativeLayout pkButton;
        private View container;

        public InviteViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.img_head);
            nickName = itemView.findViewById(R.id.txt_nick_name);
            fromInfo = itemView.findViewById(R.id.txt_from_info);
            addButton = itemView.findViewById(R.id.btn_invite_add);
            pkButton = itemView.findViewById(R.id.btn_invite_pk);
            container = itemView.findViewById(R.id.llt_container);
        }
    }

    public class TipsViewHolder extends RecyclerView.ViewHolder {
        private TextView tipsText;

        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
            tipsText = itemView.findViewById(R.id.txt_might_know_tips);
        }

    }
}

/*
 * Lists user search results, each with a nickname, an avatar and an add-friend button; tapping the
 * avatar opens the user's profile and tapping the row opens a chat. For each bound row, friend and
 * pending-request state is read on the disk I/O executor and applied on the main thread. The add
 * button's tag is used to discard results for a row that has since been rebound. Ids that were
 * already sent a request are kept in IdPairCache, so the button's disabled look survives
 * scrolling. setSearchResults swaps in a new list and refreshes every row.
 */
package com.tordelia.pupolar.app.share.adapter;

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
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.share.friend.AddFriendTask;
import com.tordelia.pupolar.app.share.search.SearchResult;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultRcyAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SearchResult> results;
    private LayoutInflater inflater;

    public SearchResultRcyAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the caller's list by reference; call it on the main thread, since it notifies the
     * RecyclerView directly.
     */
    public void setSearchResults(List<SearchResult> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // There is only one row layout, so viewType is not consulted.
            return new SearResultViewHolder(inflater.inflate(R.layout.item_search_rcy_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SearResultViewHolder) {
            final SearchResult result = results.get(position);
            final SearResultViewHolder resultHolder = (SearResultViewHolder) viewHolder;
            resultHolder.nickName.setText(result.getNickName());
            ImageUtil.loadCircleImage(context, result.getHeaderImg(), resultHolder.avatar, R.drawable.avatar_male);
            // The tag here sits on the add button, not the item view, and the async check below
            // compares against it by identity.
            resultHolder.addButton.setTag(result);
            AppExecutors2.getDiskIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean isFriend = SocialFriendManager.getInstance().isFriend(result.getId());
                    boolean hasApply = SocialFriendManager.getInstance().hasFriendApply(result.getId());
                    AppExecutors2.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Skips stale results once the holder shows a different result.
                            if (resultHolder.addButton.getTag() != result) {
                                return;
                            }
                            // A pending request and an existing friendship both hide the add
                            // button; this row has no PK button.
                            if (hasApply) {
                                resultHolder.addButton.setVisibility(View.GONE);
                            } else if (isFriend) {
                                resultHolder.addButton.setVisibility(View.GONE);
                            } else {
                                if (IdPairCache.containsEntry(result.getId())) {
                                    // 已经发过好友请求
                                    resultHolder.addButton.setClickable(false);
                                    resultHolder.addButton.setBackgroundResource(R.drawable.add_special);
                                    resultHolder.addButton.setVisibility(View.VISIBLE);
                                } else {
                                    // 还没有发过好友请求
                                    resultHolder.addButton.setBackgroundResource(R.drawable.add_normal);
                                    resultHolder.addButton.setClickable(true);
                                    resultHolder.addButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });

            resultHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 发起好友请求
                    resultHolder.addButton.setClickable(false);
                    AddFriendTask addFriendTask = new AddFriendTask(result.getId());
                    AppExecutors2.getNetworkIO().execute(addFriendTask);
                    // 将ID加到本地缓存
                    IdPairCache.addEntry(result.getId());
                    resultHolder.addButton.setBackgroundResource(R.drawable.add_special);
                }
            });
            resultHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonProfileActivity.launch(context, String.valueOf(result.getId()));
                }
            });
            resultHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the result id for both id arguments and an empty string as the last
                    // argument.
                    GameBoxChatActivity.startChat(context ,result.getId(), 1, result.getId(), "");
                }
            });
            // Hides the divider only under the last row; with 4 results, position 3 has none. Both
            // branches set visibility because holders are reused.
            if (results.size() - 1 == position) {
                resultHolder.divider.setVisibility(View.GONE);
            } else {
                resultHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public int getItemCount() {
        // Counts only results, with no header or footer row.
        return results.size();
    }
    public class SearResultViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView avatar;
        private TextView nickName;
        private RelativeLayout addButton;
        private View divider;

        public SearResultViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            avatar = itemView.findViewById(R.id.img_head);
            nickName = itemView.findViewById(R.id.txt_nick_name);
            addButton = itemView.findViewById(R.id.btn_invite_add);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {


        protected LoadMoreViewHolder() {
            super(null);
        }

    }
}

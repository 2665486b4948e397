/*
 * Adapts a ranking list for display. Each row shows a player's name, avatar and rank (a medal
 * image for ranks 1 to 3), a game-specific score line, and a button that acts on the game
 * described by one MyGameResponse shared by all rows. Ranks are assigned at bind time as position
 * plus rankOffset. A header entry for the current user at position 0 changes the offset and lets
 * later rows with the same user id be marked self. setItems and setGameResponse replace state and
 * redraw every row.
 */
package com.tordelia.pupolar.app.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ShakeAnimator;
import com.tordelia.pupolar.app.util.Utilities2;

import java.util.List;

public class AllRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ShakeAnimator listHelper = new ShakeAnimator();
    private LayoutInflater inflater;
    private int lastRank = -1;
    /**
     * Added to a row's position to get its rank. Without a header, position 0 is rank 1 and
     * position 4 is rank 5. With a header at position 0 the offset is 0, so position 4 is rank 4,
     * because the list entries start one row lower.
     */
    private int rankOffset = 1;
    private MyGameResponse gameResponse;
    private List<RankItem> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlatformRankViewHolder(parent, viewType);
    }

    public AllRankAdapter(Context c, List<RankItem> list,
                          MyGameResponse response) {
        context = c;
        items = list;
        gameResponse = response;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @NonNull
    public PlatformRankViewHolder createPlatformRankViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent, so the layout params on the item's root are resolved
        // against the RecyclerView.
        View v = inflater.inflate(R.layout.layout_platform_rank_item, parent, false);
        return new PlatformRankViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PlatformRankViewHolder)) {
            return;
        }

        PlatformRankViewHolder h = (PlatformRankViewHolder)holder;
        RankItem item = items.get(position);
        if (item == null) return;
        // A header entry at the top keeps its own rank; the user's entry further down is marked
        if (position == 0 && item.isHeader()) {
            // This is the only place that sets the header state, so it depends on position 0 being
            // bound; setItems puts back the no-header values.
            rankOffset = 0;
            // Holds the header's user id. Later rows with the same id are flagged as self. Both
            // fields are reset by setItems.
            lastRank = item.getUserId();
        } else {
            if (lastRank == item.getUserId()) {
                item.setSelf(true);
                // The rank is written into the RankItem itself, so bindData reads it back from the
                // item and the item keeps it after the row is recycled.
                item.setRank(position + rankOffset);
            } else {
                item.setRank(position + rankOffset);
            }
        }
        h.bindData(item, gameResponse);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<RankItem> list) {
        items = list;
        // Returns to the no-header values, since the new list may not start with a header.
        rankOffset = 1;
        lastRank = -1;
        notifyDataSetChanged();
    }

    public void setGameResponse(MyGameResponse response) {
        gameResponse = response;
        // Every row's score line and button depend on the response, so all rows are redrawn.
        notifyDataSetChanged();
    }
    public class PlatformRankViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView headView;
        private TextView serialView;
        private TextView scoreView;
        private ImageView top3View;
        private Button goButton;
        public PlatformRankViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.txt_name);
            headView = v.findViewById(R.id.img_head);
            serialView = v.findViewById(R.id.txt_serial);
            scoreView = v.findViewById(R.id.txt_score);
            top3View = v.findViewById(R.id.img_top3);
            goButton = v.findViewById(R.id.btn_go_game);
        }

        void bindData(RankItem r, MyGameResponse response){
            if(r == null) return;
            // Null or empty names are written as an empty string, so a recycled row does not keep
            // the previous player's name.
            if(!TextUtils.isEmpty(r.getNickName())){
                nameView.setText(r.getNickName());
            } else {
                nameView.setText("");
            }
            // Set for every rank. For ranks 1 to 3 it is hidden and the medal shown instead; each
            // branch sets both views' visibility because holders are reused.
            serialView.setText(String.valueOf(r.getRank()));
            if (1 == r.getRank()) {
                top3View.setImageResource(R.drawable.ic_ranking_top1);
                top3View.setVisibility(View.VISIBLE);
                serialView.setVisibility(View.GONE);
            } else if (2 == r.getRank()) {
                top3View.setImageResource(R.drawable.ic_ranking_top2);
                top3View.setVisibility(View.VISIBLE);
                serialView.setVisibility(View.GONE);
            } else if (3 == r.getRank()) {
                top3View.setImageResource(R.drawable.ic_ranking_top3);
                top3View.setVisibility(View.VISIBLE);
                serialView.setVisibility(View.GONE);
            } else {
                serialView.setVisibility(View.VISIBLE);
                top3View.setVisibility(View.GONE);
            }
            // gameType 1 shows level or score depending on rankType, and gameType 2 adds the
            // win rate (winCount over totalCount). Other values leave a recycled holder's old text.
            int gameType = response.getGameType();
            // The shared response must be set before any row binds; with null, this call throws.
            if (gameType == 1) {
                int rankType = response.getRankType();
                // Within gameType 1, rank types other than 1 and 2 also leave the old text.
                if (rankType == 1) {
                    scoreView.setText(String.format(context.getString(R.string.rank_info_for_level), response.getName(), String.valueOf(r.getScore())));
                } else if (rankType == 2) {
                    scoreView.setText(String.format(context.getString(R.string.rank_info_for_score), response.getName(), String.valueOf(r.getScore())));
                }
            } else if (gameType == 2){
                String percent = Utilities2.formatPercent(r.getWinCount(), r.getTotalCount());
                scoreView.setText(String.format(context.getString(R.string.rank_info_for_battle), response.getName(), String.valueOf(r.getScore()), percent));
            }
            ImageUtil.loadCircleImage(context, r.getAvatarUrl(), headView, R.drawable.profile_avatar_female);
            goButton.setBackground(context.getDrawable(R.drawable.btn_try_play_image));
            // Each bind replaces the old listener with one that uses the response passed to this
            // bind, so after setGameResponse the redraw gives the button the new response.
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sourceType = response.getSourceType();
                    // Source type 0 opens the game's page, 1 removes the game through
                    // GameDataHelper, and any other value does nothing.
                    if (sourceType == 0) {
                        NavigateUtil.openGamePage(context, response.getGameId());
                    } else if (sourceType == 1) {
                        GameDataHelper.removeGame(response.getGameId());
                    }
                }
            });
        }
    }
}

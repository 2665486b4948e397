/*
 * Adapts a ranking list whose rows are drawn by RankItemCard. It numbers rows at bind time the
 * same way as AllRankAdapter: position plus an offset that becomes 0 when position 0 holds a
 * header entry. Rows with the header's user id are marked self. All drawing is left to the card,
 * and RankCommonFragment shares its list with this adapter.
 */
package com.tordelia.pupolar.app.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.gamelist.card.RankItemCard;
import com.tordelia.pupolar.app.util.ShakeAnimator;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ShakeAnimator listHelper = new ShakeAnimator();
    private LayoutInflater inflater;
    private int lastRank = -1;
    private int rankOffset = 1;
    private List<RankItem> items;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRankItemHolder(parent, viewType);
    }

    public RankAdapter(Context c, List<RankItem> list) {
        context = c;
        items = list;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @NonNull
    public RankItemHolder createRankItemHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RankItemHolder)) {
            return;
        }

        RankItemHolder h = (RankItemHolder)holder;
        RankItem item = items.get(position);
        // A null entry is skipped, so the holder keeps what it showed before.
        if (item == null) return;
        // A header entry at the top keeps its own rank; the user's entry further down is marked
        if (position == 0 && item.isHeader()) {
            rankOffset = 0;
            lastRank = item.getUserId();
        } else {
            if (lastRank == item.getUserId()) {
                item.setSelf(true);
                item.setRank(position + rankOffset);
            } else {
                item.setRank(position + rankOffset);
            }
        }
        h.bind(item);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only the list is replaced; rankOffset and lastRank keep their values until a header at
     * position 0 is bound again.
     */
    public void setItems(List<RankItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    private RankItemHolder createItemHolder(int viewType) {
        // viewType is not used. Every holder gets its own new RankItemCard, whose created view
        // becomes the holder's item view.
        return new RankItemHolder(new RankItemCard(context), inflater);
    }

    static class RankItemHolder extends RecyclerView.ViewHolder {
        private RankItemCard card;

        RankItemHolder(RankItemCard c, LayoutInflater inflater) {
            super(c.createView(inflater, false));
            card = c;
        }

        void bind(RankItem data) {
            if (card != null) {
                card.bind(data);
            }
        }
    }

}

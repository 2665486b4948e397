/*
 * Shows a list of groups in a RecyclerView, where each group is a title row followed by its child
 * rows. Subclasses supply the child counts, the two holder kinds and their binding. Every position
 * query goes through locate, which walks the groups, adding one title plus the child count per
 * group, to turn a flat adapter position into a group index and a child index. Clicks are routed
 * to the header or item listener with those indexes.
 */
package com.tordelia.pupolar.app.welfare.grouprecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of groups: each group is shown as a title row followed by its
 * child rows. Adapter positions are flattened as [title, child 0 .. child n-1] per group.
 */
public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Finer than the view type: FIRST_CHILD marks child 0 of a group so callers can style it
     * apart, while both child kinds share one view type.
     */
    public enum ItemType {
        GROUP_TITLE, FIRST_CHILD, NOT_FIRST_CHILD
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * The list is kept as passed; null is accepted and counts as zero groups.
     */
    private List<G> groups;
    private OnGroupHeaderClickListener onGroupHeaderClickListener;
    private OnGroupItemClickListener onGroupItemClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups;
    }

    /**
     * Called for every group on each position lookup, so it must stay consistent with what is
     * bound.
     */
    protected abstract int getChildCount(G group);

    protected abstract CVH createChildViewHolder(ViewGroup parent);

    protected abstract GVH createGroupViewHolder(ViewGroup parent);

    protected abstract void bindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void bindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    /**
     * No range check is made; List.get throws for a bad index.
     */
    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setOnGroupHeaderClickListener(OnGroupHeaderClickListener listener) {
        this.onGroupHeaderClickListener = listener;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener listener) {
        this.onGroupItemClickListener = listener;
    }

    /**
     * Returns {groupPosition, childPosition}; childPosition is -1 for a group title row.
     */
    private int[] locate(int position) {
        // Example: with groups of 2 and 3 children (sizes 3 and 4), position 0 gives {0,-1},
        // position 2 gives {0,1}, position 3 gives {1,-1} and position 5 gives {1,1}.
        int offset = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            int size = 1 + getChildCount(groups.get(g));
            if (position < offset + size) {
                return new int[]{g, position - offset - 1};
            }
            offset += size;
        }
        // In the example above, position 7 throws "position 7 out of 7".
        throw new IndexOutOfBoundsException("position " + position + " out of " + offset);
    }

    public ItemType getItemType(int position) {
        int child = locate(position)[1];
        if (child < 0) {
            return ItemType.GROUP_TITLE;
        }
        return child == 0 ? ItemType.FIRST_CHILD : ItemType.NOT_FIRST_CHILD;
    }

    @Override
    public int getItemCount() {
        // Each group counts 1 for its title plus its children; groups of 2 and 3 children give 3 +
        // 4 = 7.
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getChildCount(groups.get(g));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position) == ItemType.GROUP_TITLE ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return createGroupViewHolder(parent);
        }
        return createChildViewHolder(parent);
    }

    /**
     * The unchecked casts hold only if the create methods return holders of the types bound for
     * the view type chosen by getItemViewType.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The indexes are captured at each bind and the click listener is replaced every time, so
        // a recycled holder reports its current position.
        final int[] loc = locate(position);
        if (loc[1] < 0) {
            bindGroupViewHolder((GVH) holder, loc[0]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks; with none set, the click is ignored.
                    if (onGroupHeaderClickListener != null) {
                        onGroupHeaderClickListener.onGroupHeaderClick(v, loc[0]);
                    }
                }
            });
        } else {
            bindChildViewHolder((CVH) holder, loc[0], loc[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGroupItemClickListener != null) {
                        onGroupItemClickListener.onGroupItemClick(v, loc[0], loc[1]);
                    }
                }
            });
        }
    }
}

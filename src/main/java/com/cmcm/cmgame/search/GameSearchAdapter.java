/*
 * Feeds a RecyclerView from one flat GameInfo list in which rows with showType 100 are section
 * titles and all other rows are games. updateGames swaps the list and the keyword, and each bind
 * of a game row records a view with AdReporter. A click notifies the GameClickListener, records
 * the click with AdReporter only when a keyword is set, and always passes it to ClickTracker. A
 * null keyword marks the favorites page in the reports. The reported vertical position is the
 * adapter position minus one whenever a title is found at or above the row.
 */
package com.cmcm.cmgame.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.AdReporter;
import com.cmcm.cmgame.utils.ClickTracker;

import java.util.ArrayList;

public class GameSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null keyword switches the reports to "favorite_page" and suppresses click records in
     * AdReporter. An empty string still counts as a search.
     */
    private String keyword = "";
    private ArrayList<GameInfo> games = new ArrayList<>();
    private GameClickListener listener;
    /**
     * Chooses between the two title row layouts.
     */
    private boolean titleStyle;

    public GameSearchAdapter(boolean titleStyle, GameClickListener listener) {
        this.listener = listener;
        this.titleStyle = titleStyle;
    }

    /**
     * Replaces the whole list and refreshes every row, so old positions are not kept.
     */
    public void updateGames(ArrayList<GameInfo> newgames, String keyword) {
        this.keyword = keyword;
        games.clear();
        games.addAll(newgames);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the row's showType: 100 gives a title row and every other value, 0
        // included, gives a game row.
        switch (viewType) {
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_search_item_layout, null);
                return new GameViewHolder(itemView);
            case 100:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(titleStyle ? R.layout.cmgame_sdk_search_title_layout:R.layout.cmgame_sdk_search_title_layout2, null);
                return new TitleViewHolder(titleView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmgame_sdk_search_item_layout, null);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GameInfo info = games.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(info.getName());
        } else if (holder instanceof GameSearchAdapter.GameViewHolder) {
            GameViewHolder holder1 = (GameViewHolder) holder;
            ImageLoader.loadImage3(holder1.icon.getContext(), info.getIconUrlSquare(), holder1.icon);
            holder1.name.setText(info.getName());
            StringBuilder tags = new StringBuilder();
            // Tags are joined with " | " and have no trailing separator, e.g. ["Puzzle", "Casual"]
            // gives "Puzzle | Casual".
            for (int i = 0; i < info.getTypeTagList().size(); i++) {
                tags.append(info.getTypeTagList().get(i));
                if (i < info.getTypeTagList().size() - 1) {
                    tags.append(" | ");
                }

            }
            // Example: for [title "Hot", A, title "New", B], B sits at 3, finds "New", and reports
            // position 2. Only one is subtracted, however many titles come earlier.
            int idx = holder.getAdapterPosition();
            // 前面有标题时，位置减一
            String title = findTitleName(idx);
            if (!TextUtils.isEmpty(title)) {
                idx--;
            }
            // posX is always 0; posY is the adjusted index from above; the section title becomes
            // part of the report item.
            final AdReporter.ReportItem item = new AdReporter.ReportItem(
                    (keyword == null ? "favorite_page" : "search_page"),
                    title,
                    "v2", 0, idx);
            holder1.tags.setText(tags);
            holder1.slogan.setText(info.getSlogan());
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGameClick(info);
                    }

                    // ClickTracker below runs for favorites too; only AdReporter's click record
                    // needs a keyword.
                    if (keyword != null) {
                        AdReporter.getInstance().recordClick(info.getGameId(), keyword, info.getTypeTagList(),
                                item.itemId, item.action, item.scene, item.posX, item.posY);
                    }

                    ClickTracker.track(info, item);
                }
            });
            // A view is recorded on every bind, so a row scrolled back into view is recorded
            // again.
            if (null != keyword) {
                AdReporter.getInstance().recordView(info.getGameId(), keyword, info.getTypeTagList(),
                        item.itemId, item.action, item.scene, item.posX, item.posY);
            } else {
                AdReporter.getInstance().recordView(info.getGameId(), null, info.getTypeTagList(),
                        item.itemId, item.action, item.scene, item.posX, item.posY);
            }
        }
    }

    /**
     * Walks back from the given position, including itself, to the nearest title row. Returns ""
     * when none exists or when the position is negative, e.g. NO_POSITION (-1).
     */
    private String findTitleName(int currentTitlePosition) {
        String title = "";
        for (int i = currentTitlePosition; i >= 0; i--) {
            if (games.get(i).getShowType() == 100) {
                title = games.get(i).getName();
                break;
            }
        }
        return title;
    }

    @Override
    public int getItemViewType(int position) {
        return games.get(position).getShowType();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView icon;
        private TextView name;
        private TextView tags;
        private TextView slogan;
        private TextView playButton;

        GameViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.game_icon_img);
            name = itemView.findViewById(R.id.game_title_tv);
            tags = itemView.findViewById(R.id.game_tag_tv);
            slogan = itemView.findViewById(R.id.game_desc_tv);
            playButton = itemView.findViewById(R.id.play_btn);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.cmgame_sdk_tvTitle);
        }
    }

    public interface GameClickListener {
        void onGameClick(GameInfo info);
    }


}

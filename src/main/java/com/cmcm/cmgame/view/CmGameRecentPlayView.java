/*
 * Shows recently played games as a single grid row of five cells, plus a button that opens the
 * full history screen. The list is read from GameInfoRepository on construction and again 500 ms
 * after each local broadcast with action cmgamesdk_notifychange. The receiver is registered only
 * while the view is attached to a window. refresh trims or pads the list to exactly spanCount
 * entries and hands it to the private adapter, which binds an icon, a name and a click handler per
 * cell.
 */
package com.cmcm.cmgame.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcm.cmgame.GameInfoRepository;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.account.GameDataRequest;
import com.cmcm.cmgame.activity.RecentPlayActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.utils.ClickTracker;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CmGameRecentPlayView extends RelativeLayout {

  private Context context;
  private RecyclerView recyclerView;
  private RecentGameAdapter adapter;
  /**
   * Serves as both the grid column count and the number of cells shown; refresh truncates or pads
   * the list to this value.
   */
  private int spanCount = 5;
  private View moreButton;

  public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CmGameRecentPlayView(Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void init(Context context) {
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_item_last_play, this, true);
    initViews();
    refresh();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with the unregister call in onDetachedFromWindow, so broadcasts only trigger
    // refreshes while the view is attached.
    LocalBroadcastManager.getInstance(context).registerReceiver(notifyReceiver, new IntentFilter("cmgamesdk_" + "notifychange"));
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(notifyReceiver);
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
  }

  private void initViews() {
    recyclerView = findViewById(R.id.cmgame_sdk_recent_play_recyclerView);
    moreButton = findViewById(R.id.cmgame_sdk_recent_play_more_btn);
    // Reports state 13, then starts the history activity; FLAG_ACTIVITY_NEW_TASK is set because
    // the view's context need not be an activity.
    moreButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        GameMainReport report = new GameMainReport();
        report.reportState(13);
        Intent intent = new Intent(context, RecentPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    });
    adapter = new RecentGameAdapter();
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
    // The spacing is 7dp converted to pixels for the current screen density.
    recyclerView.addItemDecoration(
        new GridSpacingDecoration((int) DeviceUtils.dip2px(context, 7), spanCount));
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
  }

  private void refresh() {
    List<GameInfo> games = GameInfoRepository.getRecentGames();
    // An empty or missing list hides the whole view rather than showing blank cells.
    if (games == null || games.size() == 0) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
      ArrayList<GameInfo> newGames = new ArrayList<>();
      if (games != null && games.size() > 0) {
        // Example: eight recent games keep only the first five; two games become those two plus
        // three blank GameInfo placeholders, so the row always holds five cells.
        if (games.size() > spanCount) {
          newGames.addAll(games.subList(0, spanCount));
        } else {
          newGames.addAll(games);
          for (int i = games.size(); i < spanCount; i++) {
            newGames.add(new GameInfo());
          }
        }

        // Each refresh requests related-game data for the first game in the list.
        GameDataRequest.requestRelatedGames("favorite_page", games.get(0).getGameId());
      } else {
        for (int i = 0; i < spanCount; i++) {
          newGames.add(new GameInfo());
        }
      }

      adapter.setGames(newGames);
    }
  }

  private class RecentGameAdapter extends RecyclerView.Adapter {

    private ArrayList<GameInfo> games = new ArrayList<>();

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not change what
     * is shown.
     */
    public void setGames(ArrayList<GameInfo> games) {
      this.games.clear();
      this.games.addAll(games);
      notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return createGameHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      bindGame((GameViewHolder) holder, position);
    }

    @NonNull
    public GameViewHolder createGameHolder(@NonNull ViewGroup parent, int viewType) {
      // Inflated without a parent, so the item root's layout attributes are not applied and
      // RecyclerView supplies default layout params.
      LinearLayout linearLayout = (LinearLayout) (LayoutInflater.from(context)
          .inflate(R.layout.cmgame_sdk_last_play_game, null));
      return new GameViewHolder(linearLayout);
    }

    public void bindGame(@NonNull GameViewHolder holder, final int position) {
      final GameInfo game = games.get(position);
      // The default image alternates with position parity, so neighbouring cells get different
      // placeholders.
      ImageLoader
          .loadImage2(holder.iconView.getContext(), game.getIconUrlSquare(), holder.iconView,
              position % 2 == 0
                  ? R.drawable.cmgame_sdk_game_default : R.drawable.cmgame_sdk_game_default_2);
      // Setting empty text for a missing name clears text left over from a recycled holder.
      if (!TextUtils.isEmpty(game.getName())) {
        holder.nameView.setText(game.getName());
      } else {
        holder.nameView.setText("");
      }

      // A click reports the game name under the play-history tab label, then hands the game to
      // ClickTracker.
      holder.rootView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          new GameMainReport()
              .reportTab(game.getName(), v.getContext().getString(R.string.cmgame_sdk_play_history));
          ClickTracker.handleGameClick(game, null);
        }
      });
    }

    @Override
    public int getItemCount() {
      return games.size();
    }

  }

  private class GameViewHolder extends RecyclerView.ViewHolder {

    ImageView iconView;

    TextView nameView;

    View rootView;

    public GameViewHolder(@NonNull View itemView) {
      super(itemView);

      rootView = itemView;
      iconView = itemView.findViewById(R.id.game_icon_img);
      nameView = itemView.findViewById(R.id.game_name_tv);
    }

  }

  private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The refresh is delayed 500 ms and posted on this view, so it runs on the UI thread.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          refresh();
        }
      }, 500);
    }
  };

}

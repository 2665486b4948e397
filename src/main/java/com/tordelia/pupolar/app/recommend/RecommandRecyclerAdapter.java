/*
 * Binds recommended games into rows for the quit dialog's horizontal list and opens a game when a
 * row is tapped. Each row loads its icon with Glide, shows the name, and registers a single scroll
 * listener that reports one impression per game once its row is attached and visible. The icon,
 * name, play button and root share one click path. That path skips throttled repeats, tells the
 * optional item listener, and, unless clickMode is 1, calls launchGame, which runs the exit
 * callback first and then opens the game page and reports the click on a background thread.
 */
package com.tordelia.pupolar.app.recommend;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.util.ActionThrottle;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.view.RoundCornerView;

import java.util.List;

public class RecommandRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity: binding casts it to check that the activity is still valid before
     * loading icons.
     */
    private Context context;
    /**
     * Kept as passed in; getItemCount and binding read it directly.
     */
    private List<GameBean> games;
    private int clickMode = 0;   // 1: clicks only notify itemClickListener, no launch
    private ItemClickListener itemClickListener;
    /**
     * Run at the start of every launch on the clicking thread; the quit dialog passes its
     * RecommendExitCallback here.
     */
    private GamesRepositoryContract.VoidCallback exitCallback;

    public RecommandRecyclerAdapter(Context context, List<GameBean> games, GamesRepositoryContract.VoidCallback exitCallback) {
        this.context = context;
        this.games = games;
        this.exitCallback = exitCallback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GameHistoryViewHolder.
        bindViewHolder((GameHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public GameHistoryViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the item root's layout_
        // attributes against a parent.
        return new GameHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.recommend_item_game, null, false));
    }

    public void bindViewHolder(@NonNull GameHistoryViewHolder viewHolder, int position) {
        final GameBean game = games.get(position);

        // Glide is bound to the application context. The load is skipped when ActivityUtil reports
        // the activity as no longer valid, which leaves a recycled icon showing whatever it held
        // before.
        if (ActivityUtil.isActivityValid((Activity) RecommandRecyclerAdapter.this.context)) {
            Glide.with(RecommandRecyclerAdapter.this.context.getApplicationContext()).load(game.mIconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into( viewHolder.gameIcon);
        }

        viewHolder.gameName.setText(game.mGameName);
        viewHolder.gameName.setVisibility(View.VISIBLE);

        final GameHistoryViewHolder viewHolder2 = viewHolder;
        // The impression is reported at most once per GameBean. hadImpl lives on the bean, so
        // rebinding or recycling the row does not report it again, and only a row that is attached
        // and visible on screen counts.
        // One listener per row, added at its first bind; it reads the game bound last, so
        // rebinding a recycled row adds no further listener.
        viewHolder.game = game;
        if (viewHolder.scrollListener == null) {
            viewHolder.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    final GameBean game = viewHolder2.game;
                    if (viewHolder2.rootView.isAttachedToWindow()
                            && !game.hadImpl
                            && ScreenUtil.isViewVisible(viewHolder2.rootView)) {
                        game.hadImpl = true;
                        // The report runs off the UI thread, and any exception it throws is
                        // swallowed inside that thread.
                        new Thread(){
                            @Override
                            public void run(){
                                try{
                                    // page view
                                    EventReporter.reportGameExitPageShow(game.mGameName, game.mSourceId);
                                } catch (Exception ignored) {}
                            }
                        }.start();
                    }
                }
            };
            // The listener is added to the row's ViewTreeObserver, so it fires for scroll changes
            // anywhere in the view tree, not only for this list.
            viewHolder.rootView.getViewTreeObserver().addOnScrollChangedListener(viewHolder.scrollListener);
        }

        // navigate to game
        viewHolder.gameIcon.setOnClickListener(new View.OnClickListener() {
            // This listener is replaced on every bind, so the captured game is always the one
            // currently shown in this row.
            @Override
            public void onClick(View view) {
                // The throttle key is the view id, which every row shares, so taps on the same
                // kind of view in different rows count against one key.
                if (ActionThrottle.isDuplicate(view.getId())) return;

                if (itemClickListener != null) {
                    itemClickListener.onGameClick(game);
                }

                // In clickMode 1 the handler stops after notifying the listener; the default of 0
                // goes on to launch.
                if (RecommandRecyclerAdapter.this.clickMode == 1) return;
                launchGame(RecommandRecyclerAdapter.this.context, game);
            }
        });

        viewHolder.gameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActionThrottle.isDuplicate(view.getId())) return;

                if (itemClickListener != null) {
                    itemClickListener.onGameClick(game);
                }

                if (RecommandRecyclerAdapter.this.clickMode == 1) return;
                launchGame(RecommandRecyclerAdapter.this.context, game);
            }
        });

        // navigate to game
        viewHolder.gotoPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActionThrottle.isDuplicate(view.getId())) return;

                if (itemClickListener != null) {
                    itemClickListener.onGameClick(game);
                }
                if (RecommandRecyclerAdapter.this.clickMode == 1) return;
                launchGame(RecommandRecyclerAdapter.this.context,  game);
            }
        });

        // navigate to game
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActionThrottle.isDuplicate(view.getId())) return;

                if (itemClickListener != null) {
                    itemClickListener.onGameClick(game);
                }
                if (RecommandRecyclerAdapter.this.clickMode == 1) return;
                launchGame(RecommandRecyclerAdapter.this.context,  game);
            }
        });

        // Calling setOnClickListener made the root clickable. In the default mode this turns
        // clicking off again, so the root's own handler does not run and only the icon, name and
        // play button launch the game.
        if (this.clickMode != 1) {
            viewHolder.rootView.setClickable(false);
        }
    }

    /**
     * The exit callback runs first, on the caller's thread, and dismisses the quit dialog before
     * the game page is opened. Navigation and the click report then run on a new thread. Any
     * exception from either is swallowed, so a failed navigation also skips the click report.
     */
    private void launchGame(final Context context, final GameBean game) {
        if (exitCallback != null) exitCallback.onComplete();

        new Thread(){
            @Override
            public void run(){
                try{
                    // navigate
                    NavigateUtil.openGamePage(context, game.mSourceId);

                    // click
                    EventReporter.reportGameExitPageClick(game.mGameName, game.mSourceId);
                } catch (Exception ignored) {}
            }
        }.start();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Holds the row views, the per-row scroll listener and the game bound last, which that
     * listener reads.
     */
    public class GameHistoryViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private RoundCornerView gameIcon;
        private TextView gameName;
        private TextView gotoPlayButton;
        private ViewTreeObserver.OnScrollChangedListener scrollListener;
        private GameBean game;

        public GameHistoryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root_view);
            this.gameIcon = itemView.findViewById(R.id.game_icon);
            this.gameName = itemView.findViewById(R.id.txt_game_name);
            this.gotoPlayButton = itemView.findViewById(R.id.txt_goto_play);
        }
    }

    // click listener

    public interface ItemClickListener {
        /**
         * Called on each accepted tap before any launch; in clickMode 1 it is the only action
         * taken.
         */
        void onGameClick(GameBean game);
    }
}

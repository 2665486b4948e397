/*
 * Shows the user's games as rows in a RecyclerView and runs a multi-select mode for deleting them.
 * `games` holds the rows, while `selectedGames` and `checkedStates` record which rows are checked,
 * and `selectionMode` decides whether each bound row shows its checkbox. A long press, once
 * enabled, enters selection mode and clicks that row's checkbox, and the listener is told true.
 * `clearSelection` resets all three and tells the listener false. With the callback constructor,
 * rows also report an impression once when scrolled onto the screen, and report each row click,
 * both on background threads.
 */
package com.tordelia.pupolar.app.game.mygames;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalrira.android.widget.QkCheckBox;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.model.repository.GamesRepositoryContract;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;
import com.tordelia.pupolar.app.util.NavigateUtil;
import com.tordelia.pupolar.app.util.ScreenUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.view.RoundCornerView;

import java.util.ArrayList;
import java.util.List;

public class MyGameGridAdapter extends RecyclerView.Adapter<MyGameGridAdapter.GameViewHolder>
{
    /**
     * Rows in adapter order, so every position from RecyclerView indexes this list. It is only
     * filled through setGames.
     */
    private ArrayList<MyGameResponse> games;

    /**
     * Games the user has checked, in the order they were checked. getSelectedGames returns this
     * same list rather than a copy, so clearSelection later empties what the caller holds.
     */
    private ArrayList<MyGameResponse> selectedGames;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Turned on by the first handled long press and off only by clearSelection. Every bind reads
     * it to show or hide the checkbox.
     */
    private boolean selectionMode = false;

    /**
     * Told true on each handled long press and false when an active selection mode is cleared. It
     * stays null with the one-argument constructor, so nothing is told.
     */
    private GamesRepositoryContract.BooleanCallback selectionListener;

    /**
     * Until setLongPressEnabled(true) is called, a long press returns false and does not start
     * selection.
     */
    private boolean longPressEnabled = false;

    /**
     * True only with the callback constructor. It gates both the impression listener and the click
     * reports.
     */
    private boolean trackingEnabled = false;

    /**
     * Checked state keyed by adapter position, so a recycled holder can restore it on bind. A
     * position never stored reads as false.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public MyGameGridAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        games = new ArrayList<>();
        selectedGames = new ArrayList<>();
    }

    /**
     * Same set-up as the other constructor, plus a selection listener, and tracking turned on.
     */
    public MyGameGridAdapter(Context context, GamesRepositoryContract.BooleanCallback callback)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        games = new ArrayList<>();
        selectedGames = new ArrayList<>();
        selectionListener = callback;
        trackingEnabled = true;
    }

    /**
     * The parameter shadows the field of the same name but only replaces `games`. A null argument
     * keeps the current rows. No notify is sent, so the caller must refresh the view, as the
     * activity does by setting the adapter afterwards.
     */
    public void setGames(List<MyGameResponse> selectedGames)
    {
        if (selectedGames != null)
        {
            games.clear();
            games.addAll(selectedGames);
        }
    }

    @Override
    public @NonNull
    GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = inflater.inflate(R.layout.activiy_my_game_item, parent, false);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position)
    {
        holder.bind(games.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return games.size();
    }

    public ArrayList<MyGameResponse> getSelectedGames()
    {
        return selectedGames;
    }

    /**
     * Resets selection state only when selection mode is on, but always rebinds every row so that
     * checkboxes are hidden again.
     */
    public void clearSelection()
    {
        if (selectionMode)
        {
            selectionMode = false;
            checkedStates.clear();
            selectedGames.clear();
            if (selectionListener != null)
            {
                selectionListener.onResult(false);
            }
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    public void setLongPressEnabled(boolean value)
    {
        longPressEnabled = value;
    }

    class GameViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout itemLayout;
        private RoundCornerView iconView;
        private TextView nameText;
        private TextView scoreText;
        private TextView rankText;
        private Button playButton;
        private QkCheckBox checkBox;
        /**
         * The game this holder shows now, updated on every bind. The scroll listener reads it, so
         * a recycled holder reports its current game and not the one it was created for.
         */
        private MyGameResponse boundGame;
        /**
         * Built at most once per holder, and only when tracking is on.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener;

        GameViewHolder(View itemView)
        {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.app_layout);
            iconView = itemView.findViewById(R.id.app_grid_icon);
            nameText = itemView.findViewById(R.id.app_name);
            scoreText = itemView.findViewById(R.id.app_score);
            rankText = itemView.findViewById(R.id.app_Ranking);
            playButton = itemView.findViewById(R.id.btn_go_game);
            checkBox = itemView.findViewById(R.id.selet_check_box);
        }

        private void bind(final MyGameResponse game, final int position)
        {
            nameText.setText(game.getName());

            Glide.with(context)
                    .load(game.getIcon())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.porfile_default)
                    .into(iconView);

            final GameTalentResponse talent = game.getMySelf();
            if(talent != null)
            {
                int scorenum = talent.getScore();
                // Rank type 1 uses the level score string. Type 2 and any other value use the
                // plain score string.
                if (game.getRankType() == 1) {
                    scoreText.setText(String.format(context.getString(R.string.game_score_for_level),scorenum));
                } else if (game.getRankType() == 2) {
                    scoreText.setText(String.format(context.getString(R.string.game_score),scorenum));
                } else {
                    scoreText.setText(String.format(context.getString(R.string.game_score),scorenum));
                }

                //Rank
                if (game.getSourceType() == 0) {
                    rankText.setVisibility(View.VISIBLE);
                    String rankNum;
                    // Ranks 1 to 99 are shown as they are, and anything else shows "99+". For
                    // example, rank 42 gives "42", while 150, 0 or -1 give "99+".
                    if (talent.getRank() >= 1 && talent.getRank() <= 99)
                    {
                        rankNum = String.valueOf(talent.getRank());
                    }
                    else
                    {
                        rankNum = "99+";
                    }
                    rankText.setText(String.format(context.getString(R.string.game_rank), rankNum + ""));
                } else {
                    rankText.setVisibility(View.GONE);
                }
                //Button
                if(game.getGameType() == 2) {
                    playButton.setBackground(context.getDrawable(R.drawable.btn_try_play_image));
                } else {
                    playButton.setBackground(context.getDrawable(R.drawable.btn_challenge_image));
                }
            }
            else
            {
                // Back to the layout's state, so a reused row shows nothing of its previous game.
                scoreText.setText("");
                rankText.setText("");
                rankText.setVisibility(View.VISIBLE);
                playButton.setBackground(context.getDrawable(R.drawable.btn_try_play_image));
            }

            if (selectionMode)
            {
                checkBox.setVisibility(View.VISIBLE);
            }
            else
            {
                checkBox.setVisibility(View.GONE);
            }

            if (trackingEnabled)
            {
                // Set before the null check so that a listener already registered sees the newly
                // bound game.
                boundGame = game;
                // The check runs on every scroll, and reporting depends on the row being attached
                // and on screen at that moment. One listener per holder reads the game bound last.
                if (scrollListener == null)
                {
                scrollListener = new ViewTreeObserver.OnScrollChangedListener()
                {
                    @Override
                    public void onScrollChanged()
                    {
                        final MyGameResponse game = boundGame;
                        final GameTalentResponse talent = game.getMySelf();
                        if(itemLayout.isAttachedToWindow())
                        {
                            // to avoid record twice
                            if (talent != null && !talent.hadImpl)
                            {
                                // The flag sits on the talent object, not on the view, so
                                // recycling the row does not reset it. It is set only once the
                                // row is on screen, so a row that is off screen on the first
                                // scroll is reported later.
                                if (ScreenUtil.isVisibleOnScreen(itemLayout))
                                {
                                    talent.hadImpl = true;
                                    // The report runs on its own thread, and any exception it
                                    // throws is swallowed, so a failed report never reaches the
                                    // UI.
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                EventReporter.reportMyGameShow(game.getName(), game.getGameId());
                                            }
                                            catch (Exception e)
                                            {
                                            }
                                        }
                                    }.start();
                                }
                            }
                        }
                    }
                };
                // Runs only inside the null check, so each holder adds exactly one listener
                // however often it is rebound.
                itemLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                }
            }

            // Source type 0 opens the game page, 1 removes the game through GameDataHelper, and
            // other values do nothing. Unlike a row click, no click report is sent.
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int sourceType = game.getSourceType();
                    if (sourceType == 0)
                    {
                        NavigateUtil.openGamePage(context, game.getGameId());
                    }
                    else if (sourceType == 1)
                    {
                        GameDataHelper.removeGame(game.getGameId());
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int sourceType = game.getSourceType();
                    if (sourceType == 0)
                    {
                        NavigateUtil.openGamePage(context, game.getGameId());
                    }
                    else if (sourceType == 1)
                    {
                        GameDataHelper.removeGame(game.getGameId());
                    }



                    // A click is reported only when tracking is on, on a separate thread, after
                    // the open or remove action above.
                    if (trackingEnabled)
                    {
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    EventReporter.reportMyGameClick(game.getName(), game.getGameId());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }.start();
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returning false leaves the long press unconsumed, so no selection starts.
                    if (!longPressEnabled)
                    {
                        return false;
                    }

                    if (!selectionMode)
                    {
                        selectionMode = true;
                    }

                    // performClick toggles the checkbox, which fires the checked-change listener
                    // set below and updates selectedGames and checkedStates. A long press on an
                    // already checked row therefore unchecks it.
                    checkBox.performClick();
                    // Rebinds every row so that all of them show their checkbox now that selection
                    // mode is on.
                    notifyDataSetChanged();
                    if (selectionListener != null)
                    {
                        selectionListener.onResult(true);
                    }
                    return true;
                }
            });


            // The old listener is detached before the state is restored. Otherwise setChecked on a
            // recycled holder would add or remove the previously bound game in selectedGames.
            checkBox.setOnCheckedChangeListener(null);
            // Reads false for any position that was never stored.
            checkBox.setChecked(checkedStates.get(position));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    if (isChecked)
                    {
                        // The contains check keeps a game from being added twice.
                        if (!selectedGames.contains(game))
                        {
                            selectedGames.add(game);
                        }
                        checkBox.setChecked(true);
                    }
                    else
                    {
                        if (selectedGames.contains(game))
                        {
                            selectedGames.remove(game);
                        }
                        checkBox.setChecked(false);
                    }

                    // Stored under the position captured when this row was bound.
                    checkedStates.put(position, isChecked);
                }
            });
        }
    }
}

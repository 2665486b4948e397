/*
 * Shows the user's games as a horizontal carousel of overlapping cards with three visible slots,
 * where the card near the middle slot is full size and its neighbours shrink, darken and pivot
 * outward as they move away. calculateLayoutParams derives all geometry from the screen width, and
 * setupRecyclerView wires the adapter, item decoration and CardScrollListener. onScrolled stores
 * each card's computed transform in mCardStates by adapter position so bindCard can reapply it to
 * recycled views. When scrolling stops, the card inside leftBound..rightBound is animated into the
 * middle slot, and selection changes reach the MyGameCallback through mHandler after an 800 ms
 * debounce.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.os.uac.ui.view.RoundImageView;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.card.MyGameCallback;
import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;
import com.tordelia.pupolar.app.view.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class MineGameListFragment extends Fragment {

    private MineGameRecyclerView mRecyclerView;
    private float mCardWidth;
    private float mCardHeight;
    private float mGutter;
    private ValueAnimator mAnimator;
    private CardScrollListener mCardScrollListener;
    /**
     * X of the middle slot, equal to one card step (card width minus gutter); it is also the left
     * padding, so card 0 rests there when unscrolled.
     */
    private int centerX;
    private float leftBound;
    private float rightBound;
    private float margin;
    private int mSelectedPosition = 0;
    private float mContentWidth;
    /**
     * Pivot shift used near the edges of the snap window; its sign depends on the screen, e.g.
     * -100.5 px for the numbers worked in calculateLayoutParams.
     */
    private float stackOffset;
    /**
     * Last transform per adapter position, written in onScrolled and read by bindCard when a view
     * is rebound to a different position.
     */
    private SparseArray<CardState> mCardStates = new SparseArray<>();
    private Context              mContext;
    private MineGameListFragment.MyAdapter mAdapter;
    private float pivotY;
    private MyGameCallback mSelectListener;

    /**
     * A start position of -1 selects position 0; passing immediately=true schedules the callback
     * even when the position is unchanged.
     */
    public void setSelectListener(MyGameCallback selectListener, int startPosition) {
        this.mSelectListener = selectListener;
        if(startPosition != -1) {
            mSelectedPosition = startPosition;
        }
        selectPosition(startPosition, true);
    }

    private List<MyGameResponse> mGames = new ArrayList<>();
    private int visibility = -1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_game_list_layout, container,false);
        mRecyclerView = view.findViewById(R.id.recycler_list_view);

        if(visibility== View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        // mRecyclerView must be found before calculateLayoutParams, which resizes it, and the card
        // sizes must be set before the adapter creates holders.
        calculateLayoutParams(getContext());
        setupRecyclerView(getContext());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps the callback from firing after destruction, and the null
        // handler makes selectPosition skip posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MineGameListFragment", "AppListFragment, onConfigurationChanged, orientation:" + newConfig.orientation);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Removing before adding keeps the same listener from being registered twice.
            mRecyclerView.removeOnScrollListener(mCardScrollListener);
            mRecyclerView.addOnScrollListener(mCardScrollListener);
        }
    }
    /**
     * Worked example at density 1 and 1080 px width: gutter 46.5, content 1056, card 383, height
     * 120, margin 10, stackOffset -100.5, centerX 336, leftBound 168.25, rightBound 504.75.
     */
    private void calculateLayoutParams(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mGutter =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.5f, displayMetrics);
        mContentWidth =
                displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24f, displayMetrics);
        // Three cards overlapping by two gutters exactly fill the content width: 3 × 383 − 2 ×
        // 46.5 = 1056.
        mCardWidth = (mContentWidth + mGutter * 2) / 3;
        Log.d("MineGameListFragment", "calculateLayoutParams: "+mCardWidth);
        mCardHeight =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120f, displayMetrics);
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics);
        // (46.5 + 10) × 10 / 2 − 383 = -100.5 in the worked example.
        stackOffset = (mGutter + margin) * 10 / 2 - mCardWidth;
        pivotY = mCardHeight / 2 + DimensionUtils.dpToPx(getContext(), 1f) / 2f;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.height = (int) (mCardHeight + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12f, displayMetrics));
        layoutParams.width = (int) mContentWidth;
        mRecyclerView.setLayoutParams(layoutParams);

        centerX = (int) (mCardWidth - mGutter);
        // The snap window around centerX; a card whose left edge lies in 168.25..504.75 in the
        // example counts as the centered card.
        leftBound = (mContentWidth - margin) / 2  - mCardWidth * (1f - 0.1f ) + stackOffset / 10;
        rightBound = (mContentWidth + margin) / 2 - (mCardWidth + stackOffset) / 10;
        // Right padding is content minus two steps, 1056 − 672 = 384 in the example.
        mRecyclerView.setPadding(centerX, 0, (int) (mContentWidth - centerX * 2), 0);

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_SHOW_ICON_VIEW){
                if(mAdapter!=null){
                    // The payload is ignored because MyAdapter only overrides the two-argument
                    // onBindViewHolder, so the second-to-last item is fully rebound.
                    mAdapter.notifyItemChanged(mGames.size()-2, 1);
                }
            }else if(msg.what == MSG_SELECT_POSITION){
                // The index check stops a selection made before updateGames, or past a shorter
                // list, from reading out of range.
                if(null != mSelectListener && mGames.size() > mSelectedPosition) {
                    MyGameResponse game = mGames.get(mSelectedPosition);
                    mSelectListener.onGameSelected(game);
                }
            }
        }
    };

    private void setupRecyclerView(Context context) {
        this.mContext = context;
        mAdapter = new MineGameListFragment.MyAdapter(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        // The decoration's negative right offset is what makes neighbouring cards overlap.
        mRecyclerView.addItemDecoration(new MineGameListFragment.SpaceItemDecoration());
        mRecyclerView.setAdapter(mAdapter);
        mCardScrollListener = new CardScrollListener();
        mRecyclerView.addOnScrollListener(mCardScrollListener);

    }

    /**
     * A card's transform captured during scrolling, so a recycled view can be restored without
     * waiting for the next scroll event.
     */
    private class CardState {
        float elevation;
        float scale;
        float pivotX;
        float alpha;
    }

    public class MyAdapter extends RecyclerView.Adapter {

        public MyAdapter(Context context) {
        }

        public MineGameListFragment.MyAdapter.ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(getContext(), R.layout.home_mine_card_item_layout, null);
            // Each item is exactly one card in size; overlap comes only from SpaceItemDecoration.
            v.setLayoutParams(new RecyclerView.LayoutParams((int) mCardWidth, (int) mCardHeight));
            MineGameListFragment.MyAdapter.ViewHolder holder = new MineGameListFragment.MyAdapter.ViewHolder(v);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            params.width = (int) mCardWidth;
            params.height = (int) mCardHeight;
            holder.contentLayout.setLayoutParams(params);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCard((MineGameListFragment.MyAdapter.ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        public void bindCard(MineGameListFragment.MyAdapter.ViewHolder holder, int position) {
            CardState state = null;
            // The item view's tag holds the position it was last bound to; only a view moving to a
            // different position gets the cached state, while a first bind or a rebind of the same
            // position keeps the view's current transform.
            if(holder.itemView.getTag(R.layout.home_mine_card_item_layout) != null
                    && position != (int)holder.itemView.getTag(R.layout.home_mine_card_item_layout)){
                state = mCardStates.get(position);
            }
            holder.itemView.setTag(R.layout.home_mine_card_item_layout, position);
            bindGame(holder, position, state);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private RoundImageView coverImage;
            private View contentLayout;
            private ImageView iconImage;
            private TextView titleText;
            private TextView nameText;
            private View recyclerLayout;
            private View maskView;
            private View iconLayout;

            public ViewHolder(View v) {
                super(v);
                coverImage = v.findViewById(R.id.app_wallpaper);
                contentLayout = v.findViewById(R.id.content_layout);
                maskView = v.findViewById(R.id.mask_view);
                maskView.setVisibility(View.VISIBLE);
                nameText = v.findViewById(R.id.app_name);
                iconImage = v.findViewById(R.id.gamebox_recycler_icon_img);
                titleText = v.findViewById(R.id.gamebox_icon_title);
                iconLayout = v.findViewById(R.id.gamebox_recycler_icon_layout);
                recyclerLayout = v.findViewById(R.id.gamebox_recycler_layout);
            }
        }

        public void bindGame(final MineGameListFragment.MyAdapter.ViewHolder holder, final int position, CardState cardState) {
            MyGameResponse game = mGames.get(position);

            if (game == null) {
                return;
            }
            holder.nameText.setText(game.getName());
            loadImage(holder.coverImage, game.getIcon());
            holder.titleText.setText(game.getName());
            holder.recyclerLayout.setTag(game);

            applyCardState(holder, cardState, position);
        }

        @Override
        public int getItemCount() {
            return mGames.size();
        }

        private void applyCardState(MineGameListFragment.MyAdapter.ViewHolder holder, CardState state, int position) {
            // A null state leaves whatever scale, elevation and pivot the view already has.
            if (state != null) {
                holder.maskView.setAlpha(state.alpha);
                holder.itemView.setScaleX(state.scale);
                holder.itemView.setScaleY(state.scale);
                holder.itemView.setElevation(state.elevation);
                holder.itemView.setPivotX(state.pivotX);
            }
        }
    }

    /**
     * Scrolls by change pixels over 500 ms; each update scrolls only the difference from the
     * previous animated value, so the total equals change, e.g. values 0, 40, 100 scroll 40 then
     * 60.
     */
    private void animateScrollBy(final View mRecyclerView, final int change) {
        // A running animation is cancelled first so two animations never add their scrolls
        // together.
        if (null != mAnimator && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        mAnimator = ValueAnimator.ofInt(0, change);
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0, 1f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mRecyclerView.scrollBy(value - lastValue,
                        0);
                lastValue = value;
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }
        });

        mAnimator.start();
    }

    private static final int MSG_SHOW_ICON_VIEW = 0x1;
    private static final int MSG_SELECT_POSITION = 0x3;

    /**
     * mSelectedPosition updates at once, but the listener hears of it only after 800 ms without
     * another selection, since each call removes the pending message before posting a new one.
     */
    public void selectPosition(int position, boolean immediately){
        if(mSelectedPosition != position || immediately) {
            mSelectedPosition = position== -1 ? 0 : position;
            if(null != mHandler) {
                mHandler.removeMessages(MSG_SELECT_POSITION);
                mHandler.sendEmptyMessageDelayed(MSG_SELECT_POSITION, 800);
            }
        }
    }

    private class CardScrollListener extends RecyclerView.OnScrollListener {
        boolean scrolledLeft;
        /**
         * Lets the first card found in the snap window be laid out without reporting a selection.
         */
        boolean firstScroll = true;

        // Once scrolling stops, snaps the card lying between the bounds to the center slot.
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                // Only the first child found inside the window is snapped, then the method
                // returns.
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = recyclerView.getChildAt(i);
                    float childX = view.getX();
                    if (childX >= leftBound && childX <= rightBound) {
                        // E.g. a card at x 400 with centerX 336 scrolls the list by 64 px so it
                        // lands in the middle slot.
                        animateScrollBy(mRecyclerView, (int) (childX - centerX));
                        return;
                    }
                }

            }
        }

        // Scales, lifts and pivots each card by its distance from the center slot.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledLeft = dy < 0;

            int childCount = recyclerView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View v = recyclerView.getChildAt(i);

                // The tag set in bindCard gives the adapter position, so every child reached here
                // must already have been bound.
                int recyclerPosition = (int) v.getTag(R.layout.home_mine_card_item_layout);

                CardState state = mCardStates.get(recyclerPosition);

                if (null == state) {
                    state = new CardState();
                    mCardStates.put(recyclerPosition, state);
                }

                float childX = v.getX();
                View maskView = v.findViewById(R.id.mask_view);
                View iconLayout = v.findViewById(R.id.gamebox_recycler_icon_layout);
                v.setPivotY(pivotY);

                // Scale falls by 0.2 per centerX of distance: 1 at the middle slot, 0.8 one step
                // away (x 0 or 672 in the example), clamped to 0.6 beyond two steps.
                float scale = (1f - Math.abs(childX - centerX) / centerX / 2 * 0.4f);

                // Elevation uses the scale before clamping, so far cards sink lower than 24.
                float elevation = 40 * scale;
                if (scale < 0.6f) {
                    scale = 0.6f;
                }

                float pivotX;

                // The branches give a pivot that moves continuously across the strip; with the
                // example numbers it goes width/2 at -centerX, 0 at 0, 100.5 at leftBound, width/2
                // at centerX, 282.5 at rightBound, width at 2 × centerX and back to width/2 at 3 ×
                // centerX.
                if (childX < -centerX) {
                    pivotX = v.getWidth() / 2f;
                } else if (childX < 0) {
                    pivotX = -childX / centerX * (v.getWidth()) /
                            2;
                } else if (childX < leftBound) {
                    pivotX = -childX / leftBound * stackOffset;
                } else if (childX >= leftBound && childX <= rightBound) {
                    if (childX <= centerX) {
                        pivotX = ((v.getWidth() / 2f + stackOffset) * ((childX - leftBound) / (centerX - leftBound)) - stackOffset);
                    } else {
                        pivotX = ((v.getWidth() / 2f + stackOffset) * ((childX - centerX) / (rightBound -
                                (centerX)))) + v.getWidth() / 2f;
                    }

                    // Every later card found in the window becomes the debounced selection while
                    // scrolling.
                    if(firstScroll) {
                        firstScroll = false;
                    } else {
                        selectPosition(recyclerPosition, false);
                    }

                    // The icon fades with distance from the middle slot, e.g. 84 px away with
                    // leftBound 168.25 gives about 0.5, clamped at 0.
                    float iconAlpha = (1- Math.abs(childX - centerX) * 1 /
                            (leftBound));


                    if (iconAlpha < 0) {
                        iconAlpha = 0;
                    }
                    // Only the currently selected card's icon layout is shown and faded here.
                    if (recyclerPosition == mSelectedPosition) {
                        iconLayout.setAlpha(iconAlpha);
                        iconLayout.setVisibility(View.VISIBLE);
                    }
                } else if (childX > rightBound && childX <= centerX * 2) {
                    float fullPivotX = v.getWidth();
                    pivotX = (fullPivotX + ((stackOffset) * ((centerX * 2 - childX) / (centerX * 2 -
                            rightBound))));
                } else if (childX > centerX * 3) {
                    pivotX = v.getWidth() / 2f;
                } else if (childX > centerX * 2) {
                    pivotX = v.getWidth() / 2f * (2 - (childX - centerX * 2) / centerX);
                } else
                {
                    pivotX = v.getWidth() / 2f;
                }

                state.elevation = elevation;
                state.pivotX = pivotX;
                state.scale = scale;
                // The mask darkens as the card shrinks: 0 at scale 1, 0.7 at 0.8, 1.4 at 0.6.
                state.alpha = 3.5f - (3.5f * state.scale);

                v.setPivotX(pivotX);
                v.setScaleX(scale);
                v.setScaleY(scale);
                v.setElevation(elevation);
                maskView.setAlpha(state.alpha);
            }
        }
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A right offset of minus the gutter pulls each following card 46.5 px over the
            // previous one in the example.
            outRect.set(0, 0, (int) -(mGutter), 0);
        }
    }


    /**
     * The list is copied into mGames; if the adapter does not exist yet, the games appear once
     * onCreateView creates it.
     */
    public void updateGames(Context game, List<MyGameResponse> games) {
        mGames.clear();
        mGames.addAll(games);
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The placeholder shows until the image loads, and Glide caches both source and transformed
     * data on disk.
     */
    private void loadImage(ImageView view, String url) {
        try {
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.games_default)
                    .into(view);
        } catch (Exception e) {
        }
    }

}

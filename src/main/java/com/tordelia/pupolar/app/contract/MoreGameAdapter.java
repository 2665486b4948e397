/*
 * Fills a RecyclerView with game cards. Each view holder wraps its own new MoreGameCard, which
 * builds the item view and later binds a GameBean together with the click listener. setCards swaps
 * the whole list and redraws it. The activity's lifecycle events reach the cards through the list
 * of every card created.
 */
package com.tordelia.pupolar.app.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.card.CardBinder;
import com.tordelia.pupolar.app.game.gamelist.card.CardLifecycle;
import com.tordelia.pupolar.app.game.gamelist.card.MoreGameCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for filling the game grid with {@link MoreGameCard} cards.
 */
public class MoreGameAdapter extends RecyclerView.Adapter<MoreGameAdapter.GameViewHolder>  {

    /**
     * Listener that the cards delegate clicks to
     */
    public interface OnGameClickListener {
        /**
         * Called when a game is clicked.
         *
         * @param bean clicked game
         */
        void onGameClick(GameBean bean);
    }

    /**
     * Passed into every bind, so each card reports taps straight to the activity.
     */
    private OnGameClickListener listener;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until the first setCards, and getItemCount reports 0 until then.
     */
    private List<BaseCardBean> cards;

    /**
     * List with references to all of its {@link CardLifecycle} cards,
     * so that their lifecycle methods can be called.
     */
    private List<CardLifecycle> cardHolders = new ArrayList<>();

    /**
     * Creates a new instance that obtains its inflater from the given context.
     *
     * @param context Context used for the cards and the inflater
     * @param listener game click listener
     */
    public  MoreGameAdapter(Context context,  OnGameClickListener listener) {
        this.context = context;
        this.listener = listener;
        // One inflater, taken from the context's system service, is shared by all holders.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCards(List<BaseCardBean> newCards) {
        cards = newCards;
        // Rebinds every item, because no difference between the old and new list is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every holder is a MoreGameCard, whatever mCardType getItemViewType
        // returns.
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        bindCardHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return cards != null ? cards.size() : 0;
    }

    public GameViewHolder createCardHolder(@NonNull ViewGroup parent, int viewType) {
        return newCardHolder(parent);
    }

    public void bindCardHolder(GameViewHolder holder, int position) {
        // Null entries are left unbound instead of being passed to the card.
        if (cards != null && cards.get(position) != null){
            holder.bind(cards.get(position), listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reports the bean's mCardType, falling back to the default type 0 for a null entry.
        BaseCardBean bean = cards.get(position);
        return bean != null ? bean.mCardType : super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private GameViewHolder newCardHolder(@NonNull ViewGroup parent) {
        CardBinder cardBinder;

        MoreGameCard card = new MoreGameCard(context);
        // Cards are appended here and never removed, so resumeCards, pauseCards and destroyCards
        // reach every card this adapter has created, recycled or off-screen ones included.
        cardHolders.add((CardLifecycle)card);
        cardBinder = card;

        return new GameViewHolder(parent, cardBinder, inflater);
    }

    public void resumeCards() {
        for (CardLifecycle holder : cardHolders) {
            holder.onResume();
        }
    }

    public void pauseCards() {
        for (CardLifecycle holder : cardHolders) {
            holder.onPause();
        }
    }

    public void destroyCards() {
        for (CardLifecycle holder : cardHolders) {
            holder.onDestroy();
        }
    }
    static class GameViewHolder extends RecyclerView.ViewHolder {

        private CardBinder card;

        GameViewHolder(@NonNull ViewGroup parent, CardBinder card, LayoutInflater inflater) {
            // The card creates the item view before this holder stores the card.
            super(card.createView(parent, inflater));
            this.card = card;
        }

        void bind(BaseCardBean bean, OnGameClickListener listener) {
            // Only a MoreGameCard paired with a GameBean gets bound; any other bean type is
            // skipped.
            if (card instanceof MoreGameCard && bean instanceof GameBean) {
                ((MoreGameCard)card).bindGame((GameBean) bean, listener);
            }
        }
    }
}

/*
 * RecyclerView adapter for the game list, where each BaseCardBean's mCardType picks the CardBinder
 * that builds and fills its row. Each new view holder gets a fresh binder, and binders that
 * implement CardLifecycle are collected so that startCards, pauseCards and destroyCards can
 * forward host lifecycle events to them. Before binding, a GameBean is updated in place from the
 * talent map set by setTalentInfo. Rows strictly inside the highlight range bind a GameCard with
 * 1000 instead of their position.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;
import com.tordelia.pupolar.app.game.gamelist.card.BannerCard;
import com.tordelia.pupolar.app.game.gamelist.card.CardBinder;
import com.tordelia.pupolar.app.game.gamelist.card.CardLifecycle;
import com.tordelia.pupolar.app.game.gamelist.card.GameCard;
import com.tordelia.pupolar.app.game.gamelist.card.HeaderCard;
import com.tordelia.pupolar.app.game.gamelist.card.HomeFooterCard;
import com.tordelia.pupolar.app.game.gamelist.card.InviteFriendCard;
import com.tordelia.pupolar.app.game.gamelist.card.LabelCard;
import com.tordelia.pupolar.app.game.gamelist.card.MineGameCard;
import com.tordelia.pupolar.app.game.gamelist.card.RecentGamesCard;
import com.tordelia.pupolar.app.model.network.entity.GameTalentResponse;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRecyclerAdapter extends RecyclerView.Adapter {
    private List<BaseCardBean> cards;
    private Context context;
    /**
     * Entries are added once per created holder whose binder implements CardLifecycle. Nothing in
     * this adapter removes them.
     */
    private List<CardLifecycle> lifecycleCards = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Both bounds are exclusive, so the defaults 0 and 6 cover positions 1 through 5.
     */
    private int highlightStart = 0;
    private int highlightEnd = 6;
    /**
     * The same list and map instances are passed to every GameCard this adapter creates, so all
     * game rows share them.
     */
    private List<String> pendingIds = new ArrayList<>();
    private Map<String, String> idMap = new HashMap<>();
    /**
     * Keyed by GameBean.mSourceId. It stays null until setTalentInfo is called, and talent merging
     * is skipped while it is null.
     */
    private Map<String, GameTalentResponse> talentInfo;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((GameCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCardViewHolder(viewGroup, viewType);
    }

    public GameRecyclerAdapter(Context context, List<BaseCardBean> cards) {
        this.context = context;
        this.cards = cards;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * No redraw is triggered here, so a new range only affects rows bound afterwards.
     */
    public void setHighlightRange(int start, int end) {
        this.highlightStart = start;
        this.highlightEnd = end;
    }

    public void setCards(List<BaseCardBean> list) {
        this.cards = list;

        notifyDataSetChanged();
    }

    public void setTalentInfo(Map<String, GameTalentResponse> talentInfo) {
        this.talentInfo = talentInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than causing an exception.
        return cards == null ? 0 : cards.size();
    }

    public GameCardViewHolder createCardViewHolder(ViewGroup viewGroup, int i) {

        return buildCardViewHolder(viewGroup, i);
    }

    public void bindCardViewHolder(GameCardViewHolder feedCardViewHolder, int i) {
        feedCardViewHolder.bind(cards.get(i), i);
    }

    @Override
    public int getItemViewType(int position) {
        // This value is the viewType that buildCardViewHolder switches on.
        return cards.get(position).mCardType;
    }

    public void startCards() {
        for (CardLifecycle cardLifecycle : lifecycleCards) {
            cardLifecycle.onResume();
        }
    }

    public void pauseCards() {
        for (CardLifecycle cardLifecycle : lifecycleCards) {
            cardLifecycle.onPause();
        }
    }

    public void destroyCards() {
        for (CardLifecycle cardLifecycle : lifecycleCards) {
            cardLifecycle.onDestroy();
        }
    }

    private void registerLifecycleCard(CardBinder feedCardBinder) {
        if (feedCardBinder instanceof CardLifecycle) {
            Logger2.debug("ILifecycle", "add" + " lifecycleCards");
            lifecycleCards.add((CardLifecycle) feedCardBinder);
        }
    }


    /**
     * Any unlisted view type falls back to GameCard. For example, type 7 gets the same binder as
     * type 2.
     */
    private GameCardViewHolder buildCardViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        CardBinder feedCardBinder;
        switch (viewType) {
            case 1:
                feedCardBinder = new InviteFriendCard(context);
                break;
            case 2:
                feedCardBinder = new GameCard(context, pendingIds, idMap);
                break;
            case 3:
                feedCardBinder = new BannerCard(context);
                break;
            case 4:
                feedCardBinder = new LabelCard(context);
                break;
            case 5:
                feedCardBinder = new HeaderCard(context);
                break;
            case 11:
                feedCardBinder = new HomeFooterCard(context);
                break;
            case 14:
                feedCardBinder = new RecentGamesCard(context);
                break;
            case 15:
                feedCardBinder = new MineGameCard(context);
                break;
            default:
                feedCardBinder = new GameCard(context, pendingIds, idMap);
                break;
        }
        // Registration happens at creation, before any bind, so recycled holders are not
        // registered twice.
        registerLifecycleCard(feedCardBinder);

        return new GameCardViewHolder(viewGroup, feedCardBinder, inflater);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the item ID, so an ID follows its slot in the list rather
        // than a particular card.
        return i;
    }

    public class GameCardViewHolder extends RecyclerView.ViewHolder {
        private CardBinder card;

        GameCardViewHolder(@NonNull ViewGroup viewGroup, CardBinder feedCardBinder, LayoutInflater inflater) {
            // The binder builds the item view before the holder exists, and it keeps the same
            // binder for the holder's whole life.
            super(feedCardBinder.createView(viewGroup, inflater));
            this.card = feedCardBinder;
        }

        void bind(BaseCardBean cardBean, int position) {

            if(cardBean instanceof GameBean){
                GameBean gameBean = (GameBean) cardBean;
                // The bean is changed in place, so later binds and other readers of the list see
                // the merged talent data.
                if (talentInfo != null && talentInfo.containsKey(gameBean.mSourceId)) {
                    String newIcon = talentInfo.get(gameBean.mSourceId).getHeaderImg();
                    // The flag is set only when the new icon is non-empty and differs. It is never
                    // cleared here, so it stays true once set.
                    if (!TextUtils.isEmpty(newIcon) && !newIcon.equals(gameBean.mTalentIconUrl)){
                            gameBean.isTalentIconChanged = true;
                    }

                    gameBean.mTalentIconUrl = newIcon;
                    gameBean.mTalentNickName = talentInfo.get(gameBean.mSourceId).getNickName();
                    gameBean.mTalentSocre = talentInfo.get(gameBean.mSourceId).getScore();
                    long updateTime = talentInfo.get(gameBean.mSourceId).getUpdateTime();
                    // A non-positive update time is shown as an age of 1. Otherwise the age is in
                    // seconds. For example, now = 10,000,000 ms and updateTime = 4,000,000 ms
                    // gives 10000 - 4000 = 6000.
                    if(updateTime <=0){
                        gameBean.mTalentTime = 1;
                    }else {
                        gameBean.mTalentTime = System.currentTimeMillis()/1000 - updateTime/1000;
                    }
                }
            }

            // With the defaults, position 3 binds a GameCard with 1000. Position 6, or any
            // non-GameCard row, binds with its real position.
            if (position > highlightStart && position < highlightEnd) {
                if (card instanceof GameCard) {
                    card.bindView(cardBean, 1000);
                } else {
                    card.bindView(cardBean, position);
                }
            } else {
                card.bindView(cardBean, position);
            }
        }
    }
}

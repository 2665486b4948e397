/*
 * Renders chat messages from a paged list, choosing a card binder per message type to create and
 * fill each row. DiffUtil treats messages with the same msgId as the same item, compares content
 * with equals, and hands the new message over as a change payload. Changed rows therefore go
 * through the card's unbind path instead of a full bind. Cards that implement CardLifecycle are
 * collected so the host can forward resume, pause and destroy to them. Voice cards get a state
 * listener that uses the RecyclerView passed to setRecyclerView to start the next unplayed voice
 * message on screen.
 */
package com.tordelia.pupolar.app.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.gamelist.card.CardLifecycle;
import com.tordelia.pupolar.app.social.chat.MsgCardBinder;
import com.tordelia.pupolar.app.social.chat.MsgActionListener;
import com.tordelia.pupolar.app.social.chat.ImageMsgBinder;
import com.tordelia.pupolar.app.social.chat.GraphicMsgHolder;
import com.tordelia.pupolar.app.social.chat.MsgSideBarCard;
import com.tordelia.pupolar.app.social.chat.MsgTipHolder;
import com.tordelia.pupolar.app.social.chat.NoticeTipHolder;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.chat.SystemTipBinder;
import com.tordelia.pupolar.app.social.chat.SystemTipHolder;
import com.tordelia.pupolar.app.social.chat.TextMsgCard;
import com.tordelia.pupolar.app.social.chat.TextMsgHolder;
import com.tordelia.pupolar.app.social.chat.TimeHolder;
import com.tordelia.pupolar.app.social.chat.VictoryCardBinder;
import com.tordelia.pupolar.app.social.chat.VoiceMsgCard;
import com.tordelia.pupolar.app.social.chat.VoiceStateListener;
import com.tordelia.pupolar.app.social.msg.MsgBean;
import com.tordelia.pupolar.app.social.msg.MsgVoiceBean;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ChatContentRcyPagingAdapter extends PagedListAdapter<MsgBean, ChatContentRcyPagingAdapter.ChatCardViewPagingHolder> {


    private Context context;

    private RecyclerView recyclerView;

    /**
     * Both lists gain one entry per created view holder; lifecycleCards holds only the cards that
     * also implement CardLifecycle.
     */
    private List<CardLifecycle> lifecycleCards = new ArrayList<>(); // 处理生命周期的卡片
    private List<MsgCardBinder> cards = new ArrayList<>(); // 处理数据的卡片

    private LayoutInflater inflater;

    private MsgActionListener cardListener;

    /**
     * Static, so every adapter instance shares the same comparison rules.
     */
    private static DiffUtil.ItemCallback<MsgBean> diffCallback = new DiffUtil.ItemCallback<MsgBean>() {
        @Override
        public boolean areContentsTheSame(@NonNull MsgBean oldItem, @NonNull MsgBean newItem) {
            // When either side is a MsgVoiceBean, the comparison runs through that voice bean's
            // equals with the voice bean as receiver; otherwise MsgBean.equals decides.
            if (oldItem instanceof MsgVoiceBean) {
                if (newItem instanceof MsgVoiceBean)
                    return ((MsgVoiceBean) oldItem).equals((MsgVoiceBean)newItem);
                else
                    return ((MsgVoiceBean)oldItem).equals(newItem);
            }else if (newItem instanceof MsgVoiceBean) {
                if (oldItem instanceof MsgVoiceBean)
                    return ((MsgVoiceBean) newItem).equals((MsgVoiceBean)oldItem);
                else
                    return ((MsgVoiceBean)newItem).equals(oldItem);
            }else
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull MsgBean oldItem, @NonNull MsgBean newItem) {
            // Identity is the message id alone; oldItem.msgId must be non-null here.
            return oldItem.msgId.equals(newItem.msgId);
        }

        @Nullable
        @Override
        public Object getChangePayload(@NonNull MsgBean oldItem, @NonNull MsgBean newItem) {
            Logger2.debug("ChatContentRcyPagingAda", "getChangePayload oldItem = " + oldItem.toString());
            Logger2.debug("ChatContentRcyPagingAda", "getChangePayload newItem = " + newItem.toString());
            // The new item itself becomes the payload, which the payload overload of
            // onBindViewHolder reads back as a MsgBean.
            return newItem;
        }
    };

    public ChatContentRcyPagingAdapter(Context context) {
        super(diffCallback);
        this.context = context;
        // Holders use this inflater when their card builds its view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCardListener(MsgActionListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ChatCardViewPagingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardForType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatCardViewPagingHolder holder, int position) {
        // getItem may return null for a placeholder position in a PagedList; the value goes to
        // card.bind unchanged.
        holder.bindItem(getItem(position));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatCardViewPagingHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind: the superclass routes it to the two-argument
        // onBindViewHolder, which calls bindItem.
        if (payloads.isEmpty()) {
            Logger2.info("ChatContentRcyPagingAda", "onBindViewHolder payloads.isEmpty()");
            super.onBindViewHolder(holder, position, payloads);
        }
        else
        {
            Logger2.info("ChatContentRcyPagingAda", "onBindViewHolder payloads.is not Empty size = " + payloads.size() + " " + payloads.toString());
            // Only the first payload is read. It is the new MsgBean from getChangePayload and is
            // handed to the card's unbind, so the listener and voice hook set in bindItem are not
            // reapplied.
            MsgBean item = (MsgBean) payloads.get(0);
            holder.card.unbind(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item falls back to the superclass type 0, which createCardForType maps to
        // SystemTipBinder.
        if (getItem(position) != null) {
            return getItem(position).itemType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onCurrentListChanged(@Nullable PagedList<MsgBean> currentList) {
        super.onCurrentListChanged(currentList);
    }

    /**
     * startCards, pauseCards and destroyCards forward host lifecycle calls to each card registered
     * so far.
     */
    public void startCards() {
        for (CardLifecycle lifecycleCard : lifecycleCards) {
            lifecycleCard.onResume();
        }
    }

    public void pauseCards() {
        for (CardLifecycle lifecycleCard : lifecycleCards) {
            lifecycleCard.onPause();
        }
    }

    public void destroyCards() {
        for (CardLifecycle lifecycleCard : lifecycleCards) {
            lifecycleCard.onDestroy();
        }
    }

    private void registerLifecycle(MsgCardBinder card) {
        if (card instanceof CardLifecycle) {
            Logger2.debug("ILifecycle", "add lifecycleCards");
            lifecycleCards.add((CardLifecycle) card);
        }
    }

    /**
     * Each view holder gets its own new card. Types 1, 2 and 5 to 13 have dedicated binders; any
     * other value, such as 0, 3 or 4, gets a SystemTipBinder.
     */
    private ChatCardViewPagingHolder createCardForType(ViewGroup container, int itemType) {
        MsgCardBinder card = null;
        switch (itemType) {
            case 1:
                card = new TextMsgCard(context);
                break;
            case 2:
                card = new ImageMsgBinder(context);
                break;
            case 5:
                card = new VoiceMsgCard(context);
                break;
            case 6:
                card = new NoticeTipHolder(context);
                break;
            case 7:
                card = new MsgTipHolder(context);
                break;
            case 8:
                card = new TextMsgHolder(context);
                break;
            case 9:
                card = new GraphicMsgHolder(context);
                break;
            case 10:
                card = new SystemTipHolder(context);
                break;
            case 11:
                card = new VictoryCardBinder(context);
                break;
            case 12:
                card = new MsgSideBarCard(context);
                break;
            case 13:
                card = new TimeHolder(context);
                break;
            default:
                card = new SystemTipBinder(context);
        }
        // Registration happens once, when the card is created, not on each bind.
        registerLifecycle(card);
        cards.add(card);
        return new ChatCardViewPagingHolder(container, card);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public class ChatCardViewPagingHolder extends RecyclerView.ViewHolder {
        private MsgCardBinder card;

        public ChatCardViewPagingHolder(ViewGroup container, MsgCardBinder card) {
            // The card builds the row view with the adapter's inflater, and only then does the
            // holder keep the card.
            super(card.createView(container, inflater));
            this.card = card;
        }

        /**
         * Order per bind: data first, then the action listener, then the voice hook; the listener
         * is reapplied on every bind, so it follows later setCardListener calls.
         */
        public void bindItem(MsgBean item) {
            card.bind(item);
            card.setListener(cardListener);
            initMoreListener();
        }

        private void initMoreListener() {
            // Only voice cards get the auto-play hook.
            if (card instanceof VoiceMsgCard) {
                VoiceMsgCard voiceCard = (VoiceMsgCard) card;
                voiceCard.setVoiceStateListener(new VoiceStateListener() {
                    @Override
                    public void onStateChanged(MsgBean msgBean) {
                        // msgBean 启动语音的item
                        int position = getAdapterPosition(); // item position

                        // Needs a following row; for the last message nothing happens.
                        if (position < getItemCount() - 1) {
                            MsgBean item = getItem(position + 1);
                            if (item instanceof MsgVoiceBean) {
                                if (!((MsgVoiceBean) item).voicePlayed) {
                                    // Requires setRecyclerView to have been called and the layout
                                    // manager to be a LinearLayoutManager.
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                                    // Converts the next adapter position into a child index among
                                    // attached views: with the voice row at 5 and the first
                                    // visible row at 3, child 3 holds row 6. If that row is off
                                    // screen, getChildAt returns null and nothing plays.
                                    View view = recyclerView.getChildAt(position - firstVisibleItemPosition + 1);
                                    if (view != null) {
                                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                                        if (viewHolder instanceof ChatCardViewPagingHolder) {
                                            MsgCardBinder card = ((ChatCardViewPagingHolder) viewHolder).card;
                                            // Triggers the next voice card the same way a tap on
                                            // its bubble would.
                                            if (card instanceof VoiceMsgCard) {
                                                ((VoiceMsgCard)card).onBubbleClick();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}

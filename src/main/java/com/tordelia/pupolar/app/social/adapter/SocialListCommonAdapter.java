/*
 * Drives a RecyclerView of mixed social cards and lets a fast-scroll index jump between letter
 * groups. Each bean's mCardType becomes the view type, and buildViewHolder turns that type into a
 * CardBinder that inflates and fills the row. When a row is bound, the holder hands the bean and
 * the OnCardActionListener to its binder and may hide dividers by looking at neighbouring beans in
 * the same shared list. For the SectionIndexer side, the sections are the single letters in
 * letters, and a section index maps to the position of the first LetterBean with that letter.
 */
package com.tordelia.pupolar.app.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.app.game.gamelist.bean.BaseCardBean;
import com.tordelia.pupolar.app.game.gamelist.bean.LetterBean;
import com.tordelia.pupolar.app.game.gamelist.card.AddedFriendCard;
import com.tordelia.pupolar.app.game.gamelist.card.CardBinder;
import com.tordelia.pupolar.app.game.gamelist.card.EmptyCard;
import com.tordelia.pupolar.app.game.gamelist.card.FriendCard;
import com.tordelia.pupolar.app.game.gamelist.card.InvitationNotifyCard;
import com.tordelia.pupolar.app.game.gamelist.card.LetterCard;
import com.tordelia.pupolar.app.game.gamelist.card.MessageCard;
import com.tordelia.pupolar.app.game.gamelist.card.StrangerNotifyCard;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.List;

public class SocialListCommonAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Held as passed in, without a copy. It may be null, and then the adapter reports no rows. The
     * holders' neighbour checks read this same list.
     */
    private List<BaseCardBean> cards;
    private LayoutInflater inflater;
    private Context context;
    private OnCardActionListener listener;
    /**
     * Section labels in index order: indexes 0 to 25 are A to Z and index 26 is '#'. Both
     * getSections and getPositionForSection index into this string, so the two stay aligned.
     */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a CardViewHolder.
        bindViewHolder((CardViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public SocialListCommonAdapter(Context context, List<BaseCardBean> cards, OnCardActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.cards = cards;
        // Each CardBinder receives this inflater when the holder asks it to create its view.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateCards(List<BaseCardBean> cards) {
        this.cards = cards;
        // There is no diffing, so every visible row is rebound and rows whose view type changed
        // get new holders.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the bean's mCardType, which buildViewHolder maps to a binder. The null
        // check is only a guard, since getItemCount reports 0 for a null list.
        return cards == null ? 0 : cards.get(position).mCardType;
    }


    @NonNull
    public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void bindViewHolder(@NonNull CardViewHolder holder, int position) {
        // A null bean is skipped, so a recycled view keeps whatever it showed for its previous
        // bean.
        if (cards != null && cards.get(position) != null) {
            holder.bindCard(cards.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * The item view is the one the CardBinder creates. The binder is kept so every later bind of
     * this recycled row goes through the same instance.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        private CardBinder card;
        CardViewHolder(ViewGroup parentView, CardBinder card, LayoutInflater inflater) {
            super(card.createView(parentView, inflater));
            this.card = card;

        }

        void bindCard(BaseCardBean bean, OnCardActionListener listener) {
            if (card != null) {
                card.bindView(bean, 0);
            }

            // AddedFriendCard, FriendCard and MessageCard each get the listener plus the current
            // adapter position, so their callbacks can report which row was acted on.
            if (card instanceof AddedFriendCard) {
                ((AddedFriendCard) card).setAdapterAndPosition(listener,getAdapterPosition());
            }

            if (card instanceof MessageCard) {
                ((MessageCard) card).setListener(listener,getAdapterPosition());
            }

            /**
             * 去掉现实在分组的最后一个好友item后面的间隔线
             */
            if (card instanceof FriendCard) {
                // The next row down. For example, with 6 cards and this row at position 2, pos is
                // 3, and 3 < 5, so card 3 is checked. If card 3 is a type 13 letter row, this
                // friend is the last in its group and its divider is hidden.
                int pos = getAdapterPosition() + 1;
                ((FriendCard) card).setAdapterAndPosition(listener,getAdapterPosition());
                if (pos < cards.size() - 1) { // position 位于数组的末尾, 不再往下取值
                    if (cards.get(pos).mCardType == 13) { // 分组时, 同组最后一个隐藏间隔线
                        ((FriendCard) card).hideDivider();
                    }
                }
            }
            if (card instanceof InvitationNotifyCard) {
                // This depends only on the list size, not on the neighbour: any list with two or
                // more cards hides the invitation divider.
                if (cards.size() > 1) {
                    ((InvitationNotifyCard) card).hideDivider();
                }
            }

        }
    }

    /**
     * The type values match the mCardType values set on the beans. Type 13 is the letter header,
     * which is also the type the friend-divider check in bindCard looks for.
     */
    private CardViewHolder buildViewHolder(ViewGroup parent, int cardType) {
        CardBinder card;
        switch (cardType) {

            case 7: {
                card = new FriendCard(context);
                break;
            }
            case 8: {
                card = new AddedFriendCard(context);
                break;
            }

            case 9: {
                card = new MessageCard(context);
                break;
            }
            case 13:
                card = new LetterCard(context);
                break;

            case 6:
                card = new InvitationNotifyCard(context);
                break;

            case 12:
                card = new StrangerNotifyCard(context);
                break;

            // Any unmapped type, including the 0 returned for a null list, gets an EmptyCard, so
            // row creation does not fail on an unknown type.
            default:
                card = new EmptyCard();
                break;
        }
        return new CardViewHolder(parent, card, inflater);
    }


    @Override
    public Object[] getSections() {
        // A new array is built on each call, one one-character string per letter, in the same
        // order as letters.
        String[] sections = new String[letters.length()];
        for (int i = 0; i < letters.length(); i++) {
            sections[i] = String.valueOf(letters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // charAt throws for a sectionIndex outside 0 to 26, so callers must stay within the range
        // given by getSections.
        Logger2.info("FriendListCommonAdapter","getPositionForSection sectionIndex = " + sectionIndex + " letter = " +  letters.charAt(sectionIndex));
        String name = String.valueOf(letters.charAt(sectionIndex));
        // Linear scan for the first LetterBean whose letter equals the section. For example,
        // section 1 looks for "B". A null cards list throws here.
        for (BaseCardBean bean : cards) {
            if (bean instanceof LetterBean) {
                if (((LetterBean) bean).getmLetter().equals(name)) {
                    return cards.indexOf(bean);
                }
            }
        }
        // No letter row exists for that section.
        return -1;
    }

    @Override
    public int getSectionForPosition(int sectionIndex) {
        Logger2.info("FriendListCommonAdapter","getSectionForPosition sectionIndex = " + sectionIndex);

        return 0;
    }
}

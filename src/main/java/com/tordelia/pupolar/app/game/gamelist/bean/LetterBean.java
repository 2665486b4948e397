package com.tordelia.pupolar.app.game.gamelist.bean;

/**
 * The index-letter row (card type 13) in front of each group of friends.
 */
public class LetterBean extends BaseCardBean {
    private String mLetter;

    public LetterBean(int cardType) {
        super(cardType);
    }

    public String getmLetter() {
        return mLetter;
    }

    public void setmLetter(String mLetter) {
        this.mLetter = mLetter;
    }
}

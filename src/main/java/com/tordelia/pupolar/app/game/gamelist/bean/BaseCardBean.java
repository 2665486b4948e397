/*
 * Card model holding the type number that each subclass passes to this constructor.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

import java.io.Serializable;

public class BaseCardBean implements Serializable {

    public int mCardType;
    public BaseCardBean(int cardType){
        mCardType = cardType;
    }

}

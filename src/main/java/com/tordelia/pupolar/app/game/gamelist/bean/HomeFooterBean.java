/*
 * Footer card whose type number comes from the caller, unlike the other cards.
 */
package com.tordelia.pupolar.app.game.gamelist.bean;

public class HomeFooterBean extends BaseCardBean {
    public HomeFooterBean(int cardType) {
        super(cardType);
    }
}

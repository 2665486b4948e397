/*
 * Reports a chosen MyGameResponse game to whoever implements it.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import com.tordelia.pupolar.app.model.network.entity.MyGameResponse;

public interface MyGameCallback {

    void onGameSelected(MyGameResponse game);
}

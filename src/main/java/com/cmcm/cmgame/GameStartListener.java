/*
 * Callback the recommendation views call with the id of the tapped game.
 */
package com.cmcm.cmgame;

public interface GameStartListener {
    void onGameStart(String gameId);
}

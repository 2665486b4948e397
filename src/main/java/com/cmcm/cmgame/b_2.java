package com.cmcm.cmgame;

/**
 * Game click callback: a game is about to open.
 */
public interface b_2 {
    void a(String gameName, String gameId);
}

package com.cmcm.cmgame;

/**
 * Play-time callback: a game closed after the given seconds of play.
 */
public interface c_2 {
    void a(String gameId, int playTimeSeconds);
}

package com.cmcm.cmgame;

/**
 * Game exit-info callback: the JSON a game reported (e.g. {"level":..} or {"score":..}).
 */
public interface f_2 {
    void b(String gameResult);
}

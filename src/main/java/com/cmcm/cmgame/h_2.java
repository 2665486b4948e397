package com.cmcm.cmgame;

/**
 * Game list ready callback.
 */
public interface h_2 {
    void a();
}

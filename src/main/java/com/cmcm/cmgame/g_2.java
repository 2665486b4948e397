package com.cmcm.cmgame;

/**
 * Game page state callback: 1 opened, 2 closed.
 */
public interface g_2 {
    void a(int state);
}

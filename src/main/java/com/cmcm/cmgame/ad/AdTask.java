/*
 * A single ad action, run by calling execute().
 */
package com.cmcm.cmgame.ad;

public interface AdTask {

    void execute();
}

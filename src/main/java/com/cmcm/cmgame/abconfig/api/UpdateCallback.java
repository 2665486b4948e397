package com.cmcm.cmgame.abconfig.api;

/**
 * Told when a config update ends: dataCount items were parsed, isNewVersion when they came from the
 * server with a version not seen before. Returning true removes the listener.
 */
public interface UpdateCallback {
    boolean onUpdateFinished(int dataCount, boolean isNewVersion);
}

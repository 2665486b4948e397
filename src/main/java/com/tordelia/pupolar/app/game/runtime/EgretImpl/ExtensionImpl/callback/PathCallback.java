/*
 * Receives a path string; the factory wraps it in UpdateRankPromise.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback;

public interface PathCallback extends Callback {

    void onPath(String path);
}

/*
 * Thin wrapper that forwards lifecycle, container, view and plugin calls to one
 * AndroidNativePlayer. init must run before any instance method except setExternalCallback and
 * setOption. Those two reach static player methods and so work without init.
 */
package org.egret.runtime.host;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;

public class PlayerHostImpl implements PlayerHost {
    private AndroidNativePlayer player;

    /**
     * Replaces any earlier player and passes options straight to its constructor.
     */
    public void init(Activity activity,HashMap<String, String> options) {
        player = new AndroidNativePlayer(activity,options);
    }

    /**
     * Returned as Object, so callers cast it to the view type they expect.
     */
    public Object getView(){
        return player.view;
    }

    public void startPlayer() {
        player.start();
    }

    public void setContainer(FrameLayout container) {
        player.setContainer(container);
    }

    public void pausePlayer() {
        player.pause();
    }

    public void resumePlayer() {
        player.resume();
    }

    public void setVisible(boolean v) {
        player.updateVisibility();
    }

    public void setExternalCallback(String key, StringCallback callback) {
        AndroidNativePlayer.setExternalCallback(key, callback);
    }

    public void setOption(String key, String value) {
        AndroidNativePlayer.setOption(key, value);
    }

    public String[] getPlugins() {
        return player.getPlugins();
    }
}

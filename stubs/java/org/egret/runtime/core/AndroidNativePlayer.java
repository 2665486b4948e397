// Stand-in for the Egret native player (org.egret.runtime.core.AndroidNativePlayer), a JNI engine
// that is not available: it owns a plain view, keeps its options and callbacks, and tracks its
// running state.
package org.egret.runtime.core;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.egret.runtime.host.PlayerHost;

import java.util.HashMap;

public class AndroidNativePlayer {

    private static final HashMap<String, String> globalOptions = new HashMap<>();
    private static final HashMap<String, PlayerHost.StringCallback> callbacks = new HashMap<>();

    public View view;
    private final HashMap<String, String> options;
    private FrameLayout container;
    private boolean running;

    public AndroidNativePlayer(Activity activity, HashMap<String, String> options) {
        this.options = options == null ? new HashMap<String, String>() : options;
        this.view = new FrameLayout(activity);
    }

    public void start() {
        running = true;
    }

    public void setContainer(FrameLayout container) {
        if (this.container != null) {
            this.container.removeView(view);
        }
        this.container = container;
        if (container != null && view.getParent() == null) {
            container.addView(view);
        }
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void updateVisibility() {
        view.setVisibility(container != null ? View.VISIBLE : View.GONE);
    }

    public String[] getPlugins() {
        String plugins = options.get("plugins");
        return plugins == null || plugins.isEmpty() ? new String[0] : plugins.split(",");
    }

    public boolean isRunning() {
        return running;
    }

    public static void setExternalCallback(String key, PlayerHost.StringCallback callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
    }

    /** Delivers a value from the game to the callback registered under key. */
    public static boolean callExternal(String key, String value) {
        PlayerHost.StringCallback callback;
        synchronized (callbacks) {
            callback = callbacks.get(key);
        }
        if (callback == null) {
            return false;
        }
        callback.onResult(value);
        return true;
    }

    public static void setOption(String key, String value) {
        synchronized (globalOptions) {
            globalOptions.put(key, value);
        }
    }

    static String getOption(String key) {
        synchronized (globalOptions) {
            return globalOptions.get(key);
        }
    }
}

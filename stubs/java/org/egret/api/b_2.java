// Stand-in for the Egret native runtime's engine facade (org.egret.api.b_2). The real engine runs
// the game script in native code on OpenGL; here nothing renders. It reports GL ES 2.0 support,
// opens the game package on start, owns the game container view, keeps the exit callback, the
// open-platform and ad handlers and the promise factories it is handed (through Bridge), and
// passes host events to the game channel. A game's calls come in through Bridge.callApi and
// callCommand, its replies to host events through reply().
package org.egret.api;

import android.app.Activity;
import android.view.View;

import org.egret.api.ad2.AdHandler;
import org.egret.api.callback.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

public class b_2 extends Bridge {

    /** A host event's answer from the game. */
    public interface a_2 {
        void a(JSONArray result);
    }

    // base url of the game package's folder
    public String d;
    // plugin archive name beside the package
    public String e;
    // trace, debug and log switches
    public boolean b;
    public boolean c;
    public boolean f;
    // language
    public String g;

    private Callback exitCallback;
    private final Map<String, a_2> pendingReplies = new HashMap<>();
    private String gameUrl;
    private String userId;
    private String gameName;
    private String cacheDir;
    private int packageEntries;
    private boolean started;
    private boolean paused;
    private boolean destroyed;

    public b_2(Activity activity) {
        super(activity);
    }

    /** OpenGL ES 2.0 support. */
    public boolean a() {
        return true;
    }

    /**
     * Starts the game at gameUrl. A local package must exist: a zip is opened and its entries
     * counted, a folder is taken as unpacked. Remote urls are accepted as they are.
     */
    public boolean a(String cacheDir, String gameUrl, String userId, String gameName, c_2 options) {
        this.cacheDir = cacheDir;
        this.gameUrl = gameUrl;
        this.userId = userId;
        this.gameName = gameName;
        if (gameUrl == null || gameUrl.length() == 0) {
            return false;
        }
        if (!gameUrl.startsWith("http://") && !gameUrl.startsWith("https://")) {
            File file = new File(gameUrl.startsWith("file://") ? gameUrl.substring(7) : gameUrl);
            if (!file.exists()) {
                return false;
            }
            if (file.isFile()) {
                try (ZipFile zip = new ZipFile(file)) {
                    packageEntries = zip.size();
                } catch (IOException ex) {
                    return false;
                }
            } else {
                String[] names = file.list();
                packageEntries = names == null ? 0 : names.length;
            }
        }
        if (cacheDir != null) {
            new File(cacheDir).mkdirs();
        }
        started = true;
        return true;
    }

    /** Resume (the app calls it from its onResume path). */
    public void c() {
        paused = false;
    }

    /** Pause. */
    public void b() {
        paused = true;
    }

    /** Destroy: releases the game's handler objects and empties the container. */
    public void d() {
        destroyed = true;
        started = false;
        releaseAll();
        getContainer().removeAllViews();
    }

    /** The game view. */
    public View f() {
        return getContainer();
    }

    public void a(Callback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public void a(org.egret.api.api.ApiHandler openListener) {
        setApiHandler(openListener);
    }

    public void a(AdHandler adListener) {
        setAdHandler(adListener);
    }

    /** Registers a promise the game can call by name. */
    public void a(String name, ApiHandler.Factory factory) {
        registerApi(name, factory);
    }

    /** Sends an event to the game: {"event": name, "data": data}. */
    public void b(String event, JSONObject data) {
        JSONObject o = new JSONObject();
        try {
            o.put("event", event);
            if (data != null) o.put("data", data);
        } catch (JSONException ignored) {
        }
        send(o);
    }

    /** Sends an event whose answer the game gives back through reply(event, result). */
    public void b(String event, JSONObject data, a_2 callback) {
        synchronized (pendingReplies) {
            pendingReplies.put(event, callback);
        }
        b(event, data);
    }

    /** The game answers a host event. */
    public boolean reply(String event, JSONArray result) {
        a_2 callback;
        synchronized (pendingReplies) {
            callback = pendingReplies.remove(event);
        }
        if (callback == null) {
            return false;
        }
        callback.a(result);
        return true;
    }

    /** The game quits. */
    public void exit() {
        if (exitCallback != null) {
            exitCallback.call();
        }
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public int getPackageEntries() {
        return packageEntries;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}

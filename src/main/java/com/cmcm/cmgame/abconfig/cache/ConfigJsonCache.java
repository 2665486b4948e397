/*
 * Memoises the parsed JSONObject for each "type,section" token, taken from ConfigCache's section
 * value. After ConfigCache publishes a new map, refreshCache re-reads every cached token while
 * refreshing is set, which makes loadJson skip the cached copy. Tokens whose section became empty
 * are collected as dirty and evicted once the pass ends.
 */
package com.cmcm.cmgame.abconfig.cache;

import android.text.TextUtils;

import com.cmcm.cmgame.abconfig.util.ConfigLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonCache {
    private static volatile HashMap<String, JSONObject> jsonCache = new HashMap<>();
    /**
     * While true, every lookup re-reads from ConfigCache instead of using the cached object.
     */
    private static boolean refreshing = false;
    private static List<String> dirtyKeys = new ArrayList<>();

    public static String getConfigValue(Integer type, String section, String key, String defaultValue) {
        JSONObject json = loadJson(type, section);
        if (json != null) {
            try {
                return json.optString(key, defaultValue);
            } catch (Exception e) {
                ConfigLog.error(e);
            }
        }
        return defaultValue;
    }

    private static synchronized JSONObject loadJson(Integer type, String section) {
        // Example token: type 3 with section "section_x" gives "3,section_x", which refreshCache
        // splits back into its parts.
        String token = type + "," + section;
        JSONObject json = jsonCache.get(token);
        if (json == null || refreshing) {
            String jsonStr = ConfigCache.getInstance().getSectionValue(type, section);
            if (TextUtils.isEmpty(jsonStr)) {
                // Only a token that was already cached is marked dirty; either way the caller
                // falls back to its default.
                if (json != null) {
                    dirtyKeys.add(token);
                }

                return null;
            }

            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                ConfigLog.error(e);
                return null;
            }
            jsonCache.put(token, json);
        }
        return json;
    }


    /**
     * Synchronized on the class, like loadJson, so lookups wait until a refresh finishes.
     */
    static synchronized void refreshCache() {
        dirtyKeys.clear();

        if (jsonCache.size() > 0) {
            Set<String> keys = jsonCache.keySet();
            if(keys.size() > 0) {
                Iterator<String> it = keys.iterator();
                refreshing = true;
                while (it.hasNext()) {
                    try {
                        String[] tokens = it.next().split(",");
                        if (tokens.length == 2) {
                            loadJson(Integer.parseInt(tokens[0]), tokens[1]);
                        } else if (tokens.length == 1){
                            loadJson(Integer.parseInt(tokens[0]), "");
                        }
                    } catch (Exception ignored) {}
                }
            }
        }
        refreshing = false;

        // Removal happens after the key iteration, since removing from the map while iterating its
        // key set would throw ConcurrentModificationException.
        if (dirtyKeys.size() > 0) {
            for (String key :
                    dirtyKeys) {
                try {
                    jsonCache.remove(key);
                } catch (Exception e) {
                }
            }
        }
    }
}

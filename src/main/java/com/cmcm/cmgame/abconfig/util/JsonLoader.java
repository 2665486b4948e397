package com.cmcm.cmgame.abconfig.util;

import com.cmcm.cmgame.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {
    /**
     * The JSON object stored in the file, or null when it is missing or not JSON.
     */
    public static JSONObject load(String path) {
        String text = FileUtils.readString(path);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            ConfigLog.error("bad data pack " + path, e);
            return null;
        }
    }
}

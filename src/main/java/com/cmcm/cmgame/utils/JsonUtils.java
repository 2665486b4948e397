/*
 * Converts objects to and from JSON text through one Gson instance that every call shares.
 */
package com.cmcm.cmgame.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for empty text; malformed JSON throws.
     */
    public static <T> T fromJson(TypeToken<T> typeToken, String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // typeToken carries the full generic type, so a List<Foo> comes back with Foo elements
        // rather than raw maps.
        return gson.fromJson(json, typeToken.getType());
    }
}

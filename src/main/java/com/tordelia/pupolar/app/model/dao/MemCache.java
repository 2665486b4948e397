/*
 * Stores and reads string values by name through two calls on GameContract.CONTENT_URI,
 * "MemCachePut" and "MemCacheGet", so the values live wherever that provider keeps them. The
 * game_running flag is built on these calls as the text "true" or "false".
 */
package com.tordelia.pupolar.app.model.dao;

import android.content.Context;
import android.os.Bundle;

import com.tordelia.pupolar.data.GameContract;

import java.util.Objects;

/**
 * <h2>MemCache</h2>
 * <p>An in-memory key-value store accessed through ContentProvider.call.</p>
 * <ul>
 * <li>MemCachePut: store name/value pair in memory</li>
 * <li>MemCacheGet: retrieve value by name</li>
 * </ul>
 */
public class MemCache {

    public static void putMemCache(Context context, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("name", key);
        bundle.putString("value", value);
        context.getContentResolver().call(GameContract.CONTENT_URI, "MemCachePut", "", bundle);
    }

    public static String getMemCache(Context context, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("name", key);
        // If the provider returns no Bundle, null comes back, the same as for a missing name.
        Bundle response = context.getContentResolver().call(GameContract.CONTENT_URI, "MemCacheGet", "", bundle);
        return response != null ? response.getString("value") : null;
    }

    public static void setGameRunning(Context context, boolean running) {
        putMemCache(context, "game_running", String.valueOf(running));
    }

    public static boolean isGameRunning(Context context) {
        String value = getMemCache(context, "game_running");
        // Objects.equals is null-safe, so a key that was never set, or a null response, reads as
        // not running.
        return Objects.equals(value, String.valueOf(true));
    }
}

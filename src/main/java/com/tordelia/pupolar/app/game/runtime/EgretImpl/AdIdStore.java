/*
 * Stores per-game maps of ad ids in the private SharedPreferences file "ad" and looks one up when
 * an ad is created. Each ad type has its own key, made of the type prefix plus the game id, and
 * its value is the map serialized to JSON by Gson. The get methods read that string back and pass
 * it to findAdId. A save replaces the whole map for that game and type. apply() updates the
 * in-memory preferences at once, so a later read in the same process sees the new value.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AdIdStore {

    private static boolean isAdUnitId(String adId) {
        return !TextUtils.isEmpty(adId) && adId.startsWith("ca-app-pub");
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    // Returns the id mapped to adUnitId, else the first non-empty id in the map
    private static String findAdId(String adUnitIds, String adUnitId) {
        boolean validUnitId = isAdUnitId(adUnitId);

        // A missing key is read as "", which Gson parses to null, so a game with no saved map gets
        // null here, the same as malformed JSON.
        HashMap<String, String> map = parseIdMap(adUnitIds);
        if (map == null || map.isEmpty()) return null;

        String adId = map.get(adUnitId);
        if (!TextUtils.isEmpty(adId)) return adId;

        // The fallback follows HashMap iteration order, which is not insertion order, so with no
        // match the id returned is whichever non-empty value the hash order reaches first.
        for (String key : map.keySet()) {
            adId = map.get(key);
            if (!TextUtils.isEmpty(adId)) return adId;
        }

        return null;
    }

    public static String getBannerId(Context ctx, String gameId, String adUnitId) {
        SharedPreferences prefs = getPrefs(ctx);
        // Because of the empty default, findAdId returns null when nothing was saved, so callers
        // must accept a null id.
        String adUnitIds = prefs.getString("banner_ids_" + gameId, "");
        return findAdId(adUnitIds, adUnitId);
    }

    public static void saveBannerIds(Context ctx, String gameId, HashMap<String, String> bannerIds) {
        getPrefs(ctx).edit().putString("banner_ids_" + gameId, toJson(bannerIds)).apply();
    }

    public static String getInterstitialId(Context ctx, String gameId, String adUnitId) {
        SharedPreferences prefs = getPrefs(ctx);
        String adUnitIds = prefs.getString("interstitial_ids_" + gameId, "");
        return findAdId(adUnitIds, adUnitId);
    }

    public static void saveInterstitialIds(Context ctx, String gameId, HashMap<String, String> interstitialIds) {
        getPrefs(ctx).edit().putString("interstitial_ids_" + gameId, toJson(interstitialIds)).apply();
    }

    public static String getRewardedVideoId(Context ctx, String gameId, String adUnitId) {
        SharedPreferences prefs = getPrefs(ctx);
        String adUnitIds = prefs.getString("rewarded_video_ids_" + gameId, "");
        return findAdId(adUnitIds, adUnitId);
    }

    public static void saveRewardedVideoIds(Context ctx, String gameId, HashMap<String, String> rewardedVideoIds) {
        getPrefs(ctx).edit().putString("rewarded_video_ids_" + gameId, toJson(rewardedVideoIds)).apply();
    }
    
    public static void saveNativeIds(Context ctx, String gameId, HashMap<String, String> nativeIds) {
        getPrefs(ctx).edit().putString("native_ids_" + gameId, toJson(nativeIds)).apply();
    }

    /**
     * Any parse error returns null instead of throwing, so a corrupt stored value behaves like no
     * stored value.
     */
    private static HashMap<String, String> parseIdMap(String json) {
        try {
            Type typeOfHashMap = new TypeToken<HashMap<String, String>>() {
            }.getType();
            return new Gson().fromJson(json, typeOfHashMap);
        } catch(Exception ex) {
            return null;
        }
    }

    private static String toJson(HashMap<String, String> object) {
        try {
            return new Gson().toJson(object);
        } catch(Exception ex) {
            return null;
        }
    }
}

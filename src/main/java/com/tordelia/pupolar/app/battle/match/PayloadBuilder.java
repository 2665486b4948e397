/*
 * Builds the small JSON bodies for match commands: each method puts one or two fixed keys into a
 * new JSONObject and returns its string form. Only buildGameRoom can return null, when either id
 * is empty, and its callers use that to decide whether to send at all.
 */
package com.tordelia.pupolar.app.battle.match;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    /**
     * Example: "g1" gives {"gameId":"g1","type":0}. JSONObject.put removes a key whose value is
     * null, so a null id yields a body without that key.
     */
    public static String buildGameCreate(String gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String buildGameId(String gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String buildFriendId(String friendId) {
        JSONObject json = new JSONObject();
        try {
            json.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * gameId is never written; the second argument goes under the key roomId.
     */
    static String buildRoomOnly(String gameId, String roomId) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildGameRoom(String gameId, String roomId) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(roomId)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Produces the same body as buildGameRoom but without the empty check, so a null or empty id
     * still yields a string.
     */
    public static String buildGameRoomUnchecked(String gameId, String roomId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Produces the same body as buildGameFriendRequest, with the keys gameId and friendId.
     */
    public static String buildGameFriend(String gameId, String friendId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String buildGameFriendRequest(String gameId, String friendId) {
        JSONObject json = new JSONObject();
        try {
            json.put("gameId", gameId);
            json.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String buildRoomId(String roomId) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Produces the same body as buildFriendId; sendFriendOnly passes a request's roomId here as
     * the friendId.
     */
    static String buildFriendOnly(String friendId) {
        JSONObject json = new JSONObject();
        try {
            json.put("friendId", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}

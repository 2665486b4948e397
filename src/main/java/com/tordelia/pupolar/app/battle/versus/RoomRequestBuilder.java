/*
 * Builds JSON request strings keyed by roomId. buildMessageRequest nests type and body as JSON
 * text under data. For example, ("r1", 2, "hi") gives roomId r1 and data holding
 * {"type":2,"body":"hi"} as a string, so the inner object must be parsed a second time.
 */
package com.tordelia.pupolar.app.battle.versus;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomRequestBuilder {

    static String buildRoomRequest(String ownerId) {
        JSONObject roomRequest = new JSONObject();
        try {
            roomRequest.put("roomId", ownerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return roomRequest.toString();
    }

    static String buildMessageRequest(String ownerId, int key, String value) {
        JSONObject messageRequest = new JSONObject();
        try {
            messageRequest.put("roomId", ownerId);

            JSONObject infoObj = new JSONObject();
            infoObj.put("type", key);
            infoObj.put("body", value);

            messageRequest.put("data", infoObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageRequest.toString();
    }

}

/*
 * Turns a room reply into a ParsedMessage by unwrapping three nested JSON layers. A non-zero code
 * or malformed outer JSON yields null.
 */
package com.tordelia.pupolar.app.battle.versus;

import org.json.JSONObject;

public class RoomResponseParser {

    static ParsedMessage parse(String response) {
        ParsedMessage info = null;
        try {
            JSONObject body = new JSONObject(response);
            int code = body.optInt("code");
            if (code == 0){
                // Created before the inner layers are parsed. If one of them fails, this message
                // is still returned with type 0 and body null.
                info = new ParsedMessage();
                String data = body.optString("data");
                JSONObject object = new JSONObject(data);
                String realBody = object.optString("data");

                JSONObject bodyObj = new JSONObject(realBody);
                info.type = bodyObj.optInt("type");
                info.body = bodyObj.optString("body");
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}

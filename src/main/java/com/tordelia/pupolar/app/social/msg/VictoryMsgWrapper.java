/*
 * Serializes a win-streak message to JSON and parses it back into the VictoryMsgBean passed at
 * construction. toJson and parseJson use the same three keys, so a string from toJson round-trips.
 * parseJson fills the wrapped bean, not the wrapper.
 */
package com.tordelia.pupolar.app.social.msg;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class VictoryMsgWrapper extends VictoryMsgBean{

    private VictoryMsgBean bean;

    public VictoryMsgWrapper(VictoryMsgBean bean) {
        this.bean = bean;
    }

    /**
     * All three values are stored as strings, the streak count included.
     */
    public static String toJson(@NonNull String continuousVictoryNum,
                                @NonNull String gameId, @NonNull String gameName) {
        JSONObject object = new JSONObject();
        try{
            object.put("continuousVictoryNum", continuousVictoryNum);
            object.put("gameId", gameId);
            object.put("gameName", gameName);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return object.toString();
    }


    public void parseJson(@NonNull String msgObject){
        // Missing keys become empty strings; invalid JSON throws before any assignment, so the
        // bean keeps its old values.
        try {
            JSONObject obj = new JSONObject(msgObject);
            String continuousVictoryNum = obj.optString("continuousVictoryNum");
            String gameId = obj.optString("gameId");
            String gameName = obj.optString("gameName");
            bean.continuousVictoryNum = continuousVictoryNum;
            bean.gameId = gameId;
            bean.gameName = gameName;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns "" on invalid JSON or an absent key.
     */
    public static String getJsonString(String msgObject, String name){

        String result = "";
        try {
            JSONObject obj = new JSONObject(msgObject);
            String resultString = obj.optString(name);
            result = resultString;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }


}

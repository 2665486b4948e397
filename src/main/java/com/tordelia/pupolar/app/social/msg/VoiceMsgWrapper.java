/*
 * Reads and rewrites the JSON for a voice message, using the keys voice_time, voice_local_path and
 * voice_is_played. toJson builds the string, and parseJson copies it into the MsgVoiceBean given
 * at construction. The static setters return an edited copy of the string with a new local path,
 * and setLocalPathUnplayed also clears the played flag.
 */
package com.tordelia.pupolar.app.social.msg;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMsgWrapper extends MsgVoiceBean {

    private MsgVoiceBean bean;

    public VoiceMsgWrapper(MsgVoiceBean bean) {
        this.bean = bean;
    }

    public static String toJson(int voiceTime, String voiceFilePath,
                                boolean voicePlayed) {
        JSONObject object = new JSONObject();
        try{
            object.put("voice_time", voiceTime);
            object.put("voice_local_path", voiceFilePath);
            object.put("voice_is_played", voicePlayed);
        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return object.toString();
    }

    public void parseJson(@NonNull String msgObject){
        try {
            JSONObject obj = new JSONObject(msgObject);
            int voiceTime = obj.optInt("voice_time");
            String voiceFilePath = obj.optString("voice_local_path");

            // A message without the flag counts as played. Only strings written by toJson with
            // false, or by setLocalPathUnplayed, show as unplayed.
            boolean voicePlayed = obj.optBoolean("voice_is_played", true);

            bean.voiceTime = voiceTime;
            bean.voiceFilePath = voiceFilePath;

            bean.voicePlayed = voicePlayed;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Other keys are kept; only the path is replaced or added. On invalid input the result is "",
     * not the original string, so a caller that stores it loses the old JSON.
     */
    public static String setLocalPath(@NonNull String msgObject, @NonNull String voiceFilePath){
        try {
            JSONObject obj = new JSONObject(msgObject);
            obj.put("voice_local_path", voiceFilePath);
            return obj.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    // 未读语音状态
    public static String setLocalPathUnplayed(@NonNull String msgObject, @NonNull String voiceFilePath) {
        try {
            JSONObject obj = new JSONObject(msgObject);
            obj.put("voice_local_path", voiceFilePath);
            obj.put("voice_is_played", false);
            return obj.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" for invalid JSON or when no path was stored.
     */
    public static String getLocalPath(@NonNull String msgObject){
        try {
            JSONObject obj = new JSONObject(msgObject);
            return obj.optString("voice_local_path");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }
}

/*
 * Converts side-bar quick-phrase messages between a JSON string holding one sideBarMsgTypeId and
 * the phrase text. toJson builds the string, parseTypeId or parseJson read the id back, and
 * getShortCutWordById turns ids 1 to 4 into string resources. For example, toJson(3) gives
 * {"sideBarMsgTypeId":3}, which parses back to 3 and then resolves to short_cut_word_3.
 */
package com.tordelia.pupolar.app.social.msg;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SideBarMsgWrapper extends MsgSideBarBean {

    private MsgSideBarBean bean;

    public SideBarMsgWrapper(MsgSideBarBean bean) {
        this.bean = bean;
    }

    public static String toJson(@NonNull int sideBarMsgTypeId) {
        JSONObject object = new JSONObject();
        try{
            object.put("sideBarMsgTypeId", sideBarMsgTypeId);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns 0 for invalid JSON or a missing key, and 0 maps to an empty phrase.
     */
    public static int parseTypeId(@NonNull String msgObject){
        try {
            JSONObject obj = new JSONObject(msgObject);
            return obj.optInt("sideBarMsgTypeId");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return 0;
    }

    public void parseJson(@NonNull String msgObject){
        try {
            JSONObject obj = new JSONObject(msgObject);
            bean.sideBarMsgTypeId = obj.optInt("sideBarMsgTypeId");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @NonNull
    public String getShortCutWord(){
        return getShortCutWordById(bean.sideBarMsgTypeId);
    }

    public static String getShortCutWordById(int typeId){
        String word = "";
        // Any id outside 1 to 4 returns an empty string, not null.
        switch (typeId){
            case 1:
                word = AppContext.context.getString(R.string.short_cut_word_1);
                break;
            case 2:
                word = AppContext.context.getString(R.string.short_cut_word_2);
                break;
            case 3:
                word = AppContext.context.getString(R.string.short_cut_word_3);
                break;
            case 4:
                word = AppContext.context.getString(R.string.short_cut_word_4);
                break;
            default:
                break;
        }
        return word;
    }
}

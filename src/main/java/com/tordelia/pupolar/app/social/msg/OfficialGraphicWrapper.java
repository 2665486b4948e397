/*
 * Parses an official picture card's JSON into a MsgOfficialGraphicBean passed in at construction.
 * parseJson writes into that wrapped bean, not into the wrapper's own inherited fields. Callers
 * therefore read the result from the bean they supplied.
 */
package com.tordelia.pupolar.app.social.msg;

import org.json.JSONObject;

public class OfficialGraphicWrapper extends MsgOfficialGraphicBean {

    private MsgOfficialGraphicBean bean;

    public OfficialGraphicWrapper(MsgOfficialGraphicBean bean) {
        this.bean = bean;
    }

    public void parseJson(String msgObject){
        // Every value is read before any is assigned, so a parse error is caught and printed and
        // leaves all fields of the bean unchanged.
        try {
            JSONObject obj = new JSONObject(msgObject);
            String imgUrl = obj.optString("img");
            int actionType = obj.optInt("action_type");
            String action= obj.optString("action");
            String title= obj.optString("title");
            String des= obj.optString("des");
            int btn = obj.optInt("btn");
            String btnTxt = obj.optString("btn_txt");
            bean.imgUrl = imgUrl;
            bean.actionType = actionType;
            bean.action = action;
            bean.title = title;
            bean.des = des;
            bean.btn = btn;
            bean.btnTxt = btnTxt;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns "" both when the text is not valid JSON and when the key is absent.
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

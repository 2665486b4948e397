/*
 * Parses an official text card's JSON keys action_type, action, title and des into the
 * MsgOfficialTxtBean given at construction, not into the wrapper itself.
 */
package com.tordelia.pupolar.app.social.msg;

import org.json.JSONObject;

public class OfficialTxtWrapper extends MsgOfficialTxtBean {
    private MsgOfficialTxtBean bean;

    public OfficialTxtWrapper(MsgOfficialTxtBean bean) {
        this.bean = bean;
    }

    public void parseJson(String msgObject){
        try {
            JSONObject obj = new JSONObject(msgObject);
            // Missing keys give 0 or an empty string. Invalid JSON leaves the bean untouched,
            // because the error is thrown before any assignment.
            int actionType = obj.optInt("action_type");
            String action= obj.optString("action");
            String title= obj.optString("title");
            String des= obj.optString("des");
            bean.actionType = actionType;
            bean.action = action;
            bean.title = title;
            bean.des = des;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns "" on invalid JSON or a missing key, the same as
     * OfficialGraphicWrapper.getJsonString.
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

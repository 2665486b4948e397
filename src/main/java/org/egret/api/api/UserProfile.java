/*
 * Plain user profile record that serializes all seven fields into one JSON object.
 */
package org.egret.api.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本信息描述
 */
public class UserProfile {

    /**
     * 用户昵称
     */
    public String nickName;

    /**
     * 用户头像网络地址
     */
    public String avatarUrl;

    /**
     * 性别
     */
    public int gender;

    /**
     * 国家、地区等
     */
    public String country;

    /**
     * 省份
     */
    public String province;

    /**
     * 城市
     */
    public String city;

    /**
     * 语言
     */
    public String language;

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Every key is written, but org.json drops a key whose value is null, so a profile
            // with no nickName yields no "nickName" entry; gender, an int, is always present.
            obj.put("nickName", this.nickName);
            obj.put("avatarUrl", this.avatarUrl);
            obj.put("gender", this.gender);
            obj.put("country", this.country);
            obj.put("province", this.province);
            obj.put("city", this.city);
            obj.put("language", this.language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}

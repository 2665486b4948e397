/*
 * Holds four permission flags and turns them into a JSON object keyed by scope names.
 */
package org.egret.api.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSettings {
    /**
     *  是否同意获取微信运动步数
     */
    public boolean werun;
    /**
     *  是否同意获取地理位置
     */
    public boolean userLocation;
    /**
     *  是否同意获取微信昵称头像等信息
     */
    public boolean userInfo;
    /**
     *  是否同意保存到相册
     */
    public boolean writePhotosAlbum;

    /**
     * Only true flags are written, so a false flag and an absent key look the same; with userInfo
     * and werun true the result holds just "scope.userInfo" and "scope.werun", each true.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            if (this.userInfo) {
                obj.put("scope.userInfo", true);
            }
            if (this.userLocation) {
                obj.put("scope.userLocation", true);
            }
            if (this.werun) {
                obj.put("scope.werun", true);
            }
            if (this.writePhotosAlbum) {
                obj.put("scope.writePhotosAlbum", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}

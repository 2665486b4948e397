/*
 * Gson model of the logged-in user: the account token, the numeric uid, the restore payload and an
 * optional masked phone number.
 */
package com.cmcm.cmgame.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {
    @SerializedName("token")
    private String token = "";
    @SerializedName("uid")
    private long uid;
    @SerializedName("restore_payload")
    private String restorePayLoad = "";
    @SerializedName("mobile")
    private Mobile mobile;

    public String getToken() {
        // A JSON null or setToken(null) still comes back as "", whereas getRestorePayLoad can
        // return null.
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getRestorePayLoad() {
        return restorePayLoad;
    }

    public void setRestorePayLoad(String restorePayLoad) {
        this.restorePayLoad = restorePayLoad;
    }

    /**
     * Null when the answer has no "mobile" object.
     */
    public Mobile getMobile() {
        return mobile;
    }

    public static class Mobile {
        @SerializedName("masked_mobile")
        private String maskedMobile;

        public String getMaskedMobile() {
            return maskedMobile;
        }
    }
}

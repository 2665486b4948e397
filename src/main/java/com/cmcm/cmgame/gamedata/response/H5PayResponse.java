/*
 * Gson model of the pay-page answer, whose data is a plain string.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.bean.CommonRes;

import com.google.gson.annotations.SerializedName;

/**
 * {"resp_common":{"ret":0,"msg":""},"data":..} carrying the H5 pay page URL.
 */
public class H5PayResponse {
    @SerializedName("resp_common")
    private CommonRes respCommon;
    @SerializedName("data")
    private String respCommon2;

    public boolean isSuccessful() {
        // False when resp_common is missing or ret is not 0. respCommon2 is not checked.
        return respCommon != null && respCommon.getRet() == 0;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public String getRespCommon2() {
        return respCommon2;
    }
}

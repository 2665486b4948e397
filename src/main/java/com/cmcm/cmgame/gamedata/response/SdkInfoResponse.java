/*
 * Gson model of the game-list answer.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.bean.CommonRes;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.google.gson.annotations.SerializedName;

/**
 * {"resp_common":{"ret":0,"msg":""},"data":..} carrying the game list.
 */
public class SdkInfoResponse {
    @SerializedName("resp_common")
    private CommonRes respCommon;
    @SerializedName("data")
    private CmGameSdkInfo respCommon2;

    public boolean isSuccessful() {
        // True only when resp_common exists and ret is 0. The data object is not inspected, so
        // callers still need to null-check respCommon2.
        return respCommon != null && respCommon.getRet() == 0;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public CmGameSdkInfo getRespCommon2() {
        return respCommon2;
    }
}

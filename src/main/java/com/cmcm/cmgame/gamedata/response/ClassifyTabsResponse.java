/*
 * Gson model of the tabs answer, where isSuccessful checks only the result code.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.bean.CommonRes;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.google.gson.annotations.SerializedName;

/**
 * {"resp_common":{"ret":0,"msg":""},"data":..} carrying the game list tabs.
 */
public class ClassifyTabsResponse {
    @SerializedName("resp_common")
    private CommonRes respCommon;
    @SerializedName("data")
    private CmGameClassifyTabsInfo respCommon2;

    public boolean isSuccessful() {
        // A missing resp_common counts as failure. Even on success, respCommon2 can still be null,
        // so check it before use.
        return respCommon != null && respCommon.getRet() == 0;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public CmGameClassifyTabsInfo getRespCommon2() {
        return respCommon2;
    }
}

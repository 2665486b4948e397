/*
 * Gson model of the related-games answer, which holds a list of game-id entries under "data".
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.bean.CommonRes;
import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * {"resp_common":{"ret":0,"msg":""},"data":..} carrying the related games.
 */
public class RelatedGamesResponse {
    @SerializedName("resp_common")
    private CommonRes respCommon;
    @SerializedName("data")
    private List<CmRelatedGameBean> respCommon2;

    public boolean isSuccessful() {
        // Success depends only on ret being 0, so a successful answer can still carry a null or
        // empty list.
        return respCommon != null && respCommon.getRet() == 0;
    }

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public List<CmRelatedGameBean> getRespCommon2() {
        return respCommon2;
    }
}

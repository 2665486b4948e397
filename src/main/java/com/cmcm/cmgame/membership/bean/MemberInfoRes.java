package com.cmcm.cmgame.membership.bean;

import com.cmcm.cmgame.bean.CommonRes;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of get_member_info: {"resp_common":{..},"is_vip":false}.
 */
public class MemberInfoRes {
    @SerializedName("resp_common")
    private CommonRes respCommon;
    @SerializedName("is_vip")
    private boolean vip;

    public CommonRes getRespCommon() {
        return respCommon;
    }

    public boolean isVip() {
        return vip;
    }
}

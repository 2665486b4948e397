/*
 * Builds the game token URL on every call, so it follows the current base URL.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.AppConfig2;

public class TokenApi {
    //获取游戏token的接口
    public static String getTokenUrl() {
        return AppConfig2.getBaseUrl() + "/v1/thirdgame/getToken";
    }
}

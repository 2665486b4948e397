package com.cmcm.cmgame.account;

public class TokenApi {
    //获取游戏token的接口
    public static String getTokenUrl() {
        // Fixed address, not derived from AppConfig2.getBaseUrl like ApiEndpoints.
        return "https://gamepay.vendor.example/v1/thirdgame/getToken";
    }
}

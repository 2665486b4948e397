/*
 * Interface fields are implicitly static final and are computed once, when the interface is first
 * initialized, so AppConfig2's base URL and test flag must already be set when any endpoint is
 * first read; later changes are not picked up.
 */
package com.cmcm.cmgame.account;

import com.cmcm.cmgame.utils.AppConfig2;

public interface ApiEndpoints {
    String sendVerifyCodeUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/send_verify_code";  // 发送验证码
    String checkMobileUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/check_mobile";  // 检测手机号
    String loginUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/login";  // 用户登录
    String bindUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/bind";  // 绑定
    String touristLoginUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/tourist_login";  // 游客登录
    String refreshTokenUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/refresh_token";  // 刷新token
    String authLoginUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/auth_login";  // Auth登录

    String checkMobileAltUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/check_mobile";  // 检测手机号
    String sendVerifyCodeAltUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/send_verify_code";  // 发送验证码

    String bindAltUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/bind";  // 绑定
    String loginAltUrl = AppConfig2.getBaseUrl() + "/xyx_sdk/user/login";  // 登录

    /**
     * Unlike the user endpoints, the stats and challenge config URLs ignore the base URL and pick
     * a fixed host by isTestEnv.
     */
    String statsUrl = AppConfig2.isTestEnv() ? "http://aixtask.test.vendor.example" +
            "/aixtask/get_stats" : "https://task.vendor.example" +
            "/aixtask/get_stats";  // 获取统计数据
    String challengeConfigUrl = AppConfig2.isTestEnv() ?
            "https://superman.vendor.example/testconfig/challenge_config/game_challenge.json" :  // 测试环境地址
            "https://superman.vendor.example/h5config/challenge_config/game_challenge.json";  // 线上环境地址
}

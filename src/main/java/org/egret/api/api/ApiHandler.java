package org.egret.api.api;

/**
 * 平台能力接口
 */
public interface ApiHandler {
    /**
     * 处理登录
     *
     * @param login 登录数据结构体
     */
    void handleLogin(Login login);

    /**
     * 处理获取用户信息
     *
     * @param getUserInfo 获取用户信息数据结构体
     */
    void handleGetUserInfo(GetUserInfo getUserInfo);

    /**
     * 处理准备完毕
     *
     * @param ready 准备完毕数据结构体
     */
    void handleReady(Ready ready);

    /**
     * 处理结束
     *
     * @param finish 结束数据结构体
     */
    void handleFinish(Finish finish);

    /**
     * 打开设置页
     *
     * @param openSetting 打开设置页数据结构体
     */
    void handleOpenSetting(OpenSetting openSetting);

    /**
     * 处理取消
     *
     * @param cancel 取消数据结构体
     */
    void handleCancel(Cancel cancel);

    /**
     * 设置授权信息
     *
     * @param setAuthSetting 设置授权信息数据结构体
     */
    void handleSetAuthSetting(SetAuthSetting setAuthSetting);

    /**
     * 获取券
     *
     * @param cardList 获取券数据结构体
     */
    void handleCardList(CardList cardList);

    /**
     * 获取代码券
     *
     * @param cardCodeList 获取代码券数据结构体
     */
    void handleCardCodeList(CardCodeList cardCodeList);

    /**
     * 拉起客服页面
     *
     * @param customerService 拉起客服页面数据结构体
     */
    void handleCustomerService(CustomerService customerService);

    /**
     * 请求授权
     *
     * @param authorize 请求授权数据结构体
     */
    void handleAuthorize(Authorize authorize);

    /**
     * 跳转其他小程序
     *
     * @param navigateToMiniProgram 跳转其他小程序数据结构体
     */
    void handleNavigate(NavigateToMiniProgram navigateToMiniProgram);

    /**
     * 探测用户信息
     *
     * @param probe 探测用户信息数据结构体
     */
    void handleProbe(Probe probe);

    /**
     * 处理分享
     *
     * @param share 分享数据结构体
     */
    void handleProbeAlt(Share share);

    /**
     * 获取用户信息的另一入口
     *
     * @param userInfoAlt 获取用户信息数据结构体
     */
    void handleUserInfoAlt(UserInfoAlt userInfoAlt);

    /**
     * 获取用户游戏进行时间
     *
     * @param playTime 获取用户游戏进行时间数据结构体
     */
    void handlePlayTime(PlayTime playTime);
}

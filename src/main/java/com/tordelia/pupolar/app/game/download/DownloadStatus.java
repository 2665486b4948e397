package com.tordelia.pupolar.app.game.download;

/**
 * 当前游戏的下载状态包括游戏id  版本号  进度
 */
class DownloadStatus {
    //游戏的id
    String gameId;
    //版本号
    int version;
    //当前下载状态的信息  比如错误名  或者加载进度
    String message;
    //下载进度
    float percent;
    //当前下载的状态
    int status;
    //实现接口的回调函数
    DownloadCallback listener;
}

/*
 * Interface through which a download task reports state changes, with extra text, and progress
 * percentages for each game id.
 */
package com.tordelia.pupolar.app.game.download;

//下载进度的接口回调
public interface DownloadCallback {
    void onStateChanged(String gameId, int state, String extra);

    //进度的实时刷新 int state表示当前的状态
    void onProgress(String gameId, float percentage, int state);
}

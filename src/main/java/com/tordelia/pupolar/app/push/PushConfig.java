/*
 * Holds the settings for timed pushes (count, interval, schedule time and schedule expression), a
 * make-up count, and the game a default push shows (id, title, icon, package url).
 * PushConfigManager fills it from JSON, or from defaultConfig when nothing parses.
 */
package com.tordelia.pupolar.app.push;

public class PushConfig {
    private int times; // 次数
    private int intervalTime; // 时间间隔
    private String scheduleTime;
    private String scheduleTimeExp;

    private String gameId;
    private String title;
    private String icon;
    private String url;
    private int singMakeupNum;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getScheduleTimeExp() {
        return scheduleTimeExp;
    }

    public void setScheduleTimeExp(String scheduleTimeExp) {
        this.scheduleTimeExp = scheduleTimeExp;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the value stored by setSingMakeupNum.
     */
    public int getAddSignLimit() {
        return singMakeupNum;
    }

    public void setSingMakeupNum(int singMakeupNum) {
        this.singMakeupNum = singMakeupNum;
    }

    /**
     * Builds and returns a new PushConfig and leaves the receiver unchanged, so callers write new
     * PushConfig().defaultConfig(). It sets scheduleTime but leaves scheduleTimeExp null, and
     * scheduleTimeExp is the field that setNextAlarmNotification schedules from.
     */
    public PushConfig defaultConfig(){
        PushConfig pushConfig = new PushConfig();
        pushConfig.setGameId("10115540993560001017");
        pushConfig.setTitle("象棋对战");
        pushConfig.setIcon("https://cdn.example/game/icon/201907262342/bchess.jpg");
        // The package url is built on ApiUrl.BASE_URL, so it follows whatever host that constant
        // names.
        pushConfig.setUrl(com.tordelia.pupolar.app.model.network.ApiUrl.BASE_URL + "/game/package/202001141624059102/32c15c49f8be4af7230f8c3135ae4042.rpk");

        pushConfig.setTimes(2);
        pushConfig.setSingMakeupNum(2);
        pushConfig.setIntervalTime(240);
        pushConfig.setScheduleTime("08:30");
        return pushConfig;
     }
}

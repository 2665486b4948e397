/*
 * Holds one set of interstitial display settings as plain fields with getters and setters, with no
 * checks or derived values. InterstitialConfigStore fills all eleven fields from shared
 * preferences in one pass, so a freshly loaded object carries the store's defaults for anything
 * never saved.
 */
package com.tordelia.pupolar.app.splash;

import java.util.Set;

public class InterstitialConfig {

    // 是否显示 false=不显示 true=显示
    private boolean show;

    // 图片路径
    private String imageUrl;

    // 点击操作类型
    private int actionType;

    // 跳转地址
    private String actionUrl;

    // 网页标题
    private String actionTitle;

    // 开始时间
    private long startTime;

    // 结束时间
    private long endTime;

    // 最多次数
    private int maxTimes;

    // 间隔时间
    private long interval;

    // 已展示广告时间
    private Set<String> showTimes;

    // 标签
    private String tag;

    /**
     * False when loaded with no saved value.
     */
    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    /**
     * Start and end times are raw longs with no unit or ordering enforced here; both load as 0
     * when unset.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Loads as 0 when unset; nothing in this class counts showings against it.
     */
    public int getMaxTimes() {
        return maxTimes;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * May be null when no set was saved; returns the held set itself, so changes made through it
     * alter this config.
     */
    public Set<String> getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(Set<String> showTimes) {
        this.showTimes = showTimes;
    }
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}

/*
 * Holds the data for one push notification: the target game and url, the title, description and
 * button text, and the image sources. Images are given either as drawable resource ids or as
 * remote urls, and localRes tells which pair to use. There is no logic beyond getters, setters and
 * a toString for logging.
 */
package com.tordelia.pupolar.app.push.model;

import androidx.annotation.NonNull;

public class NotificationBean {

    private String gameId;
    private String url;
    private String extra;
    private String extraData;
    /**
     * When true, readers take the images from bgResId and iconResId; when false, from bgIconUrl
     * and iconUrl. OverlayNotificationService branches on it this way for the background image.
     */
    private boolean localRes;
    /**
     * Int fields default to 0, so an id that was never set reads back as 0.
     */
    private int bgResId;
    private String bgIconUrl;
    private int iconResId;
    private String iconUrl;
    private String title;
    private String description;
    private String buttonText;
    private int displayType;
    private int sortOrder;

    public int getDisplayType() {
        return displayType;
    }
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public void setExtra(String extra){
        this.extra = extra;
    }
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
    public boolean isLocalRes() {
        return localRes;
    }

    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgIconUrl() {
        return bgIconUrl;
    }

    public void setBgIconUrl(String bgIconUrl) {
        this.bgIconUrl = bgIconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out extra, extraData, displayType and sortOrder, so those never appear in logged
        // output.
        return "NotificationBean: gameId = " + gameId + ", url = " + url + ", isLocalRes = " + localRes
            + ", bgResId = " + bgResId + ", bgIconUrl = " + bgIconUrl + ", iconResId = " + iconResId
            + ", iconUrl = " + iconUrl + ", title = " + title + ", description = " + description + ", buttonText = " + buttonText;
    }
}

/*
 * Holds one notification's title, text, icon, link, game id and button label, parsed by Gson from
 * a push's JSON. No field is checked here: any string may be null, and customView is false when
 * missing.
 */
package com.tordelia.pupolar.app.push.model;

/**
 * One push to show as a notification. Platform pushes arrive as JSON (Gson: the field names are
 * the keys); customView asks for the custom RemoteViews layout.
 */
public class PushMessage {

    private String title;
    private String description;
    private String icon;
    private String url;
    private String gameId;
    private String buttonText;
    /**
     * A JSON boolean. A missing key leaves it false, so the standard notification layout is the
     * default.
     */
    private boolean customView;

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

    public boolean isCustomView() {
        return customView;
    }

    public void setCustomView(boolean customView) {
        this.customView = customView;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "title=" + title +
                ", description=" + description +
                ", icon=" + icon +
                ", url=" + url +
                ", gameId=" + gameId +
                ", buttonText=" + buttonText +
                ", customView=" + customView +
                '}';
    }
}

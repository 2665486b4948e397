package com.cmcm.cmgame.report;

/**
 * Where a game was clicked: page, section, version, column and row. Travels with the game into
 * H5GameActivity for its start report.
 */
public class ReportItem {
    public final String itemId;
    public final String action;
    public final String scene;
    public final int posX;
    public final int posY;

    public ReportItem(String itemId, String action, String scene, int posX, int posY) {
        this.itemId = itemId;
        this.action = action;
        this.scene = scene;
        this.posX = posX;
        this.posY = posY;
    }
}

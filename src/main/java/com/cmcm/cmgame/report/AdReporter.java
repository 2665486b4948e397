package com.cmcm.cmgame.report;

import org.json.JSONArray;

import java.util.List;

/**
 * Views and clicks of games in the search and favourite lists.
 */
public class AdReporter {
    private static final AdReporter instance = new AdReporter();

    public static AdReporter getInstance() {
        return instance;
    }

    public void recordClick(String gameId, String keyword, List<String> tags, String itemId, String action,
                            String scene, int posX, int posY) {
        record("click", gameId, keyword, tags, itemId, action, scene, posX, posY);
    }

    public void recordView(String gameId, String keyword, List<String> tags, String itemId, String action,
                           String scene, int posX, int posY) {
        record("view", gameId, keyword, tags, itemId, action, scene, posX, posY);
    }

    private void record(String type, String gameId, String keyword, List<String> tags, String itemId,
                        String action, String scene, int posX, int posY) {
        ReportSender.send("gamesdk_search", ReportSender.row(
                "type", type, "game_id", gameId, "keyword", keyword == null ? "" : keyword,
                "tags", tags == null ? new JSONArray() : new JSONArray(tags),
                "item_id", itemId, "action", action, "scene", scene, "pos_x", posX, "pos_y", posY));
    }

    public static class ReportItem extends com.cmcm.cmgame.report.ReportItem {
        public ReportItem(String itemId, String action, String scene, int posX, int posY) {
            super(itemId, action, scene, posX, posY);
        }
    }
}

package com.cmcm.cmgame.report;

/**
 * Events of the game list page.
 */
public class GameMainReport {
    public void reportState(int state) {
        ReportSender.send("gamesdk_main", ReportSender.row("state", state));
    }

    public void reportTab(String gameName, String tabName) {
        ReportSender.send("gamesdk_main", ReportSender.row(
                "state", 2, "game_name", gameName == null ? "" : gameName, "tab_name", tabName == null ? "" : tabName));
    }
}

package com.cmcm.cmgame.report;

/**
 * Quit-dialog outcomes: 1 shown, 2 recommended game started, 3 quit, 4 cancel.
 */
public class GameExitReport {
    public void reportGameExit(byte action, byte style, String name, byte source) {
        ReportSender.send("gamesdk_game_exit", ReportSender.row(
                "action", (int) action, "style", (int) style, "name", name == null ? "" : name, "source", (int) source));
    }
}

package com.cmcm.cmgame.report;

public class H5ErrorReport {
    public static void reportError(String where, int code, String message) {
        ReportSender.send("gamesdk_h5_error", ReportSender.row(
                "where", where, "code", code, "message", message == null ? "" : message));
    }
}

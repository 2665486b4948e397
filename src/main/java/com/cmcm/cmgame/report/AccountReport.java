package com.cmcm.cmgame.report;

public class AccountReport {
    public void reportAccount(String entry, int action, String phone, String result) {
        ReportSender.send("gamesdk_account", ReportSender.row(
                "entry", entry, "action", action, "phone", phone, "result", result));
    }
}

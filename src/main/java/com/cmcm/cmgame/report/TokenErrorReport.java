package com.cmcm.cmgame.report;

/**
 * api: 1 guest login, 2 token refresh, 3 game token, 4 auth login. errorType: 1 failed, 2 empty
 * data, 3 exception.
 */
public class TokenErrorReport {
    public void reportTokenError(int api, int errorType, String errorMsg, String request, String response) {
        ReportSender.send("gamesdk_token_error", ReportSender.row(
                "api", api, "error_type", errorType, "error_msg", errorMsg,
                "request", request == null ? "" : request, "response", response == null ? "" : response));
    }
}

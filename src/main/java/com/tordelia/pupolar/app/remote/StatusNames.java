/*
 * Turns the numeric login and connect statuses used by SocketClientImpl into log labels.
 */
package com.tordelia.pupolar.app.remote;

public class StatusNames {

    public static String getLoginStatusText(int status) {
        switch (status) {
            case 7:
                return "UnLogin";
            case 8:
                return "Login....";
            case 6:
                return "LoggedIn";
        }
        // Any unlisted code gives null, which string concatenation in the log lines prints as
        // null.
        return null;
    }

    public static String getConnectStatusText(int status) {
        switch (status) {
            case 3:
                return "Disconnected";
            case 2:
                return "Connecting";
            case 1:
                return "Connected";
        }
        return null;
    }
}

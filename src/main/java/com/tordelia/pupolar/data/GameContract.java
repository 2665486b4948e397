/*
 * Defines the content URIs by which callers address each data set, all under one content
 * authority. Each nested class holds the URI for one set, built by appending a single path segment
 * to the root, so changing the root moves every path with it.
 */
package com.tordelia.pupolar.data;

import android.net.Uri;

public class GameContract {
    /**
     * Root URI. Its authority, com.tordelia.pupolar.data, is the part a ContentResolver uses to
     * pick the provider, and every nested URI below inherits it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.tordelia.pupolar.data");

    public static final class GameViewContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "game_view");
    }

    public static final class TaskContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "task");
    }

    public static final class MyGamesContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "my_games");
    }

    public static final class GameTopicContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "game_topic");
    }

    public static final class BattleRecordContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "battle_record");
    }

    public static final class HomeSnapContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "home_snap");
    }

    public static final class DownloadedGamesContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "downloaded_games");
    }

    public static final class BannerContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "banner");
    }

    public static final class GamesContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "games");
    }

    public static final class ProfileInfoContract {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(GameContract.CONTENT_URI, "profile_info");
    }

    /**
     * Unlike its siblings, this class carries three URIs, each named for one login operation
     * rather than one data set, and none is called CONTENT_URI.
     */
    public static final class LoginContract {
        public static final Uri LOGIN_URI = Uri.withAppendedPath(
                GameContract.CONTENT_URI, "login");
        public static final Uri LOGIN_OUT_URI = Uri.withAppendedPath(
                GameContract.CONTENT_URI, "login_out");
        public static final Uri DELETE_HISTORY_LOGIN_INFO_URI = Uri.withAppendedPath(
                GameContract.CONTENT_URI, "delete_history_login_info");
    }
}

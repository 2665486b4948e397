/*
 * Opens a game only when a local download exists for its source id: it asks DownloadDetector for
 * the downloaded path and, if one is found, starts an ACTION_VIEW intent for the game's deep link
 * with that path appended as a query parameter.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tordelia.pupolar.app.game.download.DownloadDetector;
import com.tordelia.pupolar.app.game.gamelist.bean.GameBean;

public class GameLauncher {
    public static boolean openGame(Context context, GameBean gameBean) {
        if (gameBean == null) {
            return false;
        }
        // A null bean returns false before any lookup, so callers can pass list entries directly.
        return openDeepLink(context, gameBean.mSourceId, gameBean.mDeepLink);
    }

    public static boolean openDeepLink(Context context, String sourceId, String deepLink) {
        if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(deepLink) || context == null) {
            return false;
        }

        DownloadDetector downloadDetector = DownloadDetector.getInstance(context.getApplicationContext());

        String downloadedPath = downloadDetector.getDownloadedPath(sourceId);
        if (!TextUtils.isEmpty(downloadedPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri deepLinkUri = Uri.parse(deepLink);
            Uri.Builder uriBuilder = deepLinkUri.buildUpon();
            // The path is added as an encoded fileUrl parameter after any existing query, e.g. a
            // link with ?x=1 ends up as ?x=1&fileUrl=<encoded path>.
            uriBuilder.appendQueryParameter("fileUrl", downloadedPath);
            deepLinkUri = uriBuilder.build();
            intent.setData(deepLinkUri);
            context.startActivity(intent);
            return true;
        }

        // With no downloaded path no intent is started and false tells the caller nothing was
        // opened.
        return false;
    }

    public static boolean isDownloaded(Context context, String sourceId) {
        if (sourceId == null) {
            return false;
        }
        if (TextUtils.isEmpty(sourceId) || context == null) {
            return false;
        }

        DownloadDetector downloadDetector = DownloadDetector.getInstance(context.getApplicationContext());
        String downloadedPath = downloadDetector.getDownloadedPath(sourceId);
        // Being downloaded means only that DownloadDetector returns a non-empty path for the id.
        return !TextUtils.isEmpty(downloadedPath);
    }
}

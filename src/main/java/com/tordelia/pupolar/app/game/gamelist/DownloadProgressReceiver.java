/*
 * Receives broadcasts with the "download.action" action and forwards them to a single listener,
 * either progress, completion or error. The "download.action.tag" extra selects the callback, and
 * every callback receives the "gameId" extra.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadProgressReceiver extends BroadcastReceiver {
    public interface DownloadProgressListener {
        void onProgressUpdate(String gameId, int percent, String info);
        void onDownloadComplete(String gameId, String fileUrl);
        void onError(String gameId, String info);
    }
        
    private DownloadProgressListener listener;

    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive before setListener, or after it was set to null, are silently
        // dropped.
        if (listener != null && "download.action".equals(action)) {
            String actionTag = intent.getStringExtra("download.action.tag");
            String gameId = intent.getStringExtra("gameId");
            if ("download.action.onProgressUpdate".equals(actionTag)) {
                // A missing "percent" extra is reported as 0.
                int percentage = intent.getIntExtra("percent", 0);
                String info = intent.getStringExtra("info");
                listener.onProgressUpdate(gameId, percentage, info);
            } else if ("download.action.onDownloadComplete".equals(actionTag)) {
                String fileUrl = intent.getStringExtra("fileUrl");
                listener.onDownloadComplete(gameId, fileUrl);
            } else if ("download.action.onError".equals(actionTag)) {
                String info = intent.getStringExtra("info");
                listener.onError(gameId, info);
            }
        }
    }
}

/*
 * Bound service that runs game downloads for clients talking through a Messenger. Clients send
 * what 10 or 11 with replyTo to register or unregister, and what 12 with a Bundle of "gameIds" and
 * "priority" to start downloads. Each game is submitted to DownloadManager with its own listener,
 * and all listeners share the client list. Listeners send 13 for progress, 14 for success and 15
 * for failure to every registered client, dropping any client whose send throws.
 */
package com.tordelia.pupolar.app.game.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.EventReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameDownloadService extends Service {

    /**
     * The handler binds to the looper of the thread that constructs the service, so incoming
     * messages are handled there.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    private DownloadManager downloader; //下载管理器
    private ArrayList<Messenger> clients = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        downloader = DownloadManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    void startDownloads(String[] gameIds, int priority) {
        // A Bundle without "gameIds" gives null, and nothing is started.
        if (gameIds == null) return;

        for (String gameId : gameIds) {
            // A new listener per game gives each one its own start time for the elapsed-time
            // report.
            downloader.submit(gameId, priority,
                    new MessengerDownloadListener(this, clients));
        }
    }

    private static class MessengerDownloadListener implements DownloadCallback{
        private List<Messenger> clients;
        /**
         * Set when the listener is built, just before submit, so the success report measures time
         * from submission.
         */
        private long startTime = SystemClock.uptimeMillis();
        private Context context;

        public MessengerDownloadListener(Context context, List<Messenger> clients) {
            this.clients = clients;
            this.context = context.getApplicationContext();
        }

        @Override
        public void onStateChanged(String gameId, int status, String errorInfo) {
            if (status == 0) {
                long end = SystemClock.uptimeMillis();
                // Integer division floors the elapsed time; for example, 12500 ms reports "12".
                long seconds = (end-startTime)/1000;
                EventReporter.reportDownloadEvent(String.valueOf(seconds), gameId);
            }
            for (Iterator<Messenger> i = clients.iterator(); i.hasNext(); ) {
                Messenger client = i.next();
                Message msg = null;
                Bundle data = new Bundle();
                data.putString("extra", errorInfo);
                data.putString("gameId", gameId);
                // Only statuses 0 and -1 produce a message; for any other status msg stays null
                // and no client is sent anything.
                switch(status) {
                    case 0: // success
                        msg = Message.obtain(null, 14, data);
                        break;
                    case -1: // failed
                        msg = Message.obtain(null, 15, data);
                        break;
                }

                if (msg != null) {
                    try {
                        client.send(msg);
                    } catch (Exception e) {
                        // Iterator.remove drops a client whose send threw without breaking the
                        // loop over the rest.
                        i.remove();
                    }
                }
            }
        }

        @Override
        public void onProgress(String gameId, float progress, int state) {
            for (Iterator<Messenger> i = clients.iterator(); i.hasNext(); ) {
                Messenger client = i.next();
                Bundle data = new Bundle();
                // State 1 attaches the downloading text and state 2 the unzip text; any other
                // state sends no "extra".
                if(state == 1) {
                    data.putString("extra", context.getString(R.string.game_downloading));
                }else if(state == 2){
                    data.putString("extra", context.getString(R.string.game_unzip));
                }
                data.putString("gameId", gameId);
                // The float progress is floored; for example, 42.7 becomes 42.
                data.putInt("percent", (int) Math.floor(progress));
                Message msg = Message.obtain(null, 13, data);
                if (msg != null) {
                    try {
                        client.send(msg);
                    } catch (Exception e) {
                        i.remove();
                    }
                }
            }
        }

    }


    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: // register client
                    // The same Messenger can be added twice, and unregistering removes only its
                    // first occurrence.
                    clients.add(msg.replyTo);
                    break;
                case 11: // unregister client
                    clients.remove(msg.replyTo);
                    break;
                case 12: // download games
                    Bundle bundle = (Bundle) msg.obj;
                    String[] gameIds = bundle.getStringArray("gameIds");
                    // A missing priority defaults to -1 before being passed to submit.
                    int priority = bundle.getInt("priority", -1);
                    startDownloads(gameIds, priority);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}

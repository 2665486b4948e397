/*
 * Shares one SocketServiceClient among app components and fans its incoming messages out to
 * subscribers. Each message is parsed from JSON into a MessageBody on a private callback thread.
 * It is then passed to every subscriber whose accepts returns true for its type and code. send
 * turns a MessageBody into JSON, hands it to the client and returns the client's PendingRequest.
 */
package com.tordelia.pupolar.app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocketDispatcher {

    private List<Subscriber> listeners = Collections.synchronizedList(new ArrayList<>());

    private static SocketDispatcher instance;
    private SocketServiceClient client;
    private Handler handler;

    private SocketServiceClient.MessageListener callback = new SocketServiceClient.MessageListener() {
        @Override
        public void onMessage(String message) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    MessageBody body = new Gson().fromJson(message, MessageBody.class);

                    // Iterates a copy, so a subscriber added during dispatch does not disturb the
                    // loop and only sees later messages.
                    for (Subscriber listener : new ArrayList<>(listeners)) {
                        if (listener.accepts(body.msgType, body.code)) {
                            listener.onMessage(body.code, body.payload);
                        }
                    }
                }
            };

            handler.post(r);
        }
    };

    private SocketDispatcher(Context context) {
        HandlerThread callbackThread = new HandlerThread("Dispatcher_callback");
        callbackThread.start();
        handler = new Handler(callbackThread.getLooper());

        client = SocketServiceClient.getInstance(context);
        client.addListener(callback);
    }

    public void addListener(Subscriber listener) {
        listeners.add(listener);
    }

    public static synchronized SocketDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (SocketDispatcher.class) {
                if (instance == null) {
                    instance = new SocketDispatcher(context);
                }
            }
        }

        return instance;
    }

    public PendingRequest send(MessageBody body) {
        Gson gson = new Gson();
        String message = gson.toJson(body);
        return client.sendMessage(message);
    }
}

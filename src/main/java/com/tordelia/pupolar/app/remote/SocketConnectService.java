/*
 * Runs a socket connection inside a bound service and relays it to other components through
 * Messengers. Clients bind, register their replyTo Messenger, and then send connect, disconnect
 * and send requests. IncomingHandler turns these into tasks on a dedicated request thread, so
 * socket work stays off the main thread and runs in arrival order. The socket client is built with
 * a separate response handler. Its data and event callbacks are wrapped in Bundles and sent to
 * every registered client, and any client whose process is gone is dropped.
 */
package com.tordelia.pupolar.app.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.b.SocketClientImpl;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketConnectService extends Service {

    final String tag = "SocketConnectService";

    private SocketClient socketClient;
    /**
     * The request thread serializes connect, disconnect and send. The response handler is given to
     * the socket client and is also the target of each outgoing reply Message.
     */
    private HandlerThread requestThread, responseThread;
    private Handler requestHandler, responseHandler;
    private final String serverHost = ApiUrl.SOCKET_HOST;
    private final int serverPort = ApiUrl.SOCKET_PORT;
    /**
     * IncomingHandler is created without a Looper during construction, which happens on the main
     * thread, so client messages are handled there.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Iteration must still hold the list's own lock, as sendToClients does.
     */
    private List<Messenger> clients = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(tag, "SocketConnectService  onCreate");

        requestThread = new HandlerThread("SocketRequestThread");
        requestThread.start();
        requestHandler = new Handler(requestThread.getLooper());

        responseThread = new HandlerThread("SocketResponseThread");
        responseThread.start();
        responseHandler = new Handler(responseThread.getLooper());

        // Runs after both threads have started: the client gets the response handler, and the
        // listener is attached before any connect request can arrive through the binder.
        socketClient = new SocketClientImpl(this, responseHandler, serverHost, serverPort);
        socketClient.setListener(socketListener);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client talks to this one Messenger, and through it to the single socket
        // client.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug(tag, "SocketConnectService  onDestroy");

        // Disconnect and release run here directly, not on the request thread. Queued requests are
        // dropped first; both HandlerThreads then stop after any remaining due tasks have run.
        requestHandler.removeCallbacksAndMessages(null);
        socketClient.disconnect();
        socketClient.release();

        requestThread.quitSafely();
        responseThread.quitSafely();
    }

    /**
     * Two fixed reply codes: 26 goes out for socket events and 25 for socket data, as chosen in
     * socketListener below.
     */
    private void sendDataToClients(Bundle bundle) {
        sendToClients(26, bundle);
    }

    private void sendEventToClients(Bundle bundle) {
        sendToClients(25, bundle);
    }

    /**
     * Locks the list for the whole loop, as iterating a synchronized list requires. A fresh
     * Message is obtained for each client because a Message can be sent only once, and all of them
     * carry the same Bundle. A RemoteException removes that client through the iterator, which
     * avoids a ConcurrentModificationException.
     */
    private void sendToClients(int replyCode, Bundle bundle) {
        synchronized (clients) {
            Iterator<Messenger> iterator = clients.iterator();
            while (iterator.hasNext()) {
                Messenger client = iterator.next();
                Message msg = Message.obtain(responseHandler, replyCode, bundle);
                try {
                    client.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    //客户端进程不存在
                    iterator.remove();
                }
            }
        }
    }

    private ClientCallback socketListener = new ClientCallback() {

        // Raw data is passed through unchanged under the data key and sent with code 25.
        @Override
        public void onData(String data) {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            sendEventToClients(bundle);
        }

        // The code is wrapped in a JSON object, so code 0 becomes the string {"data":0}. That
        // string is placed under data next to the message id and sent with code 26.
        @Override
        public void onEvent(String msgId, int code) {
            Bundle bundle = new Bundle();
            bundle.putString("msgid", msgId);
            JSONObject obj = new JSONObject();
            try {
                obj.put("data", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString("data", obj.toString());
            sendDataToClients(bundle);
        }
    };

    /**
     * Reads msgid and send_data from the client's Bundle on the main thread but defers parsing to
     * the request thread. There Gson maps send_data onto MessageBody, where a null send_data gives
     * a null body. The result is wrapped together with the id in a SocketMessage for the socket
     * client.
     */
    private void sendRequest(Bundle bundle) {
        final String msgId = bundle.getString("msgid");
        final String sendData = bundle.getString("send_data");
        Logger2.debug(tag, "send data:" + sendData);

        Runnable message = new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                MessageBody requestBody = gson.fromJson(sendData, MessageBody.class);
                SocketMessage message = new SocketMessage();
                message.msgId = msgId;
                message.body = requestBody;
                socketClient.send(message);
            }
        };
        requestHandler.post(message);
    }

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 20 to 24 are the requests the log lines name; anything else is logged and
            // passed to Handler's default handling.
            switch (msg.what) {
                case 20: {
                    Logger2.debug(tag, "msg: MSG_REGISTER_CLIENT");
                    // Adds the sender's replyTo. Registering the same Messenger twice puts it in
                    // the list twice, and it then receives each reply twice.
                    clients.add(msg.replyTo);

                    break;
                }
                case 21: {
                    Logger2.debug(tag, "msg: MSG_UNREGISTER_CLIENT");
                    // Removes one matching entry; a client that never registered leaves the list
                    // unchanged.
                    clients.remove(msg.replyTo);
                    break;
                }
                case 22: {
                    Logger2.debug(tag, "msg: MSG_CONNECT");
                    requestHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            socketClient.connect();
                        }
                    });
                    break;
                }
                case 23: {
                    Logger2.debug(tag, "msg: MSG_DISCONNECT");
                    requestHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            socketClient.disconnect();
                        }
                    });
                    break;
                }
                case 24: {
                    Logger2.debug(tag, "msg: MSG_SEND");
                    // The payload Bundle arrives in msg.obj and must hold the msgid and send_data
                    // keys that sendRequest reads.
                    Bundle data = (Bundle) msg.obj;
                    sendRequest(data);
                    break;
                }
                default:
                    Logger2.debug(tag, "msg: default" + msg);
                    super.handleMessage(msg);
            }
        }
    }
}

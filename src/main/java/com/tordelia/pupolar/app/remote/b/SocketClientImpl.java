/*
 * Runs one socket connection to ip and port and holds application messages back until a login
 * handshake succeeds. Two StatusObservables track connect status (1, 2, 3) and login status (6, 7,
 * 8), and their listeners drive the queue: it is sent when login reaches 6, failed with 101 when
 * connect status drops to 3, and failed with 110 when login falls to 7. send queues a message and
 * starts connecting; the callback that sets connect status 1 also sends the login request, whose
 * response sets the login status. Each message sent reaches ClientCallback.onEvent with 100 when
 * its write completes, and other incoming packets reach onData as JSON.
 */
package com.tordelia.pupolar.app.remote.b;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tordelia.pupolar.app.remote.ClientCallback;
import com.tordelia.pupolar.app.remote.MessageBody;
import com.tordelia.pupolar.app.remote.SocketClient;
import com.tordelia.pupolar.app.remote.SocketMessage;
import com.tordelia.pupolar.app.remote.SocketPacket;
import com.tordelia.pupolar.app.remote.StatusNames;
import com.tordelia.pupolar.app.remote.a.LoginPayload;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.NetworkUtil2;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Queue;

public class SocketClientImpl implements SocketClient {

    private Context context;
    private Handler handler;

    private com.g.a.b.a.b.a.c.c_2 socketClient;
    private com.g.a.b.a.b.a.a_2 socketOptions;
    private ReconnectManager reader;

    private ClientCallback listener;

    /**
     * Messages waiting for login, guarded by the queue's own monitor and emptied only by
     * flushQueue or failPending.
     */
    private final Queue<SocketMessage> pendingQueue = new ArrayDeque<SocketMessage>();
    /**
     * Holds each packet given to sendImpl, with its msgId, until the write callback reports it.
     * Since PacketMessage keeps Object equality, only the same instance matches.
     */
    private Hashtable<PacketMessage, String> pendingWrites = new Hashtable<PacketMessage, String>();

    private StatusObservable connectStatus;
    private StatusObservable loginStatus;


    public SocketClientImpl(Context context, Handler handler, String ip, int port) {
        this.context = context;
        this.handler = handler;

        // connect status: 1 connected, 2 connecting, 3 disconnected
        connectStatus = new StatusObservable(3);
        // The listener is attached after the initial 3 is in place, so construction triggers no
        // failPending. This field and socketListener are already set here, because Java runs field
        // initializers before the constructor body even when they are written below it.
        connectStatus.setListener(connectStatusListener);

        // login status: 6 logged in, 7 not logged in, 8 logging in
        loginStatus = new StatusObservable(7);
        loginStatus.setListener(loginStatusListener);

        com.g.a.b.a.b.a.c_2.a(true);
        com.g.a.a.e.c_2.a(true);
        com.g.a.a.e.c_2.a(new SocketLogger());

        com.g.a.b.a.b.a.c_2.a_2 builder = new com.g.a.b.a.b.a.c_2.a_2();
        socketOptions = new com.g.a.b.a.b.a.a_2(ip, port);
        reader = new ReconnectManager();
        builder.a(reader)
                .b(10)
                .a(new HeaderParser())
                .a(30000L)
                .a(3)
                .a(new HandlerDispatcher(handler));
        socketClient = com.g.a.b.a.b.a_2.a(socketOptions).a(builder.a());
        socketClient.b(socketListener);
    }

    private StatusObservable.StatusListener connectStatusListener = new StatusObservable.StatusListener() {
        @Override
        public void onStatusChanged(int status) {
            // Fires only on a change to 3, so the queue fails with 101 once per drop; statuses 1
            // and 2 leave the queue alone.
            if (status == 3) {
                failPending(101);
            }

        }
    };

    private StatusObservable.StatusListener loginStatusListener = new StatusObservable.StatusListener() {
        @Override
        public void onStatusChanged(int status) {
            // 6 sends everything queued, 7 fails it with 110, and 8, set while the login request
            // is out, leaves it waiting.
            if (status == 6) {
                flushQueue();
            } else if (status == 7) {
                failPending(110);
            }
        }
    };

    @Override
    public void setListener(ClientCallback listener) {
        this.listener = listener;
    }

    @Override
    public void send(SocketMessage message) {
        Logger2.debug("OkSocketImpl", "send msg");
        enqueue(message);
        connectSocket();
        Logger2.debug("OkSocketImpl", "ConnectStatusObserver.Status: " + StatusNames.getConnectStatusText(connectStatus.getStatus()));
        if (connectStatus.getStatus() == 3) {
            Logger2.debug("OkSocketImpl", "DISCONNECTED");
            failPending(101);
        }
        Logger2.debug("OkSocketImpl", "LoginStatusObserver.Status: " + StatusNames.getLoginStatusText(loginStatus.getStatus()));
        if (loginStatus.getStatus() == 6) {
            flushQueue();
        }

    }

    @Override
    public void release() {
        if (socketClient != null) {
            socketClient.a(socketListener);
        }
    }

    @Override
    public void connect() {
        connectSocket();
    }

    @Override
    public void disconnect() {
        Logger2.debug("OkSocketImpl", "stopConnect");
        if (socketClient != null && socketClient.e()) {
            socketClient.c();
        }
    }

    private void enqueue(SocketMessage packet) {
        synchronized (pendingQueue) {
            pendingQueue.offer(packet);
        }
    }

    /**
     * Returns early when socketClient.e() is true. With no network it sets 3, which fails the
     * queue with 101 only if the status was not already 3; otherwise it calls socketClient.b() and
     * sets 2, which the status listener ignores.
     */
    private void connectSocket() {
        Logger2.debug("OkSocketImpl", "enter connecting....");
        if (socketClient == null || socketClient.e()) {
            Logger2.debug("OkSocketImpl", "has connected");
            return;
        }

        if (!NetworkUtil2.isNetworkAvailable(context)) {
            connectStatus.setStatus(3);
            Logger2.debug("OkSocketImpl", "Network available");
            return;
        }

        Logger2.debug("OkSocketImpl", "connecting....");
        socketClient.b();
        connectStatus.setStatus(2);

    }

    /**
     * The packet is registered before it is handed over, so the write callback finds its msgId
     * even if it comes at once. Returns false without registering when socketClient is null or e()
     * is false.
     */
    private boolean sendImpl(String msgId, PacketMessage msg) {
        com.g.a.b.a.b.a.c.c_2 client = socketClient;
        if (client != null && client.e()) {
            pendingWrites.put(msg, msgId);
            client.b(msg);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends in arrival order. A message that sendImpl refuses is reported with 101 and dropped,
     * not requeued. The loop holds the queue lock, so send calls from other threads wait.
     */
    private void flushQueue() {
        SocketMessage msg;
        synchronized (pendingQueue) {
            while (!pendingQueue.isEmpty()) {
                msg = pendingQueue.poll();
                boolean result = sendImpl(msg.msgId, new PacketMessage(msg.body));
                Logger2.debug("OkSocketImpl", "sendImpl.. result: " + result);
                if (!result) {
                    notifyResult(msg.msgId, 101);
                }
            }
        }
    }

    private void failPending(int errorCode) {
        SocketMessage msg;
        synchronized (pendingQueue) {
            while (!pendingQueue.isEmpty()) {
                msg = pendingQueue.poll();
                notifyResult(msg.msgId, errorCode);
            }
        }
    }

    /**
     * With no listener set, results are discarded.
     */
    private void notifyResult(String msgId, int errorCode) {
        if (listener != null) {
            listener.onEvent(msgId, errorCode);
        }
    }

    /**
     * Only 0 counts as success: 6 flushes the queue through loginStatusListener, and any other
     * code moves to 7, which fails the queue with 110.
     */
    private void handleLoginResult(int resCode) {
        if (resCode == 0) {
            loginStatus.setStatus(6);
        } else {
            Logger2.debug("OkSocketImpl", "login fail: resCode == " + resCode);
            loginStatus.setStatus(7);
        }

    }

    /**
     * If LoginPayload returns null, nothing is sent and login stays at 7, so queued messages wait
     * until a connect drop fails them.
     */
    private void sendLoginRequest() {
        MessageBody packet = new MessageBody();
        packet.msgType = 3;
        packet.code = 1;
        packet.payload = LoginPayload.buildLoginJson(context);

        if (!TextUtils.isEmpty(packet.payload) && socketClient != null) {
            socketClient.b(new PacketMessage(packet));
            loginStatus.setStatus(8);
        }
    }

    private com.g.a.b.a.b.a.a.b_2 socketListener = new com.g.a.b.a.b.a.a.b_2() {
        @Override
        public void b(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
            Logger2.debug("OkSocketImpl", "onSocketConnectionFailed");
            connectStatus.setStatus(3);
            loginStatus.setStatus(7);

        }

        @Override
        public void a(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
            Logger2.debug("OkSocketImpl", "onSocketDisconnection");
            connectStatus.setStatus(3);
            loginStatus.setStatus(7);
        }

        @Override
        public void a(com.g.a.b.a.b.a.a_2 info, String action) {
            Logger2.debug("OkSocketImpl", "onSocketConnectionSuccess " + action);
            connectStatus.setStatus(1);
            sendLoginRequest();
            socketClient.f().a(new PulseMessage());
        }

        @Override
        public void a(com.g.a.b.a.b.a.a_2 info, String action, com.g.a.a.b.a.d write) {
            if (write instanceof PacketMessage) {
                MessageBody header = ((PacketMessage) write).getHeader();
                if (header != null && header.msgType == 3 && header.code == 1) {
                    Logger2.debug("OkSocketImpl", "onSocketWriteResponse send login success");
                    socketClient.f().a();
                } else {
                    Logger2.debug("OkSocketImpl", "onSocketWriteResponse:" + write.toString());
                }
            }

            String sendingId = pendingWrites.get(write);
            if (sendingId != null && action.equals("action_write_complete")) {
                notifyResult(sendingId, 100);
                pendingWrites.remove(write);
            }
        }

        @Override
        public void a(com.g.a.b.a.b.a.a_2 info, com.g.a.a.b.a.b_2 pulse) {
            Logger2.debug("OkSocketImpl", "onPulseSend");
        }

        @Override
        public void a(com.g.a.b.a.b.a.a_2 info, String action, com.g.a.a.c.a_2 data) {
            byte[] headerData = data.a();
            byte[] bodyData = data.b();
            SocketPacket packet = new SocketPacket(headerData, bodyData);
            Logger2.debug("OkSocketImpl", "onSocketReadResponse [module:" + packet.getType() + "],[cmd:" + packet.getVersion() + "],[body:" + packet.getPayload() + "]");

            if (LoginPayload.isLoginResponse(packet.getType(), packet.getVersion())) {
                int loginCode = LoginPayload.parseCode(packet.getPayload());
                handleLoginResult(loginCode);
                Logger2.debug("OkSocketImpl", "onSocketReadResponse canMathLoginRes");
            } else {
                if (packet.getType() == 5) {
                    socketClient.f().c();
                    Logger2.debug("OkSocketImpl", "onSocketReadResponse PULSE_MODULE = 5");
                } else {
                    Logger2.debug("OkSocketImpl", "onSocketReadResponse else message!");
                    if (listener != null) {
                        MessageBody msg = new MessageBody();
                        msg.msgType = packet.getType();
                        msg.code = packet.getVersion();
                        msg.payload = packet.getPayload();
                        listener.onData(new Gson().toJson(msg));
                    }
                }
            }
        }

        @Override
        public void a(String action, Exception e) {
            Logger2.debug("OkSocketImpl", "onSocketIOThreadShutdown, action: " + action);
        }
    };

}

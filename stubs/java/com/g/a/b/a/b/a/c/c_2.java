// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Connection manager: opens a real TCP socket, reads frames with the app's
// header parser on a reader thread, writes queued packets on a writer thread, pulses, and reports
// each event to the registered listeners through the options' callback token.
package com.g.a.b.a.b.a.c;

import com.g.a.a.a.a.b.a_2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class c_2 {

    private final com.g.a.b.a.b.a.a_2 info;
    private com.g.a.b.a.b.a.c_2 options = new com.g.a.b.a.b.a.c_2.a_2().a();
    private final List<com.g.a.b.a.b.a.a.b_2> listeners = new CopyOnWriteArrayList<>();
    private final b_2 pulseManager = new b_2(this);

    private volatile Socket socket;
    private volatile boolean connected;
    private volatile boolean connecting;
    private LinkedBlockingQueue<Object> writeQueue;
    private static final Object STOP = new Object();

    public c_2(com.g.a.b.a.b.a.a_2 info) {
        this.info = info;
    }

    public com.g.a.b.a.b.a.a_2 d() {
        return info;
    }

    public com.g.a.b.a.b.a.c_2 g() {
        return options;
    }

    /** Sets the options; the reconnection manager they carry is attached here. */
    public c_2 a(com.g.a.b.a.b.a.c_2 options) {
        if (options == null) {
            return this;
        }
        com.g.a.b.a.b.a.a.a_2 old = this.options.c();
        if (old != null && old != options.c()) {
            old.a();
        }
        this.options = options;
        if (options.c() != null) {
            options.c().a(this);
        }
        return this;
    }

    public c_2 b(com.g.a.b.a.b.a.a.b_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public c_2 a(com.g.a.b.a.b.a.a.b_2 listener) {
        listeners.remove(listener);
        return this;
    }

    public boolean e() {
        return connected;
    }

    public b_2 f() {
        return pulseManager;
    }

    /** Connects on a new thread; nothing happens while connected or connecting. */
    public synchronized void b() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        }, "OkSocket-connect " + info);
        t.setDaemon(true);
        t.start();
    }

    private void doConnect() {
        Socket s = new Socket();
        try {
            com.g.a.a.e.c_2.i("connecting " + info);
            s.connect(new InetSocketAddress(info.a(), info.b()), options.g() * 1000);
            s.setTcpNoDelay(true);
        } catch (Exception e) {
            closeQuietly(s);
            synchronized (this) {
                connecting = false;
            }
            com.g.a.a.e.c_2.e("connect failed " + info + ": " + e);
            dispatch(a_2.ACTION_CONNECTION_FAILED, null, e);
            return;
        }
        LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        synchronized (this) {
            socket = s;
            writeQueue = queue;
            connected = true;
            connecting = false;
        }
        startReader(s);
        startWriter(s, queue);
        dispatch(a_2.ACTION_CONNECTION_SUCCESS, null, null);
    }

    private void startReader(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    com.g.a.a.d.a_2 parser = options.e();
                    while (true) {
                        byte[] header = new byte[parser.a()];
                        in.readFully(header);
                        int bodyLength = parser.a(header, options.i());
                        if (bodyLength < 0) {
                            throw new IOException("bad body length " + bodyLength);
                        }
                        byte[] body = new byte[bodyLength];
                        in.readFully(body);
                        dispatch(a_2.ACTION_READ_RESPONSE, new com.g.a.a.c.a_2(header, body), null);
                    }
                } catch (Exception e) {
                    error = e;
                }
                dispatch(a_2.ACTION_READ_THREAD_SHUTDOWN, null, error);
                lost(s, error);
            }
        }, "OkSocket-reader " + info);
        t.setDaemon(true);
        t.start();
    }

    private void startWriter(final Socket s, final LinkedBlockingQueue<Object> queue) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        Object item = queue.take();
                        if (item == STOP) {
                            break;
                        }
                        com.g.a.a.b.a.d packet = (com.g.a.a.b.a.d) item;
                        out.write(packet.a());
                        out.flush();
                        if (packet instanceof com.g.a.a.b.a.b_2) {
                            dispatch(a_2.ACTION_PULSE_REQUEST, packet, null);
                        } else {
                            dispatch(a_2.ACTION_WRITE_COMPLETE, packet, null);
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                dispatch(a_2.ACTION_WRITE_THREAD_SHUTDOWN, null, error);
                if (error != null) {
                    lost(s, error);
                }
            }
        }, "OkSocket-writer " + info);
        t.setDaemon(true);
        t.start();
    }

    /** The connection ended without a request: close it and report the cause. */
    void lost(Socket s, Exception error) {
        synchronized (this) {
            if (socket != s) {
                return;
            }
            socket = null;
            connected = false;
            if (writeQueue != null) {
                writeQueue.offer(STOP);
                writeQueue = null;
            }
        }
        pulseManager.b();
        closeQuietly(s);
        dispatch(a_2.ACTION_DISCONNECTION, null, error != null ? error : new IOException("connection lost"));
    }

    /** Disconnects on request; listeners get a disconnection with no error. */
    public void c() {
        Socket s;
        synchronized (this) {
            s = socket;
            if (s == null) {
                return;
            }
            socket = null;
            connected = false;
            if (writeQueue != null) {
                writeQueue.offer(STOP);
                writeQueue = null;
            }
        }
        pulseManager.b();
        closeQuietly(s);
        dispatch(a_2.ACTION_DISCONNECTION, null, null);
    }

    /** Queues a packet for writing; ignored when not connected. */
    public c_2 b(com.g.a.a.b.a.d packet) {
        LinkedBlockingQueue<Object> queue = writeQueue;
        if (connected && queue != null && packet != null) {
            queue.offer(packet);
        }
        return this;
    }

    void dispatch(String action, Object arg, Exception error) {
        a_2.a(options, new a_2.b_2(listeners, info, action, arg, error));
    }

    Socket socket() {
        return socket;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}

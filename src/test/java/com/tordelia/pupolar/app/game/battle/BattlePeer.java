/*
 * A second socket client for tests. It connects to the host's socket port on localhost, starts a
 * daemon thread that decodes each incoming frame into received, and logs in with the account's
 * gtoken from the server backend. Each frame is an 8-byte big-endian header (16-bit type, 16-bit
 * code, 32-bit body length) followed by a CipherUtil-encrypted UTF-8 body. The await methods scan
 * received and call PlayHost.run between scans, so the app side keeps working while the test
 * waits.
 */
package com.tordelia.pupolar.app.game.battle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test help: a second player, a raw client of the socket stand-in (8-byte frames, CipherUtil
 * bodies) logged in as a seed user, as another phone running the app would be.
 */
public class BattlePeer {
    /** A frame the peer received: type, code and the decrypted payload as JSON. */
    public static class In {
        public final int type;
        public final int code;
        public final JsonObject json;

        In(int type, int code, JsonObject json) {
            this.type = type;
            this.code = code;
            this.json = json;
        }
    }

    public final long accountId;
    /**
     * The reader thread appends while test threads iterate in await. A copy-on-write list lets
     * each scan see a snapshot with no ConcurrentModificationException.
     */
    public final List<In> received = new CopyOnWriteArrayList<>();
    private final Socket socket;

    public BattlePeer(AppHost host, long accountId) throws Exception {
        this.accountId = accountId;
        socket = new Socket("127.0.0.1", host.socket.port());
        // The reader starts before the login is sent, so the login reply cannot arrive unread. As
        // a daemon thread it does not keep the JVM alive.
        Thread reader = new Thread(this::read, "BattlePeer-" + accountId);
        reader.setDaemon(true);
        reader.start();
        JsonObject login = new JsonObject();
        login.addProperty("accountId", accountId);
        // The token comes from the backend's record for this account, so findUser must know the
        // id.
        login.addProperty("gtoken", host.server.backend().findUser(accountId).getGToken());
        send(3, 1, login.toString());
        // A type 3, code 2 frame within 5 s is taken as the login reply; otherwise construction
        // fails.
        if (await(3, 2, 5000) == null) {
            throw new IllegalStateException("peer login");
        }
    }

    /**
     * Synchronized so frames from different threads are not interleaved on the stream.
     */
    public synchronized void send(int type, int code, String payload) throws Exception {
        byte[] body = CipherUtil.encrypt(payload.getBytes(StandardCharsets.UTF_8));
        byte[] frame = new byte[8 + body.length];
        // Type and code keep their low 16 bits and the length fills all four bytes. For example, a
        // 300-byte body gives length bytes 0, 0, 1, 44.
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        frame[2] = (byte) (code >> 8);
        frame[3] = (byte) code;
        frame[4] = (byte) (body.length >> 24);
        frame[5] = (byte) (body.length >> 16);
        frame[6] = (byte) (body.length >> 8);
        frame[7] = (byte) body.length;
        System.arraycopy(body, 0, frame, 8, body.length);
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    /** Sends a battle command (msgType 1) built from key/value pairs. */
    public void battle(int code, Object... keyValues) throws Exception {
        JsonObject o = new JsonObject();
        // Arguments are read in key/value pairs, and each key must be a String. Values are stored
        // through String.valueOf, so a number such as 0 arrives as the JSON string "0".
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        send(1, code, o.toString());
    }

    /** Waits (running the app's main looper) for a frame of this type and code; null when none came. */
    public In await(int type, int code, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The do-while scans once even when millis is 0 or less.
        do {
            for (In in : received) {
                // Returns the earliest match, so awaiting the same type and code twice returns the
                // same old frame; awaitNth reaches later ones.
                if (in.type == type && in.code == code) {
                    return in;
                }
            }
            com.tordelia.pupolar.app.game.gameweb.PlayHost.run(30);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Waits for the n-th frame of this type and code; null when it did not come. */
    public In awaitNth(int type, int code, int n, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            int seen = 0;
            for (In in : received) {
                // seen counts only matching frames because && stops before ++seen on a mismatch.
                // With n of 2, the second match is returned, and an n of 0 or less never matches.
                if (in.type == type && in.code == code && ++seen == n) {
                    return in;
                }
            }
            com.tordelia.pupolar.app.game.gameweb.PlayHost.run(30);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void close() {
        try {
            // Closing the socket makes the reader's blocking read throw, which ends that thread.
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] h = new byte[8];
                in.readFully(h);
                // Masking with 0xff stops sign extension: byte 0x80 would otherwise add a negative
                // value instead of 128.
                int type = ((h[0] & 0xff) << 8) | (h[1] & 0xff);
                int code = ((h[2] & 0xff) << 8) | (h[3] & 0xff);
                int length = ((h[4] & 0xff) << 24) | ((h[5] & 0xff) << 16) | ((h[6] & 0xff) << 8) | (h[7] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                JsonObject json = new JsonObject();
                // An empty body is not decrypted and is recorded as an empty object.
                if (length > 0) {
                    try {
                        json = new JsonParser().parse(new String(CipherUtil.decrypt(body), StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (Exception e) {
                        // A body that fails to decrypt or parse is still recorded, as an empty
                        // object, so awaits on its type and code still see it.
                        json = new JsonObject();
                    }
                }
                received.add(new In(type, code, json));
            }
        } catch (IOException ignored) {
        }
    }
}

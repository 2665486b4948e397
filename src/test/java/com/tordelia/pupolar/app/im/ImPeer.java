/*
 * Connects a plain TCP socket to a local port as a given account and speaks an 8-byte frame
 * header. The header holds two big-endian 16-bit fields, type then code, and a big-endian 32-bit
 * body length; the body follows, encrypted with CipherUtil. A daemon thread decodes each incoming
 * frame into a "type/code payload" string in received, which tests poll from their own threads.
 */
package com.tordelia.pupolar.app.im;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second user on the socket stand-in, speaking the app's frame format (type, code, length, encrypted body). */
class ImPeer {
    /**
     * Copy-on-write because the reader thread appends while test threads stream over it.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    private final Socket socket;

    ImPeer(int port, long accountId, String gToken) throws Exception {
        socket = new Socket("127.0.0.1", port);
        Thread reader = new Thread(this::read);
        // A daemon thread, so a reader blocked in readFully does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        JsonObject login = new JsonObject();
        login.addProperty("accountId", String.valueOf(accountId));
        login.addProperty("gtoken", gToken);
        // The login frame is type 3, code 1, with the account id sent as a string.
        send(3, 1, login.toString());
    }

    void send(int type, int code, String payload) throws Exception {
        byte[] body = CipherUtil.encrypt(payload.getBytes(StandardCharsets.UTF_8));
        byte[] frame = new byte[8 + body.length];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        frame[2] = (byte) (code >> 8);
        frame[3] = (byte) code;
        // Shifts of 24, 16, 8 and 0 write the length big-endian; a 300-byte body gives 0, 0, 1,
        // 44.
        for (int i = 0; i < 4; i++) {
            frame[4 + i] = (byte) (body.length >> (24 - 8 * i));
        }
        System.arraycopy(body, 0, frame, 8, body.length);
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    /** Sends an IM message (msgType 2, code 1) as the app's IMMessageWorker builds it. */
    void sendText(String msgId, long to, String content) throws Exception {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", msgId);
        m.addProperty("from", 1);
        m.addProperty("type", 1);
        m.addProperty("content", content);
        m.addProperty("to", to);
        send(2, 1, m.toString());
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                int length = ((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16) | ((header[6] & 0xff) << 8) | (header[7] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                // An empty body skips decryption and yields "".
                String payload = length == 0 ? "" : new String(CipherUtil.decrypt(body), StandardCharsets.UTF_8);
                // A header of 0, 2, 0, 2 gives "2/2 " plus the text, the prefix MessageServiceTest
                // matches.
                received.add(((header[0] & 0xff) << 8 | (header[1] & 0xff)) + "/" + ((header[2] & 0xff) << 8 | (header[3] & 0xff)) + " " + payload);
            }
        } catch (Exception ignored) {
        }
    }

    void close() throws IOException {
        socket.close();
    }
}

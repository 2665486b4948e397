/*
 * Public wrapper over the package-private ImPeer, so tests elsewhere can connect a second user,
 * send texts and read its decoded frames.
 */
package com.tordelia.pupolar.app.im;

import java.util.List;

/** The second socket user for tests outside this package. */
public class ImPeerAccess {
    private final ImPeer peer;

    public ImPeerAccess(int port, long accountId, String gToken) throws Exception {
        peer = new ImPeer(port, accountId, gToken);
    }

    public void sendText(String msgId, long to, String content) throws Exception {
        peer.sendText(msgId, to, content);
    }

    public List<String> received() {
        // The live list, which keeps growing as frames arrive.
        return peer.received;
    }

    public void close() throws Exception {
        peer.close();
    }
}

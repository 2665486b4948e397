/*
 * Wraps a MessageBody as an outgoing packet, and a re-encodes it through SocketPacket on every
 * call, with msgType as type and code as version. The header stays readable, so write callbacks
 * can spot the login request, and because equals is not overridden each instance is its own key in
 * pendingWrites.
 */
package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.remote.MessageBody;
import com.tordelia.pupolar.app.remote.SocketPacket;

public class PacketMessage implements com.g.a.a.b.a.d {

    private MessageBody header;

    PacketMessage(MessageBody header) {
        this.header = header;
    }

    @Override
    public byte[] a() {
        return new SocketPacket().setType(header.msgType).setVersion(header.code).setPayload(header.payload).toBytes();
    }

    @Override
    public String toString() {
        return "[module:" + header.msgType + "],[cmd:" + header.code + "],[body:" + header.payload + "]";
    }

    public MessageBody getHeader() {
        return header;
    }
}

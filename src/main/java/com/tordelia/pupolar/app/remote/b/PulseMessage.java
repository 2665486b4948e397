/*
 * A fixed packet of type 5, version 1 and empty payload, encoded once when the object is built; a
 * returns that same array on every call.
 */
package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.remote.SocketPacket;

public class PulseMessage implements com.g.a.a.b.a.b_2 {

    private byte[] data = new SocketPacket()
            .setType(5)
            .setVersion(1)
            .setPayload("")
            .toBytes();

    @Override
    public byte[] a() {
        return data;
    }

    @Override
    public String toString() {
        return "[module:" + 5 + "],[cmd:" + 1 + "],[body:" + "]";
    }
}

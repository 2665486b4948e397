/*
 * Supplies header handling for incoming packets: a returns whatever SocketPacket.readLength gives
 * for the header bytes and ignores the byteOrder argument.
 */
package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.remote.SocketPacket;

import java.nio.ByteOrder;

public class HeaderParser implements com.g.a.a.d.a_2 {
    @Override
    public int a(byte[] bytes, ByteOrder byteOrder) {
        return SocketPacket.readLength(bytes);
    }

    // header length in bytes
    @Override
    public int a() {
        return 8;
    }
}

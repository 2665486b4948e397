/*
 * Builds and reads the binary frames of the socket protocol described below. toBytes encrypts the
 * payload with CipherUtil and prepends an 8-byte header of type, version and encrypted length. The
 * two-array constructor does the reverse from a separately read header and body. readLength lets a
 * reader learn the body size from a header before reading the body.
 */
package com.tordelia.pupolar.app.remote;

import com.tordelia.pupolar.app.model.network.crypto.CipherUtil;

/***
 *
 *  Socket传输协议
 *  整个Packet的长度：8 + playload的长度
 *  数据头：8字节，playload的原始数据byte[]加密后为数据body。
 *  Type:2字节(0，1)
 *  Version:2字节(2，3) 协议版本号
 *  Length:4字节(4，5，6，7)  整个包playload加密后的长度
 *  Payload数据：包的载荷
 *
 */
public class SocketPacket {

    private int type;
    private int version;
    private String payload = null;

    public SocketPacket() {
    }

    public SocketPacket(byte[] head, byte[] body) {
        parse(head, body);
    }

    public SocketPacket setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public SocketPacket setVersion(int version) {
        this.version = version;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public SocketPacket setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    public String getPayload() {
        return payload;
    }

    public byte[] toBytes() {
        // The string becomes bytes in the platform default charset, UTF-8 on Android. A null
        // payload gives a header-only frame of 8 bytes.
        byte[] playload = (payload == null ? null : payload.getBytes());

        if (playload != null) {
            try {
                playload = CipherUtil.encrypt(playload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int dataLen = playload == null ? 0 : playload.length;

        //Head  8byte
        byte[] header = new byte[8 + dataLen];

        byte[] typeBytes = intToBytes(type);
        byte[] versionBytes = intToBytes(version);
        byte[] dataLenBytes = intToBytes(dataLen);

        // Only the low two bytes of type and version are written, so values above 65535 lose their
        // upper bits; type 5 becomes bytes 00 05.
        System.arraycopy(typeBytes, 2, header, 0, 2);
        System.arraycopy(versionBytes, 2, header, 2, 2);
        System.arraycopy(dataLenBytes, 0, header, 4, 4);

        if (dataLen > 0) {
            System.arraycopy(playload, 0, header, 8, dataLen);
        }

        return header;
    }

    private void parse(byte[] head, byte[] playload) {
        // A missing or wrongly sized header leaves type, version and payload at their defaults of
        // 0, 0 and null.
        if (head == null || head.length != 8) {
            return;
        }

        byte[] typeBytes = new byte[2];
        System.arraycopy(head, 0, typeBytes, 0, 2);
        this.type = bytesToInt(typeBytes);

        byte[] versionBytes = new byte[2];
        System.arraycopy(head, 2, versionBytes, 0, 2);
        this.version = bytesToInt(versionBytes);

        byte[] dataLenBytes = new byte[4];
        System.arraycopy(head, 4, dataLenBytes, 0, 4);
        int dataLen = bytesToInt(dataLenBytes);

        // The header length must equal the body length, otherwise the frame is rejected with
        // IllegalStateException. A decryption failure instead leaves payload null.
        if (playload == null || dataLen != playload.length) {
            throw new IllegalStateException("Socket byte stream is error");
        }

        try {
            playload = CipherUtil.decrypt(playload);
        } catch (Exception e) {
            e.printStackTrace();
            playload = null;
        }

        if (playload != null) {
            payload = new String(playload);
        }
    }

    /**
     * Big-endian: 0x01020304 becomes bytes 01 02 03 04, with the first byte taken from i shifted
     * right by 24.
     */
    private static byte[] intToBytes(int i) {
        byte[] ret = new byte[4];
        for (int shift = 4 - 1; shift >= 0; shift--) {
            ret[4 - 1 - shift] = (byte) (i >> shift * 8);
        }

        return ret;
    }

    /**
     * Reads bytes big-endian and unsigned: two bytes FF FF give 65535, while four bytes FF FF FF
     * FF overflow to -1.
     */
    private static int bytesToInt(byte[] b) {
        int s = 0;
        for (int i = 0; i < b.length; i++) {
            s <<= 8;
            s |= b[i] & 0xff;
        }
        return s;
    }

    /**
     * 读取长度字段，占4字节
     */
    public static final int readLength(byte[] chunk) {
        // The chunk must hold at least 8 bytes, otherwise the copy throws
        // IndexOutOfBoundsException.
        byte[] length = new byte[4];
        System.arraycopy(chunk, 4, length, 0, 4);
        return bytesToInt(length);
    }
}

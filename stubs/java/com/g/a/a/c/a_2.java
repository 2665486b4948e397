// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. One frame read from the socket: a() the header bytes, b() the body bytes.
package com.g.a.a.c;

public class a_2 {

    private final byte[] header;
    private final byte[] body;

    public a_2(byte[] header, byte[] body) {
        this.header = header;
        this.body = body;
    }

    public byte[] a() {
        return header;
    }

    public byte[] b() {
        return body;
    }
}

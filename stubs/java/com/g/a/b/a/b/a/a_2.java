// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Connection info: host and port.
package com.g.a.b.a.b.a;

public class a_2 {

    private final String ip;
    private final int port;

    public a_2(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String a() {
        return ip;
    }

    public int b() {
        return port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}

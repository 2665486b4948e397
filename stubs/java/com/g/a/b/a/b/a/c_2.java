// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Client options and their builder; c_3 moves callbacks onto the thread the app chooses.
package com.g.a.b.a.b.a;

import java.nio.ByteOrder;

public class c_2 {

    private static volatile boolean debug;

    com.g.a.b.a.b.a.a.a_2 reconnectManager;
    int pulseLoseTimes = 5;
    com.g.a.a.d.a_2 headerParser;
    long pulseFrequency = 5000L;
    int connectTimeoutSecond = 3;
    c_3 callbackToken;
    ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public static void a(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean b() {
        return debug;
    }

    public com.g.a.b.a.b.a.a.a_2 c() {
        return reconnectManager;
    }

    public int d() {
        return pulseLoseTimes;
    }

    public com.g.a.a.d.a_2 e() {
        return headerParser;
    }

    public long f() {
        return pulseFrequency;
    }

    public int g() {
        return connectTimeoutSecond;
    }

    public c_3 h() {
        return callbackToken;
    }

    public ByteOrder i() {
        return byteOrder;
    }

    public static class a_2 {

        private final c_2 options = new c_2();

        public a_2 a(com.g.a.b.a.b.a.a.a_2 reconnectManager) {
            options.reconnectManager = reconnectManager;
            return this;
        }

        // pulses sent without a feed before the connection counts as dead
        public a_2 b(int pulseLoseTimes) {
            options.pulseLoseTimes = pulseLoseTimes;
            return this;
        }

        public a_2 a(com.g.a.a.d.a_2 headerParser) {
            options.headerParser = headerParser;
            return this;
        }

        public a_2 a(long pulseFrequency) {
            options.pulseFrequency = pulseFrequency;
            return this;
        }

        public a_2 a(int connectTimeoutSecond) {
            options.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public a_2 a(c_3 callbackToken) {
            options.callbackToken = callbackToken;
            return this;
        }

        public c_2 a() {
            return options;
        }
    }

    public static abstract class c_3 {
        public abstract void a(com.g.a.a.a.a.b.a_2.b_2 runnable);
    }
}

// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Library log switch and sink.
package com.g.a.a.e;

public class c_2 {

    private static volatile boolean enabled;
    private static volatile b_2 logger;

    public static void a(boolean enable) {
        enabled = enable;
    }

    public static void a(b_2 log) {
        logger = log;
    }

    public static void i(String msg) {
        b_2 l = logger;
        if (enabled && l != null) {
            l.a("OkSocket", msg);
        }
    }

    public static void e(String msg) {
        b_2 l = logger;
        if (enabled && l != null) {
            l.b("OkSocket", msg);
        }
    }
}

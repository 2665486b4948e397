// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Entry point: a(info) gives the connection manager for that host and port.
package com.g.a.b.a.b;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final Map<String, com.g.a.b.a.b.a.c.c_2> managers = new HashMap<>();

    public static synchronized com.g.a.b.a.b.a.c.c_2 a(com.g.a.b.a.b.a.a_2 info) {
        String key = info.toString();
        com.g.a.b.a.b.a.c.c_2 manager = managers.get(key);
        if (manager == null) {
            manager = new com.g.a.b.a.b.a.c.c_2(info);
            managers.put(key, manager);
        }
        return manager;
    }
}

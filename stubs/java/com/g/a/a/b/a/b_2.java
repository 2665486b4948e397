// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. A pulse (heartbeat) packet; it is written like any packet.
package com.g.a.a.b.a;

public interface b_2 extends d {
}

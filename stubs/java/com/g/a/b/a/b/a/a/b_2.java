// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Socket event listener; every callback is optional.
package com.g.a.b.a.b.a.a;

public abstract class b_2 {

    // connect failed
    public void b(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
    }

    // disconnected; e is null after a requested disconnect
    public void a(com.g.a.b.a.b.a.a_2 info, String action, Exception e) {
    }

    // connected
    public void a(com.g.a.b.a.b.a.a_2 info, String action) {
    }

    // packet written
    public void a(com.g.a.b.a.b.a.a_2 info, String action, com.g.a.a.b.a.d data) {
    }

    // pulse written
    public void a(com.g.a.b.a.b.a.a_2 info, com.g.a.a.b.a.b_2 pulse) {
    }

    // frame read
    public void a(com.g.a.b.a.b.a.a_2 info, String action, com.g.a.a.c.a_2 data) {
    }

    // reader or writer thread ended
    public void a(String action, Exception e) {
    }
}

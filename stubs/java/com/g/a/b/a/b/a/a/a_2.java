// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Base of a reconnection policy: it listens to the manager it is attached to and may call
// connect again.
package com.g.a.b.a.b.a.a;

public abstract class a_2 extends b_2 {

    protected volatile com.g.a.b.a.b.a.c.c_2 manager;

    public synchronized void a(com.g.a.b.a.b.a.c.c_2 manager) {
        if (this.manager == manager) {
            return;
        }
        a();
        this.manager = manager;
        manager.b(this);
    }

    public synchronized void a() {
        if (manager != null) {
            manager.a(this);
            manager = null;
        }
    }
}

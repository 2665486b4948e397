// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. A packet the client can write: a() gives its bytes.
package com.g.a.a.b.a;

public interface d {
    byte[] a();
}

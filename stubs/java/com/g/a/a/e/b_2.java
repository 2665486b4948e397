// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Logger sink: a() for info, b() for errors.
package com.g.a.a.e;

public interface b_2 {
    void a(String tag, String msg);

    void b(String tag, String msg);
}

// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Text helper: a(s) is true for a null or empty string.
package com.g.a.b.b.a.d;

public class a_2 {

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}

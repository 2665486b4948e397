// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Header parser the app supplies: a() the header length, a(header, order) the body length.
package com.g.a.a.d;

import java.nio.ByteOrder;

public interface a_2 {
    int a();

    int a(byte[] header, ByteOrder byteOrder);
}

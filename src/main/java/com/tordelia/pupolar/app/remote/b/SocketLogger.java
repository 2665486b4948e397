package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.util.Logger2;

/**
 * Both methods go to Logger2.debug, so library output has one level.
 */
public class SocketLogger implements com.g.a.a.e.b_2 {

    @Override
    public void a(String s, String s1) {
        Logger2.debug(s, s1);
    }

    @Override
    public void b(String s, String s1) {
        Logger2.debug(s, s1);
    }
}

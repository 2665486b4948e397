/*
 * Routes the socket code's log output into Logger2; a and b both log at debug, so their messages
 * cannot be told apart by level.
 */
package com.tordelia.pupolar.app.remote.b;

import com.tordelia.pupolar.app.util.Logger2;

public class SocketLogger implements com.g.a.a.e.b_2 {

    @Override
    public void a(String tag, String message) {
        Logger2.debug(tag, message);
    }

    @Override
    public void b(String tag, String message) {
        Logger2.debug(tag, message);
    }
}

/*
 * Lets the socket code run its work on a given Android Handler: each runnable passed to a is
 * posted to that Handler's thread.
 */
package com.tordelia.pupolar.app.remote.b;

import android.os.Handler;

public class HandlerDispatcher extends com.g.a.b.a.b.a.c_2.c_3 {

    private Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void a(com.g.a.a.a.a.b.a_2.b_2 runnable) {
        handler.post(runnable);

    }
}

// Stand-in for the obfuscated TCP socket client library (com.g.a.*) the app was shipped with; written
// from the calls in remote/b. Action dispatcher: b_2 is one listener callback, run on the thread the options' token picks.
package com.g.a.a.a.a.b;

import java.util.List;

public class a_2 {

    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_RESPONSE = "action_read_response";
    public static final String ACTION_WRITE_COMPLETE = "action_write_complete";
    public static final String ACTION_PULSE_REQUEST = "action_pulse_request";
    public static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";
    public static final String ACTION_WRITE_THREAD_SHUTDOWN = "action_write_thread_shutdown";

    public static void a(com.g.a.b.a.b.a.c_2 options, b_2 runnable) {
        com.g.a.b.a.b.a.c_2.c_3 token = options == null ? null : options.h();
        if (token != null) {
            token.a(runnable);
        } else {
            runnable.run();
        }
    }

    public static class b_2 implements Runnable {

        private final List<com.g.a.b.a.b.a.a.b_2> listeners;
        private final com.g.a.b.a.b.a.a_2 info;
        private final String action;
        private final Object arg;
        private final Exception error;

        public b_2(List<com.g.a.b.a.b.a.a.b_2> listeners, com.g.a.b.a.b.a.a_2 info, String action,
                   Object arg, Exception error) {
            this.listeners = listeners;
            this.info = info;
            this.action = action;
            this.arg = arg;
            this.error = error;
        }

        @Override
        public void run() {
            for (com.g.a.b.a.b.a.a.b_2 l : listeners) {
                try {
                    dispatch(l);
                } catch (RuntimeException e) {
                    com.g.a.a.e.c_2.e("listener failed on " + action + ": " + e);
                }
            }
        }

        private void dispatch(com.g.a.b.a.b.a.a.b_2 l) {
            switch (action) {
                case ACTION_CONNECTION_SUCCESS:
                    l.a(info, action);
                    break;
                case ACTION_CONNECTION_FAILED:
                    l.b(info, action, error);
                    break;
                case ACTION_DISCONNECTION:
                    l.a(info, action, error);
                    break;
                case ACTION_READ_RESPONSE:
                    l.a(info, action, (com.g.a.a.c.a_2) arg);
                    break;
                case ACTION_WRITE_COMPLETE:
                    l.a(info, action, (com.g.a.a.b.a.d) arg);
                    break;
                case ACTION_PULSE_REQUEST:
                    l.a(info, (com.g.a.a.b.a.b_2) arg);
                    break;
                default:
                    l.a(action, error);
                    break;
            }
        }
    }
}

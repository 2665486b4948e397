/*
 * Runs messages through the SocketDispatcher singleton to the host's socket server and back. The
 * first test registers two subscribers that filter by message type through accepts, then sends a
 * type 9 message that the server answers with code plus one. It expects that push to reach only
 * the type 9 subscriber, the login frame to come first, and the send's own callback to get its
 * reply. The second test stops the server and starts another on the same port. It expects the
 * dispatcher to log in again and carry a later send to the new server.
 */
package com.tordelia.pupolar.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.stubs.server.StubSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The socket path: SocketDispatcher → SocketServiceClient → SocketConnectService → the socket
 * library stand-in → the socket stand-in, and pushes back to the subscribers that accept them.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketDispatcherTest {
    private AppHost host;
    private StubSocketServer second;
    /**
     * These lists are written from message callbacks and read by the polling test thread;
     * copy-on-write lists allow both without locking.
     */
    private final List<String> pushes = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
        PlayHost.login();
    }

    @After
    public void tearDown() {
        // Only the reconnection test sets the second server, so in the other test it is null here.
        if (second != null) {
            second.stop();
        }
        host.stop();
    }

    /**
     * Builds a MessageBody by assigning its fields directly.
     */
    private static MessageBody body(int type, int code, String payload) {
        MessageBody b = new MessageBody();
        b.msgType = type;
        b.code = code;
        b.payload = payload;
        return b;
    }

    /**
     * Counts the frames with this type and code that the given server has received, including the
     * login frames.
     */
    private int count(StubSocketServer server, int type, int code) {
        int n = 0;
        for (StubSocketServer.Frame f : server.received()) {
            if (f.type == type && f.code == code) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sendsAfterLoginAndPushesReachOnlyTheSubscribersThatAcceptThem() throws Exception {
        // The handler echoes the payload back to the sender with the code raised by one: code 1 in
        // gives code 2 out, hence the expected push "9/2 {...}".
        host.socket.setHandler(9, (server, from, code, payload) -> from.send(9, code + 1, payload));
        SocketDispatcher dispatcher = SocketDispatcher.getInstance(AppHost.app());
        dispatcher.addListener(new Subscriber() {
            public void onMessage(int code, String message) {
                pushes.add("9/" + code + " " + message);
            }

            public boolean accepts(int msgType, int code) {
                return msgType == 9;
            }
        });
        dispatcher.addListener(new Subscriber() {
            public void onMessage(int code, String message) {
                pushes.add("other " + code);
            }

            public boolean accepts(int msgType, int code) {
                return msgType == 8;
            }
        });
        dispatcher.send(body(9, 1, "{\"hello\":1}")).setCallback(new MessageCallback() {
            public void onMessage(String data) {
                results.add(data);
            }
        });
        assertTrue(pushes.toString(), PlayHost.waitFor(() -> pushes.contains("9/2 {\"hello\":1}"), 8000));
        // A size of exactly one shows that the subscriber accepting only type 8 never heard the
        // type 9 push.
        assertEquals(pushes.toString(), 1, pushes.size());
        // the login went first, the message after it
        List<StubSocketServer.Frame> frames = host.socket.received();
        // Type 3 is the frame kind that the reconnection test counts as the login.
        assertEquals(3, frames.get(0).type);
        // The callback set on send is checked apart from the subscriber push, with its own 3000 ms
        // wait.
        assertTrue(results.toString(), PlayHost.waitFor(() -> results.contains("{\"data\":100}"), 3000));
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAndLogsInAgain() throws Exception {
        SocketDispatcher dispatcher = SocketDispatcher.getInstance(AppHost.app());
        dispatcher.send(body(9, 1, "{\"n\":1}"));
        assertTrue(PlayHost.waitFor(() -> count(host.socket, 9, 1) == 1, 8000));

        // The port is saved so the new server binds where the dispatcher will reconnect.
        int port = host.socket.port();
        host.socket.stop();
        // Up to 51 bind attempts are made, 100 ms apart; the bind error is rethrown when attempt
        // number 50 still fails.
        for (int i = 0; second == null; i++) {
            try {
                second = StubSocketServer.start(port, host.server.backend());
            } catch (java.net.BindException e) {
                // the closed port may still be held for a moment
                if (i == 50) {
                    throw e;
                }
                PlayHost.run(100);
            }
        }
        // A type 3, code 1 frame on the new server marks the second login.
        assertTrue("logged in again", PlayHost.waitFor(() -> count(second, 3, 1) == 1, 10000));
        dispatcher.send(body(9, 1, "{\"n\":2}"));
        assertTrue(PlayHost.waitFor(() -> count(second, 9, 1) == 1, 5000));
    }
}

/*
 * Logs the app in, connects Luna as a second user on the host's socket port, and starts the app's
 * socket service. It then checks both directions of a text. The app's send reaches Luna and the
 * receipt updates its stored status; Luna's reply is stored with the unread count up by one. Last,
 * Luna rejects this account over HTTP, and a new send is stored as refused.
 */
package com.tordelia.pupolar.app.im;

import static com.tordelia.pupolar.app.social.SocialTestSupport.background;
import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.first;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.im.message.SendCallback;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.PendingRequest;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Instant messages through IMManager's MessageService over the socket stand-in,
 * with a second user on the socket. One test only: SocketConnectService keeps the first socket
 * port of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    /**
     * The peer's account id, which the assertions below also expect as recipient, thread id and
     * sender.
     */
    private static final long LUNA = 10001;
    private AppHost host;
    private ImPeer luna;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        if (luna != null) {
            luna.close();
        }
        host.stop();
    }

    /**
     * Both callbacks do nothing; outcomes are checked only through the database.
     */
    private static final SendCallback NO_CALLBACK = new SendCallback() {
        public void onSendResponse(PendingRequest response) {
        }

        public void onSendResult(int status) {
        }
    };

    private static String send(String text, long to) throws Exception {
        // Builds and sends the message on a background thread and returns its generated msgId, so
        // the stored row can be looked up.
        return background(() -> {
            IMMessageImpl message = ImMessageFactory.createImMessage(text, 1, to);
            IMManager.get(MessageService.class).send(message, NO_CALLBACK);
            return message.getMsgId();
        });
    }

    @Test
    public void textGoesToTheFriendAndAnswerLandsInStoreWithUnreadCount() throws Exception {
        long me = SocialTestSupport.login();
        // Luna logs in with the gToken the backend holds for that user.
        luna = new ImPeer(host.socket.port(), LUNA, host.server.backend().findUser(LUNA).getGToken());
        // Started after Luna connects; the wait keys the online check by this account's id as a
        // string.
        SocketServiceHelper.start(AppContext.application);
        assertTrue("app online on the socket", waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        SocialDatabase db = SocialDatabaseHolder.getInstance(AppContext.application);

        String sent = send("hello Luna", LUNA);
        // Other frames also arrive, so the match needs both the "2/2" prefix and the text.
        assertTrue("Luna got it", waitFor(() -> luna.received.stream().anyMatch(f -> f.startsWith("2/2") && f.contains("hello Luna")), 5000));
        // stored as sending (4), then the server's receipt (code 4) marks it sent (1)
        assertTrue("receipt applied", waitFor(() -> db.getStrangerDao().getMessageById(sent).msgSendStatus == 1, 5000));
        // An outgoing message's thread id is the recipient's id.
        assertEquals(LUNA, background(() -> db.getStrangerDao().getMessageById(sent)).msgThreadId);

        // A baseline read before Luna's message, so the later check is for one more than it rather
        // than a fixed count.
        int unread = first(db.getGroupDao().queryDotCount(me), 3000);
        luna.sendText("m-luna-1", me, "hi, play a round?");
        // Polls until a row from Luna to this account appears in the store.
        assertTrue("answer stored", waitFor(() -> !db.getStrangerDao().queryMessagesByType(Arrays.asList(LUNA), me, 0).isEmpty(), 5000));
        SocialMessage answer = background(() -> db.getStrangerDao().queryMessagesByType(Arrays.asList(LUNA), me, 0).get(0));
        assertEquals("hi, play a round?", answer.msgTxtContent);
        assertEquals(LUNA, answer.msgFromUserId);
        assertEquals(LUNA, answer.msgThreadId);
        assertEquals(Integer.valueOf(unread + 1), first(db.getGroupDao().queryDotCount(me), 3000));
        // The incoming message also leaves Luna's user row, with that nickname, in the friend
        // store.
        assertEquals("Luna", background(() -> db.getFriendDao().queryUser(LUNA)).nickName);

        // Luna blocks this account: the server refuses with code 3 reason 1, stored as status 2
        call(host, ApiUrl.REJECT_FRIEND_URL, LUNA, "applyId", me);
        String refused = send("let me in", LUNA);
        assertTrue(waitFor(() -> db.getStrangerDao().getMessageById(refused).msgSendStatus == 2, 5000));
    }
}

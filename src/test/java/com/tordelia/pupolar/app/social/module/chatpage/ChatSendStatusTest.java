/*
 * Checks that a text sent over a socket whose server never replies ends up marked failed. The test
 * opens the chat, waits for the account to be online, gives the server a handler for code 2 that
 * drops frames, and sends a text. It then reads the stored send status through status and advances
 * the main looper past a minute. It expects the failed status in the store and the failed label on
 * screen.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.background;
import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The chat page's send status: a text the server never answers stays sending for
 * a minute, then the card's watchdog marks it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSendStatusTest {
    private static final long MIKA = 10003;
    private AppHost host;
    private long me;
    private SocialDatabase db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        me = SocialTestSupport.login();
        // Friendship is set before the chat opens.
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        db = SocialDatabaseHolder.getInstance(AppContext.application);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The send status of the stored text message with this text, or -1. */
    private int status(String text) {
        // Filters stored text messages by content and returns the first status; -1 means no such
        // message, so a missing message never passes for a real status.
        return db.getStrangerDao().queryMessages(MIKA, me, 1).stream()
                .filter(m -> text.equals(m.msgTxtContent)).mapToInt(m -> m.msgSendStatus).findFirst().orElse(-1);
    }

    @Test
    public void unansweredTextIsMarkedFailedAfterAMinute() throws Exception {
        Activity chat = SocialTestSupport.openChat(host, MIKA, "Mika");
        View root = chat.getWindow().getDecorView();
        EditText input = chat.findViewById(R.id.edt_input_message);

        // online, but the server drops every message
        SocketServiceHelper.start(AppContext.application);
        assertTrue(waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        // Frames with code 2 get a handler that does nothing, so the send gets no answer.
        host.socket.setHandler(2, (server, from, code, payload) -> { });
        input.setText("anyone there");
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        assertTrue(shows(root, "anyone there", 5000));
        // Gives the send a second to reach the store; 4 is the status the test expects while the
        // message waits for an answer.
        AppHost.settle(1000);
        assertEquals(4, (int) background(() -> status("anyone there")));
        // Idling the main looper by 61 seconds runs delayed tasks due in that time, such as a
        // one-minute watchdog, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 0 is the status expected after the watchdog has run.
        assertTrue(waitFor(() -> status("anyone there") == 0, 5000));
        assertTrue(shows(root, chat.getString(R.string.msg_send_failed), 5000));
    }
}

/*
 * Drives the app end to end on Robolectric: AppHost supplies the fake server and socket,
 * SocialTestSupport reaches the main screen, and an ImPeerAccess client plays the friend on the
 * socket. The single test carries a message from the peer into the local store, then through the
 * messages tab and its card into GameBoxChatActivity. It sends a reply back out to the peer, then
 * deletes the conversation with a long press. The peer client is opened inside the test, so
 * tearDown closes it before stopping the host.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.texts;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.ImPeerAccess;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the main screen: a friend's message shows in the messages tab with its unread
 * count; its card opens the chat, where a text is sent to the friend over the socket. One test
 * only: SocketConnectService keeps the first socket port of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFromMessagesTabTest {
    /**
     * Account id of the friend, used as the friend request's applyId, the peer client's id and the
     * key of stored messages.
     */
    private static final long MIKA = 10003;
    private AppHost host;
    /**
     * Stays null until the test connects it, so tearDown can still stop the host when the test
     * fails earlier.
     */
    private ImPeerAccess mika;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        if (mika != null) {
            mika.close();
        }
        host.stop();
    }

    @Test
    public void friendsMessageShowsInTabAndChatSendsText() throws Exception {
        Activity main = SocialTestSupport.toMainScreen(host);
        long me = SocialTestSupport.account();
        // Friendship is set through the fake server's friend API before any socket traffic.
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        mika = new ImPeerAccess(host.socket.port(), MIKA, host.server.backend().findUser(MIKA).getGToken());
        // The app's own socket client starts after the peer connects, and the wait holds until the
        // server lists this account online before Mika sends.
        SocketServiceHelper.start(AppContext.application);
        assertTrue(waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        mika.sendText("m1", me, "hi from Mika");
        // The store is checked before the tab is opened so the list has a row to show; type 1 is
        // the type the sent text is expected under.
        assertTrue("message stored", waitFor(() -> SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao()
                .queryMessages(MIKA, me, 1).size() == 1, 15000));

        main.findViewById(R.id.tab_message).performClick();
        View root = main.getWindow().getDecorView();
        assertTrue("message shown", shows(root, "hi from Mika", 15000));
        // An unread count of one appears as the text 1 somewhere in the window.
        assertTrue(texts(root).contains("1"));
        host.save(main);

        // the card opens the chat with Mika
        View card = SocialTestSupport.findText(root, "hi from Mika");
        // The text view has no listener of its own; climbing parents finds the card's clickable
        // container.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        // nextStarted waits up to two seconds for the intent the card fired, and host.start
        // launches it.
        Activity chat = host.start(host.nextStarted(2000));
        assertTrue(chat instanceof GameBoxChatActivity);
        View chatRoot = chat.getWindow().getDecorView();
        assertTrue(shows(chatRoot, "hi from Mika", 5000));

        EditText input = chat.findViewById(R.id.edt_input_message);
        input.setText("hello Mika");
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        assertTrue(shows(chatRoot, "hello Mika", 5000));
        assertTrue(waitFor(() -> mika.received().stream().anyMatch(f -> f.contains("hello Mika")), 5000));
        // An emptied input shows the text went through the page's send path.
        assertEquals("", input.getText().toString());
        host.save(chat);

        // back on the messages tab, a long press deletes the conversation
        chat.finish();
        // The row is matched by the friend's name, and its long-click target is found by climbing
        // as with the card.
        View row = SocialTestSupport.findText(root, "Mika");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The delete entry of the latest dialog removes the stored messages, and the list then
        // falls back to its empty text.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertTrue(waitFor(() -> SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao()
                .queryMessages(MIKA, me, 1).isEmpty(), 5000));
        assertTrue(shows(root, main.getString(R.string.empty_msg_list), 5000));
    }
}

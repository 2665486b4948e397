/*
 * Tests how the chat page with the official assistant shows its cards and what opening them does.
 * Cards reach the store in two ways: SocialMessageManager inserts the victory card directly, while
 * push builds a chat-message frame and sends it through AppHost's socket to the logged-in account.
 * Each test waits for its card to be stored, then opens the assistant chat and clicks the card,
 * checking the dialog, web page, game or link it starts. clickable climbs from a text view to the
 * ancestor that holds the click listener.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.model.repository.GamesRepository;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.util.AppInfoUtil;
import com.tordelia.pupolar.app.webpage.WebviewActivity;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The official assistant's cards in the chat page: the victory card that the
 * game-over screen stores opens the win-share dialog; cards pushed by the server open a web page,
 * a game or a link.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialCardsTest {
    /**
     * Sender id of the assistant; the store is queried with it as the other party.
     */
    private static final long ASSISTANT = 999999;
    private AppHost host;
    private long me;

    @Before
    public void setUp() throws Exception {
        // a new process: no socket client or IM services from an earlier test
        PlayHost.reset();
        host = new AppHost();
        me = SocialTestSupport.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private int stored(int type) throws Exception {
        // Count of stored messages of one type in the chat with the assistant.
        return SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().queryMessages(ASSISTANT, me, type).size();
    }

    private Activity openAssistantChat() throws Exception {
        // Thread id and other-party id are both the assistant, with thread type 1 and an empty
        // name.
        GameBoxChatActivity.startChat(AppHost.app(), ASSISTANT, 1, ASSISTANT, "");
        // Waits up to three seconds for the start intent, then launches it.
        return host.start(host.nextStarted(3000));
    }

    /** An IM message from the assistant, pushed by the server as it pushes any chat message. */
    private void push(String msgId, int type, JsonObject card) {
        // The message object goes under the frame's data member; content carries the card as a
        // JSON string, not as a nested object.
        JsonObject message = new JsonObject();
        message.addProperty("sender", ASSISTANT);
        message.addProperty("from", 1);
        message.addProperty("msgId", msgId);
        message.addProperty("type", type);
        message.addProperty("nickname", "");
        message.addProperty("content", card.toString());
        message.addProperty("time", System.currentTimeMillis());
        JsonObject frame = new JsonObject();
        frame.add("data", message);
        // Pushes with codes 2 and 2 to the own account, and the assertion fails if the socket
        // reports the push as not delivered.
        assertTrue(host.socket.push(String.valueOf(me), 2, 2, frame.toString()));
    }

    /**
     * Builds a text card; actionType chooses what a click opens, here 1 with a game id and 2 with
     * a link.
     */
    private static JsonObject textCard(String title, int actionType, String action) {
        JsonObject card = new JsonObject();
        card.addProperty("action_type", actionType);
        card.addProperty("action", action);
        card.addProperty("title", title);
        card.addProperty("des", "");
        return card;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void victoryCardOpensWinShareDialog() throws Exception {
        // The first argument, 3, is the number later formatted into the card's title and the
        // dialog text; stored(11) then sees the card.
        SocialMessageManager.getInstance().insertOfficialAssistantMsg("3", "1003", "Tic Tac Duel");
        assertTrue("card stored", waitFor(() -> stored(11) == 1, 5000));
        Activity chat = openAssistantChat();
        View root = chat.getWindow().getDecorView();
        // The expected title is the resource string formatted with 3.
        String title = String.format(chat.getString(R.string.congratulations_continue_victory_tip), "3");
        assertTrue("victory card shown", shows(root, title, 5000));

        clickable(SocialTestSupport.findText(root, title)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View desc = dialog.findViewById(R.id.txt_desc);
        // The dialog's description is win_repeater_desc formatted with the same 3.
        assertEquals(chat.getString(R.string.win_repeater_desc, "3"), ((TextView) desc).getText().toString());
        dialog.findViewById(R.id.txt_share).performClick();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        // Skips earlier started activities until the chooser appears; null means none was started.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        }
        assertNotNull("share sheet", chooser);
        // The chooser wraps the share intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void pushedGraphicCardOpensItsWebPage() throws Exception {
        SocketServiceHelper.start(AppContext.application);
        assertTrue("app online", waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        // The card points at a page on the fake server's port, so the expected URL is known
        // exactly.
        String page = "http://127.0.0.1:" + host.server.getPort() + "/events/summer.html";
        JsonObject card = new JsonObject();
        card.addProperty("img", "");
        // A card with action_type 3 and a URL is expected to open a web page; btn 1 with btn_txt
        // shows the Join button checked below.
        card.addProperty("action_type", 3);
        card.addProperty("action", page);
        card.addProperty("title", "Summer cup");
        card.addProperty("des", "Play and win");
        card.addProperty("btn", 1);
        card.addProperty("btn_txt", "Join");
        // 9 is the type this card is expected under, counted by stored(9).
        push("official-1", 9, card);
        assertTrue("card stored", waitFor(() -> stored(9) == 1, 5000));

        Activity chat = openAssistantChat();
        View root = chat.getWindow().getDecorView();
        assertTrue("graphic card shown", shows(root, "Summer cup", 5000));
        assertTrue(SocialTestSupport.texts(root).contains("Join"));
        clickable(SocialTestSupport.findText(root, "Summer cup")).performClick();
        Intent web = host.nextStarted(2000);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The URL travels in the EXTR_URL extra.
        assertEquals(page, web.getStringExtra("EXTR_URL"));
    }

    @Test
    public void pushedTextCardsOpenAGameAndALink() throws Exception {
        // The game list must be loaded first, because the card's action names game 1003 and the
        // check below builds its Uri from the loaded game.
        GamesRepository.getInstance(AppContext.application).loadRemoteGames();
        assertTrue(waitFor(() -> GamesRepository.getInstance(AppContext.application).getGame("1003") != null, 8000));
        SocketServiceHelper.start(AppContext.application);
        assertTrue("app online", waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        // A link card's action is a raw Uri string; the started intent's data must equal it
        // unchanged.
        String link = "qiqudispatch://qiqu.dispatch?target=1002";
        push("official-2", 8, textCard("New game", 1, "1003"));
        push("official-3", 8, textCard("Open the hall", 2, link));
        // Both type 8 cards are stored before the chat opens, so both are listed.
        assertTrue("cards stored", waitFor(() -> stored(8) == 2, 5000));

        Activity chat = openAssistantChat();
        View root = chat.getWindow().getDecorView();
        assertTrue(shows(root, "Open the hall", 5000));
        clickable(SocialTestSupport.findText(root, "New game")).performClick();
        Intent game = host.nextStarted(2000);
        assertEquals(Intent.ACTION_VIEW, game.getAction());
        // Only the path is compared with the Uri built from the loaded game.
        assertEquals(AppInfoUtil.buildGameUri(GamesRepository.getInstance(AppContext.application).getGame("1003")).getPath(),
                game.getData().getPath());
        clickable(SocialTestSupport.findText(root, "Open the hall")).performClick();
        assertEquals(link, host.nextStarted(2000).getData().toString());
    }
}

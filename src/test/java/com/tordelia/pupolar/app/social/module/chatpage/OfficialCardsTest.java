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
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.im.SocialMessageManager;
import com.tordelia.pupolar.app.webpage.WebviewActivity;
import com.tordelia.pupolar.social.SocialDatabaseHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The official assistant's cards in the chat page (issue 12 job 1): the victory card that the
 * game-over screen stores opens the win-share dialog, and a graphic card pushed by the server
 * opens its web page.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialCardsTest {
    private static final long ASSISTANT = 999999;
    private AppHost host;
    private long me;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        me = SocialTestSupport.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private int stored(int type) throws Exception {
        return SocialDatabaseHolder.getInstance(AppContext.application).getStrangerDao().queryMessages(ASSISTANT, me, type).size();
    }

    private Activity openAssistantChat() throws Exception {
        GameBoxChatActivity.startChat(AppHost.app(), ASSISTANT, 1, ASSISTANT, "");
        return host.start(host.nextStarted(3000));
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void victoryCardOpensWinShareDialog() throws Exception {
        SocialMessageManager.getInstance().insertOfficialAssistantMsg("3", "1003", "Tic Tac Duel");
        assertTrue("card stored", waitFor(() -> stored(11) == 1, 5000));
        Activity chat = openAssistantChat();
        View root = chat.getWindow().getDecorView();
        String title = String.format(chat.getString(R.string.congratulations_continue_victory_tip), "3");
        assertTrue("victory card shown", shows(root, title, 5000));

        clickable(SocialTestSupport.findText(root, title)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View desc = dialog.findViewById(R.id.txt_desc);
        assertEquals(chat.getString(R.string.win_repeater_desc, "3"), ((TextView) desc).getText().toString());
        dialog.findViewById(R.id.txt_share).performClick();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        }
        assertNotNull("share sheet", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void pushedGraphicCardOpensItsWebPage() throws Exception {
        SocketServiceHelper.start(AppContext.application);
        assertTrue("app online", waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        String page = "http://127.0.0.1:" + host.server.getPort() + "/events/summer.html";
        JsonObject card = new JsonObject();
        card.addProperty("img", "");
        card.addProperty("action_type", 3);
        card.addProperty("action", page);
        card.addProperty("title", "Summer cup");
        card.addProperty("des", "Play and win");
        card.addProperty("btn", 1);
        card.addProperty("btn_txt", "Join");
        JsonObject message = new JsonObject();
        message.addProperty("sender", ASSISTANT);
        message.addProperty("from", 1);
        message.addProperty("msgId", "official-1");
        message.addProperty("type", 9);
        message.addProperty("nickname", "");
        message.addProperty("content", card.toString());
        message.addProperty("time", System.currentTimeMillis());
        JsonObject frame = new JsonObject();
        frame.add("data", message);
        assertTrue(host.socket.push(String.valueOf(me), 2, 2, frame.toString()));
        assertTrue("card stored", waitFor(() -> stored(9) == 1, 5000));

        Activity chat = openAssistantChat();
        View root = chat.getWindow().getDecorView();
        assertTrue("graphic card shown", shows(root, "Summer cup", 5000));
        assertTrue(SocialTestSupport.texts(root).contains("Join"));
        clickable(SocialTestSupport.findText(root, "Summer cup")).performClick();
        Intent web = host.nextStarted(2000);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("EXTR_URL"));
    }
}

package com.tordelia.pupolar.app.game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.battle.BattleManager;
import com.tordelia.pupolar.app.battle.BattleSession;
import com.tordelia.pupolar.app.game.battle.h5.BattleJavaScriptBridge;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.model.dao.BattleRecordStore;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.NavigateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 1-v-1 battle from the game's link: the app's user and a second player (a seed user on its own
 * socket) are matched by the stand-in, the game starts when both are ready, moves pass both
 * ways, the voice switch works in the game and in the chat with the other player, and the result
 * screen shows the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleActivityTest {
    private AppHost host;
    private BattlePeer peer;

    @Before
    public void setUp() throws Exception {
        PlayHost.reset();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        host.stop();
    }

    private Fragment current(BattleActivity battle) {
        java.util.List<Fragment> list = battle.getSupportFragmentManager().getFragments();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void twoPlayersAreMatchedPlayAndSeeTheResult() throws Exception {
        host.socket.setAiDelayMillis(60000);
        PlayHost.login();
        peer = new BattlePeer(host, 10001);
        peer.battle(1, "gameId", "1003", "type", 0);

        NavigateUtil.openGamePage(AppHost.app(), "1003");
        Intent intent = host.nextStarted(3000);
        assertEquals("smallgame", intent.getData().getScheme());
        final BattleActivity battle = (BattleActivity) host.start(intent);

        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof BattleMatchFragment, 10000));
        final View match = current(battle).getView();
        BattlePeer.In matched = peer.await(1, 2, 15000);
        assertNotNull("matched with the app's user", matched);
        String roomId = matched.json.getAsJsonObject("data").get("roomId").getAsString();
        // the match screen shows the other player's avatar and sex from their profile
        final ImageView seat = match.findViewById(R.id.img_right_batter);
        assertTrue(PlayHost.waitFor(() -> seat.getDrawable() instanceof GlideBitmapDrawable, 10000));
        TextView name = match.findViewById(R.id.txt_right_name);
        assertEquals(R.drawable.ic_pk_gender_male, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());

        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof GameRunningFragment, 15000));
        final GameRunningFragment running = (GameRunningFragment) current(battle);
        WebView web = PlayHost.waitForWebView(running.getView().findViewById(R.id.game_run), 10000);
        assertNotNull("game page loaded", web);
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        BattleJavaScriptBridge bridge = (BattleJavaScriptBridge) shadowOf(web).getJavascriptInterface("battleBridge");
        JSONObject info = new JSONObject(bridge.getBattleInfo());
        assertEquals(roomId, info.getString("roomId"));
        // the running screen's refresh 500 ms after that call has told the page the voice status
        assertTrue(PlayHost.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("updateVoiceStatus"), 5000));

        // both ready: the stand-in starts the game and the page is told
        bridge.ready();
        peer.battle(3, "roomId", roomId);
        assertTrue(PlayHost.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onStart"), 10000));

        // a move from this user reaches the other player, and the other's move reaches the page
        bridge.postMessage("{\"cell\":4}");
        BattlePeer.In relayed = peer.await(1, 41, 5000);
        assertNotNull("move relayed", relayed);
        assertTrue(relayed.json.toString(), relayed.json.toString().contains("cell"));
        peer.battle(40, "roomId", roomId, "data", "{\"type\":1,\"body\":\"{\\\"cell\\\":7,\\\"say\\\":\\\"it's\\\"}\"}");
        assertTrue(PlayHost.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onMessage"), 5000));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("cell"));
        // the text goes into a quoted script argument, so its quote is escaped
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("it\\'s"));

        // voice chat with the other player: the mic switch joins the channel, the game gets the
        // engine's join as onConnectChange and the icon turns on; the switch is remembered
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        final java.util.List<Integer> connect = new java.util.concurrent.CopyOnWriteArrayList<>();
        BattleManager.get(BattleSession.class).addListener(new BattleSession.SessionListener() {
            @Override
            public void onStateChanged(boolean self, int status, String userId) {
                connect.add(status);
            }
        });
        final android.widget.ImageView mike = running.getView().findViewById(R.id.mike);
        mike.performClick();
        assertTrue(PlayHost.waitFor(() -> connect.size() == 1, 5000));
        assertEquals(java.util.Arrays.asList(1), connect);
        assertEquals(R.drawable.ic_games_voice_on, shadowOf(mike.getDrawable()).getCreatedFromResId());
        assertTrue(PlayHost.waitFor(() -> com.tordelia.pupolar.app.util.PrefsUtil.getInt(AppHost.app(), "rtc_turn_state") == 1, 3000));
        // a chat with the other player meanwhile shows the voice switch, on
        GameBoxChatActivity.startChat(AppHost.app(), peer.accountId, 1, peer.accountId, "");
        Intent toChat = host.nextStarted(3000);
        while (toChat != null && !GameBoxChatActivity.class.getName().equals(toChat.getComponent() == null ? null : toChat.getComponent().getClassName())) {
            toChat = host.nextStarted(3000);
        }
        final ImageView voice = host.start(toChat).findViewById(R.id.rtc_img);
        assertTrue("voice switch shown", PlayHost.waitFor(() -> voice.getVisibility() == View.VISIBLE, 5000));
        assertEquals(R.drawable.voice_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
        PlayHost.run(1100);
        mike.performClick();
        assertTrue(PlayHost.waitFor(() -> connect.size() == 2, 5000));
        assertEquals(java.util.Arrays.asList(1, 0), connect);
        assertEquals(R.drawable.ic_games_voice_off, shadowOf(mike.getDrawable()).getCreatedFromResId());
        assertTrue(PlayHost.waitFor(() -> com.tordelia.pupolar.app.util.PrefsUtil.getInt(AppHost.app(), "rtc_turn_state") == 2, 3000));
        // the chat's switch follows the leave: off too
        assertEquals(R.drawable.voice_off, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // the game reports a win: the result screen says so
        bridge.postResult("{\"result\":2}");
        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof BattleGameOverFragment, 10000));
        TextView result = current(battle).getView().findViewById(R.id.txt_result);
        assertEquals(battle.getString(R.string.battle_result_success), result.getText().toString());
        host.save(battle);

        // rematch: the other player is asked and refuses; the screen shows the prompt and stays
        final Fragment over = current(battle);
        PlayHost.run(1100);
        over.getView().findViewById(R.id.txt_enter).performClick();
        BattlePeer.In asked = peer.await(1, 22, 5000);
        assertNotNull("rematch invitation reached the other player", asked);
        peer.battle(28, "roomId", asked.json.getAsJsonObject("data").get("roomId").getAsString());
        final String refused = battle.getString(R.string.battle_battler_refuse);
        assertTrue(PlayHost.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && PlayHost.texts(ShadowToast.getLatestToast().getView()).contains(refused), 5000));

        // asked again, the other player accepts, and a new round starts for both
        PlayHost.run(1100);
        over.getView().findViewById(R.id.txt_enter).performClick();
        BattlePeer.In again = peer.awaitNth(1, 22, 2, 5000);
        assertNotNull("second rematch invitation reached the other player", again);
        peer.battle(26, "gameId", "1003", "roomId", again.json.getAsJsonObject("data").get("roomId").getAsString());
        assertNotNull("new round for the other player", peer.awaitNth(1, 2, 2, 5000));
        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof GameRunningFragment && current(battle) != running, 10000));
    }

    @Test
    public void aLoneUserGetsTheAiOpponentAndALossIsShownAndLogged() throws Exception {
        host.socket.setAiDelayMillis(300);
        PlayHost.login();
        NavigateUtil.openGamePage(AppHost.app(), "1005");
        final BattleActivity battle = (BattleActivity) host.start(host.nextStarted(3000));

        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof GameRunningFragment, 20000));
        WebView web = PlayHost.waitForWebView(current(battle).getView().findViewById(R.id.game_run), 10000);
        BattleJavaScriptBridge bridge = (BattleJavaScriptBridge) shadowOf(web).getJavascriptInterface("battleBridge");
        JSONObject info = new JSONObject(bridge.getBattleInfo());
        assertTrue(info.toString(), info.toString().contains("AI-"));

        // with only the AI in the room this user's ready starts the game
        bridge.ready();
        assertTrue(PlayHost.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onStart"), 10000));

        bridge.postResult("{\"result\":4}");
        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof BattleGameOverFragment, 10000));
        TextView result = current(battle).getView().findViewById(R.id.txt_result);
        assertEquals(battle.getString(R.string.battle_result_failed), result.getText().toString());
        // the emojis the battle page loaded are offered on the result screen
        final android.view.ViewGroup emojiRow = current(battle).getView().findViewById(R.id.emoji_container);
        assertTrue(PlayHost.waitFor(() -> emojiRow.getChildCount() > 0, 5000));
        assertTrue(PlayHost.waitFor(() -> !host.server.received("log/event").isEmpty()
                && host.server.received("log/event").get(host.server.received("log/event").size() - 1).payload.get("result").getAsInt() == 4, 5000));
    }

    @Test
    public void theMatchCarouselTurnsUntilTheOpponentsCardAndAThirdWinInARowOffersTheShare() throws Exception {
        host.socket.setAiDelayMillis(1500);
        PlayHost.login();
        // two wins already stored by earlier rounds: this round's win makes three in a row
        BattleRecordStore records = new BattleRecordStore(AppHost.app());
        records.insertRecord("20001", "10000", "1005", 2);
        records.insertRecord("20001", "10000", "1005", 2);
        NavigateUtil.openGamePage(AppHost.app(), "1005");
        final BattleActivity battle = (BattleActivity) host.start(host.nextStarted(3000));

        // while matching the opponent's seat turns through the avatars, then shows the AI's card
        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof BattleMatchFragment, 10000));
        final View match = current(battle).getView();
        final ImageView seat = match.findViewById(R.id.img_right_batter);
        final Drawable first = seat.getDrawable();
        assertTrue(PlayHost.waitFor(() -> seat.getDrawable() != first, 3000));
        final TextView name = match.findViewById(R.id.txt_right_name);
        assertTrue(PlayHost.waitFor(() -> name.getText().toString().startsWith("AI-"), 10000));
        assertEquals(battle.getString(R.string.battle_status_success), ((TextView) match.findViewById(R.id.txt_status)).getText().toString());

        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof GameRunningFragment, 20000));
        WebView web = PlayHost.waitForWebView(current(battle).getView().findViewById(R.id.game_run), 10000);
        BattleJavaScriptBridge bridge = (BattleJavaScriptBridge) shadowOf(web).getJavascriptInterface("battleBridge");
        bridge.ready();
        assertTrue(PlayHost.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("onStart"), 10000));
        bridge.postResult("{\"result\":2}");
        assertTrue(PlayHost.waitFor(() -> current(battle) instanceof BattleGameOverFragment, 10000));
        assertTrue(PlayHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WinRepeaterDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.txt_desc);
        assertEquals(battle.getString(R.string.win_repeater_desc, "3"), desc.getText().toString());
    }
}

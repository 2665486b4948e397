/*
 * Exercises the share, add-friend and search pages. Each test starts with a fresh AppHost and a
 * guest login whose account id is kept in me. Tests start a page and wait with
 * SocialTestSupport.shows until a name appears among its views. They then check what the host's
 * server recorded for an endpoint, such as one location call per page or the number of search
 * requests. Friend requests are confirmed in the backend's user record, and the WeChat share is
 * confirmed by rebuilding the SDK request from the intent it starts.
 */
package com.tordelia.pupolar.app.share;

import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.WeChatOnDevice;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.util.ShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/** Share, add-friend and search pages against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharePagesTest {
    /**
     * Account id of the seeded player Luna, used to look up her record in the backend.
     */
    private static final long LUNA = 10001;
    private AppHost host;
    private long me;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // login waits until the profile holds an account id and asserts on it, so me is non-zero
        // in every test.
        me = SocialTestSupport.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shareShowsRecommendedPlayersAndAddSendsFriendRequest() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), ShareActivity.class));
        View root = page.getWindow().getDecorView();
        assertTrue(shows(root, "Luna", 8000));
        // Opening the share page sends exactly one request to the location sync endpoint.
        assertEquals(1, host.server.received(ApiUrl.LOCATION_SYNC_URL).size());

        // The invite button is taken from the row holding Luna's name, so a button in another
        // player's row is never tapped.
        View add = SocialTestSupport.inRowOf(root, "Luna", R.id.btn_invite_add);
        assertNotNull(add);
        add.performClick();
        // Polls the backend until Luna's user record holds a request from me.
        assertTrue(waitFor(() -> host.server.backend().findUser(LUNA).hasApplyFrom(me), 5000));
        host.save(page);
    }

    /** The WeChat item hands the share link to WeChat's SDK, whose request leaves for WeChat. */
    @Test
    public void weChatItemSendsTheShareLinkThroughWeChatsSdk() throws Exception {
        WeChatOnDevice.install();
        Activity page = host.start(new Intent(AppHost.app(), ShareActivity.class));
        ListView platforms = page.findViewById(R.id.listview);
        platforms.performItemClick(null, 0, 0); // WeChat, the first item
        // Waits up to 3 s for the intent the SDK starts.
        Intent sent = host.nextStarted(3000);
        assertNotNull(sent);
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity"), sent.getComponent());
        // Rebuilds the SDK request from the intent's extras. Its media object must be a text
        // object whose text equals the app's share link.
        SendMessageToWX.Req request = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(ShareUtil.getShareLink(page), ((WXTextObject) request.message.mediaObject).text);
    }

    @Test
    public void addFriendPageShowsRecommendations() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), AddFriendActivity.class));
        assertTrue(shows(page.getWindow().getDecorView(), "Orion", 8000));
        // The add-friend page reports its location through the update endpoint, once, not through
        // the sync endpoint the share page uses.
        assertEquals(1, host.server.received(ApiUrl.LOCATION_UPDATE_URL).size());
    }

    @Test
    public void searchShowsMatchesAndRefusesOwnId() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), SearchFriendActivity.class));
        EditText input = page.findViewById(R.id.edt_input);
        // Searching for one's own id must send nothing: 300 ms later no search request has been
        // recorded.
        input.setText(String.valueOf(me));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(300);
        assertTrue(host.server.received(ApiUrl.INPUT_RESULT_URL).isEmpty());

        // A partial nickname is enough: "mik" finds Mika with a single request.
        input.setText("mik");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(page.getWindow().getDecorView(), "Mika", 8000));
        assertEquals(1, host.server.received(ApiUrl.INPUT_RESULT_URL).size());
    }

    @Test
    public void aNewKeywordWhileTheLastIsOutIsSearchedAndShownAlone() throws Exception {
        Activity page = host.start(new Intent(AppHost.app(), SearchFriendActivity.class));
        EditText input = page.findViewById(R.id.edt_input);
        RecyclerView list = page.findViewById(R.id.recycle_view);
        // the backend answers nothing until both searches are asked
        synchronized (host.server.backend()) {
            input.setText("mik");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            input.setText("ori");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // The second keyword's result shows and both requests are made, yet Mika from the first
        // keyword is absent, so the older reply neither replaces nor joins the newer one.
        assertTrue(shows(list, "Orion", 8000));
        assertTrue(waitFor(() -> host.server.received(ApiUrl.INPUT_RESULT_URL).size() == 2, 5000));
        assertFalse(SocialTestSupport.texts(list).contains("Mika"));
    }

    @Test
    public void searchWithTwelveMatchesListsAllOverTwoPages() throws Exception {
        // twelve players named Echo1..Echo12 sign up on their phones
        for (int i = 1; i <= 12; i++) {
            // Each sign-up goes straight to the backend's handler at the LOGIN_ALT path with a
            // distinct uuid, so twelve separate accounts exist before the page opens.
            JsonObject signUp = new JsonObject();
            signUp.addProperty("uuid", "echo-" + i);
            signUp.addProperty("nickName", "Echo" + i);
            host.server.backend().handle(URI.create(ApiUrl.LOGIN_ALT).getPath(), signUp, null);
        }
        Activity page = host.start(new Intent(AppHost.app(), SearchFriendActivity.class));
        EditText input = page.findViewById(R.id.edt_input);
        input.setText("echo");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = page.findViewById(R.id.recycle_view);
        // Echo10 serves as the marker that the first page of results has arrived.
        assertTrue(shows(list, "Echo10", 8000));

        // scrolling at the end of the first page loads the second
        list.smoothScrollBy(0, list.getHeight());
        assertTrue(shows(list, "Echo12", 8000));
        // Every name from Echo1 to Echo12 must be listed at once, so the second page is added to
        // the first rather than replacing it.
        for (int i = 1; i <= 12; i++) {
            assertTrue("Echo" + i, SocialTestSupport.texts(list).contains("Echo" + i));
        }
        // Exactly two search requests, one for each page.
        assertEquals(2, host.server.received(ApiUrl.INPUT_RESULT_URL).size());
    }
}

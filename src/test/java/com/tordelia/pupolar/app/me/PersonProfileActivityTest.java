/*
 * Drives another user's profile page under Robolectric against the server that AppHost provides.
 * openLuna launches the page for account 10001 from the main screen, starts the captured intent by
 * hand and lets the page load. One test checks that a like raises the shown count by one, reaches
 * the server once with that account id and disables the like button, and then that the message
 * button opens the chat for the same id. The other adds the user as a friend, then blocks them
 * through the more dialog, after which the dialog offers removal from the blacklist instead.
 */
package com.tordelia.pupolar.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.welfare.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile page, opened the way the app's cards open it. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileActivityTest {
    /**
     * Each test gets its own host, built in setUp and stopped in tearDown; the assertions read the
     * requests recorded by its server.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Activity openLuna() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        // The page is launched from the main activity with the account id passed as a string, and
        // the test then waits for the intent this produced.
        PersonProfileActivity.launch(main, "10001");
        Intent open = MainScreen.next(PersonProfileActivity.class, 2000);
        assertNotNull(open);
        // The captured intent is started through the host, and the following 1.5 s gives the page
        // time to load the profile before callers read its views.
        Activity page = host.start(open);
        MainScreen.run(1500);
        return page;
    }

    @Test
    public void likeCountsOnceAndChatOpensTheChatPage() throws Exception {
        Activity page = openLuna();
        TextView likes = page.findViewById(R.id.txt_like);
        // The count is read before the tap, so the check holds whatever like count the server
        // returns for this account.
        int before = Integer.parseInt(likes.getText().toString());
        page.findViewById(R.id.img_like).performClick();
        // The label and the request are each polled for up to 3 s, and exactly one request to the
        // detail URL is expected after one tap.
        assertTrue(MainScreen.until(() -> likes.getText().toString().equals(String.valueOf(before + 1)), 3000));
        assertTrue(MainScreen.until(() -> host.server.received(ApiUrl.FRIEND_DETAIL_URL).size() == 1, 3000));
        // the stand-in counted the like for Luna
        assertEquals(before + 1, host.server.received(ApiUrl.FRIEND_DETAIL_URL).get(0).reply.getAsJsonObject("data").get("like").getAsInt());
        // The like request names its target as taId, matching the id given to launch.
        assertEquals(10001L, host.server.received(ApiUrl.FRIEND_DETAIL_URL).get(0).payload.get("taId").getAsLong());
        // Once liked, the button no longer takes taps, which is what keeps a like counted once.
        assertFalse(page.findViewById(R.id.img_like).isClickable());

        MainScreen.run(1000); // the page's shared tap throttle
        page.findViewById(R.id.txt_send_msg).performClick();
        Intent chat = MainScreen.next(GameBoxChatActivity.class, 3000);
        assertNotNull(chat);
        // The chat's thread id is the profile's account id, read as a long that defaults to 0 if
        // the extra is absent.
        assertEquals(10001L, chat.getLongExtra("EXTRA_THREAD_ID", 0));
    }

    @Test
    public void addThenBlockAnotherUser() throws Exception {
        Activity page = openLuna();
        // The name view shows the nickname the server returned for account 10001.
        assertEquals("Luna", ((TextView) page.findViewById(R.id.txt_name)).getText().toString());

        page.findViewById(R.id.txt_add).performClick();
        MainScreen.run(1000);
        // The add request carries the profile's account id as applyId, and the add button then
        // stops taking taps.
        assertEquals(10001L, host.server.received(ApiUrl.ADD_FRIEND_URL).get(0).payload.get("applyId").getAsLong());
        assertTrue(!page.findViewById(R.id.txt_add).isClickable());

        MainScreen.run(1000); // the page's shared tap throttle
        page.findViewById(R.id.img_more).performClick();
        // getLatestDialog returns the more menu that the tap just opened, which holds the
        // blacklist entries.
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        more.findViewById(R.id.txt_set_in_black_list).performClick();
        MainScreen.run(1000);
        // One tap on the blacklist entry sends exactly one request to the reject-friend URL and
        // shows the blacklist-done toast.
        assertEquals(1, host.server.received(ApiUrl.REJECT_FRIEND_URL).size());
        assertEquals(page.getString(R.string.blacked_user_down), ShadowToast.getTextOfLatestToast());

        MainScreen.run(1000);
        page.findViewById(R.id.img_more).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Reopening the menu after the block shows the opposite entry: removal is visible and
        // adding to the blacklist is gone.
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_remove_black_list).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.txt_set_in_black_list).getVisibility());
    }
}

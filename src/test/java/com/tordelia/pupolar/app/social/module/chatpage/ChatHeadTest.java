/*
 * Exercises the head of GameBoxChatActivity against AppHost's fake server, with ORION never made a
 * friend. One test checks the add button's request and the avatar's link to the profile. Another
 * feeds the open page a new intent whose thread is the user's own account. A third destroys the
 * page while its user load is stuck behind a blocked disk executor. Each test starts from a fresh
 * AppHost and a login, and tearDown stops the host.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.app.social.helper.SocialDBHelper;
import com.tordelia.pupolar.app.social.util.ChatItemFactory;
import com.tordelia.pupolar.app.util.AppExecutors2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** The chat page's head in a chat with someone who is no friend yet: add friend, the avatar opens the profile, and another thread brings its own user. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {
    private static final long ORION = 10002;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Login only; each test opens the chat page itself.
        SocialTestSupport.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void addButtonSendsRequestAndAvatarOpensProfile() throws Exception {
        Activity chat = SocialTestSupport.openChat(host, ORION, "Orion");
        View add = chat.findViewById(R.id.btn_invite_add);
        assertTrue("add offered to a non-friend", waitFor(() -> add.getVisibility() == View.VISIBLE, 3000));

        add.performClick();
        // The request is matched by its applyId payload field, which must be ORION's id as a
        // string.
        assertTrue(waitFor(() -> host.server.received(ApiUrl.ADD_FRIEND_URL).stream()
                .anyMatch(r -> String.valueOf(ORION).equals(r.payload.get("applyId").getAsString())), 5000));
        assertEquals(R.drawable.add_special, shadowOf(add.getBackground()).getCreatedFromResId());

        // the head's buttons take one tap a second
        AppHost.settle(1100);
        // The 1.1 second settle clears the one-second tap guard set off by the add tap, so this
        // tap is not swallowed.
        chat.findViewById(R.id.img_head).performClick();
        Intent profile = host.nextStarted(2000);
        assertEquals(PersonProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void anotherThreadWithNoOtherUserClosesThePage() throws Exception {
        Activity chat = SocialTestSupport.openChat(host, ORION, "Orion");
        long me = SocialTestSupport.account();
        SocialTestSupport.background(() -> {
            // Saves a user record for the own account off the main thread before the new intent
            // arrives.
            SocialDBHelper.getInstance().saveUserInfoToDB(ChatItemFactory.createChatItem(me), false);
            return null;
        });
        ((GameBoxChatActivity) chat).onNewIntent(new Intent(chat, GameBoxChatActivity.class)
                .putExtra("EXTRA_THREAD_ID", me).putExtra("EXTRA_THREAD_TYPE", 1));
        // The new intent names the own account as thread id with thread type 1; with no other user
        // in that thread the page is expected to finish.
        assertTrue("no page for the last thread's user", waitFor(chat::isFinishing, 5000));
    }

    @Test
    public void leavingBeforeTheUserIsLoadedClosesThePageCleanly() throws Exception {
        // Only fires the start intent; the activity is built by hand below so its lifecycle can be
        // driven step by step.
        GameBoxChatActivity.startChat(AppHost.app(), ORION, 1, ORION, "");
        Intent open = host.nextStarted(3000);
        // the disk threads are busy, so the page's user load waits until the page is gone
        ThreadPoolExecutor disk = (ThreadPoolExecutor) AppExecutors2.getDiskIoExecutor();
        CountDownLatch busy = new CountDownLatch(1);
        // One blocking task per core thread fills the whole pool, so the page's load queues behind
        // them until busy is released.
        for (int i = 0; i < disk.getCorePoolSize(); i++) {
            disk.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // setup runs create, start and resume while the load is still queued.
        ActivityController<GameBoxChatActivity> page = Robolectric.buildActivity(GameBoxChatActivity.class, open).setup();
        // The page is destroyed before the latch opens, so the load finishes against a dead page.
        page.pause().stop().destroy();
        busy.countDown();
        // Waits until the disk pool has drained, then settles so any result posted to the main
        // thread runs.
        assertTrue(waitFor(() -> disk.getActiveCount() == 0 && disk.getQueue().isEmpty(), 5000));
        AppHost.settle(100);
        // The late load must not have added any fragment to the destroyed page.
        assertTrue(page.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}

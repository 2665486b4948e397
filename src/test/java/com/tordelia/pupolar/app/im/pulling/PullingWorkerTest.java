/*
 * Checks the pull path that fills the local social store without the socket. The three tests use
 * the job the game hall sends, an HTTP send with a pulled answer, and a pulled picture. Each test
 * logs in, arranges server state through calls and queued messages, triggers a pull, and then
 * polls the store, since the work runs off the test thread. Native graphics let a pulled picture
 * be decoded.
 */
package com.tordelia.pupolar.app.im.pulling;

import static com.tordelia.pupolar.app.social.SocialTestSupport.background;
import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.im.IMManager;
import com.tordelia.pupolar.app.im.MessageService;
import com.tordelia.pupolar.app.im.message.IMMessageImpl;
import com.tordelia.pupolar.app.social.util.ImMessageFactory;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.FriendRequest;
import com.tordelia.pupolar.social.entity.SocialMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The background poll: the start work the game hall sends fills the store.
 * Native graphics: a received picture is decoded into the gallery (MediaStore.insertImage).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullingWorkerTest {
    /**
     * Three backend users; in the first test each has a different relation to the new account.
     */
    private static final long LUNA = 10001;
    private static final long ORION = 10002;
    private static final long MIKA = 10003;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stops the singleton worker so its polling does not carry into the next test's host.
        PullingWorker.getInstance().stopWork();
        host.stop();
    }

    @Test
    public void startWorkPullsMessagesFriendsAndRequests() throws Exception {
        long me = SocialTestSupport.login();
        // Mika asked the new account already: asking back makes friends; Luna asks; Orion is blocked
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        call(host, ApiUrl.ADD_FRIEND_URL, LUNA, "applyId", me);
        // This account rejects Orion, so Orion does not show in the pending requests.
        call(host, ApiUrl.REJECT_FRIEND_URL, me, "applyId", ORION);
        // The third argument matches the one queryMessages filters on below.
        host.server.backend().queueMessage(LUNA, me, 1, "are you there?");

        // what GameListFragment sends, handled as the job scheduler would
        Intent work = new Intent().putExtra(JobIntentPullingService.WORK_TYPE, JobIntentPullingService.START_WORK);
        JobIntentPullingService.startJobIntentPullingService(AppContext.application, work);
        // onHandleWork runs on a built service with the same intent, so the test does not wait for
        // queued work to be scheduled.
        Robolectric.buildService(JobIntentPullingService.class).create().get().onHandleWork(work);

        SocialDatabase db = SocialDatabaseHolder.getInstance(AppContext.application);
        // the store outlives a test in this JVM: look for this message among Luna's texts
        assertTrue("offline message stored", waitFor(() -> db.getStrangerDao().queryMessages(LUNA, me, 1).stream()
                .anyMatch(m -> "are you there?".equals(m.msgTxtContent) && m.msgIsReaded == 0), 8000));

        // The row is queried twice because it may still be null when the wait first looks.
        assertTrue("friends stored", waitFor(() -> db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me) != null
                && db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me).isAgreed == 1, 5000));
        FriendRequest mika = background(() -> db.getUserDao().findByUserIdAndRelatedUserId(MIKA, me));
        FriendRequest luna = background(() -> db.getUserDao().findByUserIdAndRelatedUserId(LUNA, me));
        assertNotNull(mika);
        assertEquals(1, mika.isAgreed);
        assertNotNull(luna);
        assertEquals(0, luna.isAgreed);
        List<FriendRequest> pending = background(() -> db.getUserDao().queryFriendRequests(me));
        // Only Luna's request is pending: Mika's became a friendship and Orion's was rejected.
        assertEquals(1, pending.size());
        assertEquals("Luna", background(() -> db.getFriendDao().queryUser(LUNA)).nickName);
    }

    /** A message to the system account goes over HTTP; its answer comes with the next poll. */
    @Test
    public void messageToSystemAccountGoesOverHttpAndAnswerArrivesByPoll() throws Exception {
        long me = SocialTestSupport.login();
        SocialDatabase db = SocialDatabaseHolder.getInstance(AppContext.application);
        String msgId = background(() -> {
            // Sent on a background thread with no callback; the result is read back from the
            // store.
            IMMessageImpl message = ImMessageFactory.createImMessage("help", 1, 999999L);
            IMManager.get(MessageService.class).send(message, null);
            return message.getMsgId();
        });
        // Status 1 is the sent state, as in MessageServiceTest.
        assertTrue("sent state", waitFor(() -> db.getStrangerDao().getMessageById(msgId).msgSendStatus == 1, 5000));
        // Exactly one request reached the send-message URL, so the message went over HTTP.
        assertEquals(1, host.server.received(ApiUrl.SEND_MESSAGE_URL).size());

        // The answer is not pushed; this pull fetches it.
        PullingWorker.getInstance().startWork();
        assertTrue("answer pulled", waitFor(() -> !db.getStrangerDao().queryMessagesByType(Arrays.asList(999999L), me, 0).isEmpty(), 8000));
        // The answer's text contains the sent word "help".
        assertTrue(background(() -> db.getStrangerDao().queryMessagesByType(Arrays.asList(999999L), me, 0).get(0)).msgTxtContent.contains("help"));
    }

    /** A polled picture is downloaded from its URL and stored with the local file. */
    @Test
    public void polledPictureIsDownloadedBeforeItIsStored() throws Exception {
        long me = SocialTestSupport.login();
        SocialDatabase db = SocialDatabaseHolder.getInstance(AppContext.application);
        // The store outlives a test in this JVM, so the count before queueing sets the baseline
        // for before + 1.
        int before = background(() -> db.getStrangerDao().queryMessages(LUNA, me, 2).size());
        // The body of this message type is the URL of a file on the host's server.
        host.server.backend().queueMessage(LUNA, me, 2, host.server.baseUrl() + "/files/icons/avatar_2.png");
        PullingWorker.getInstance().startWork();
        assertTrue(waitFor(() -> db.getStrangerDao().queryMessages(LUNA, me, 2).size() == before + 1, 8000));
        List<SocialMessage> pictures = background(() -> db.getStrangerDao().queryMessages(LUNA, me, 2));
        // At least one stored picture has a local file with content, so the download finished
        // before the row was stored.
        assertTrue(pictures.stream().anyMatch(m -> new java.io.File(m.msgFilePath).length() > 0));
    }
}

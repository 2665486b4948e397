/*
 * Tests the chat page's voice recording and its long-press message menu against AppHost and
 * Robolectric shadows. setUp resets PlayHost, logs in, makes Mika a friend and opens the chat. The
 * voice test holds the microphone button with raw touch events and, between press and release,
 * writes the file the recorder was told to produce. The menu test sends a text, copies it to the
 * clipboard and then deletes it. count reads the stored messages of one type for before-and-after
 * comparisons.
 */
package com.tordelia.pupolar.app.social.module.chatpage;

import static com.tordelia.pupolar.app.social.SocialTestSupport.background;
import static com.tordelia.pupolar.app.social.SocialTestSupport.call;
import static com.tordelia.pupolar.app.social.SocialTestSupport.shows;
import static com.tordelia.pupolar.app.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.im.ImPeerAccess;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The chat page's voice message (microphone on Robolectric's shadows) and its copy/delete menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceAndMenuTest {
    private static final long MIKA = 10003;
    private AppHost host;
    private long me;
    private SocialDatabase db;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        // a new process: no socket client or dispatcher from an earlier test
        PlayHost.reset();
        host = new AppHost();
        me = SocialTestSupport.login();
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        db = SocialDatabaseHolder.getInstance(AppContext.application);
        chat = SocialTestSupport.openChat(host, MIKA, "Mika");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Message count in the shared store for one type; tests compare it with a count taken before
     * acting.
     */
    private int count(int type) throws Exception {
        return db.getStrangerDao().queryMessages(MIKA, me, type).size();
    }

    /**
     * Sends one touch event at (10,10) with the current uptime as both down time and event time;
     * the pooled event is recycled after dispatch.
     */
    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void heldMicrophoneSendsVoiceMessage() throws Exception {
        // RECORD_AUDIO is granted on the application so the page's permission check passes before
        // recording.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Mika's phone on the socket
        ImPeerAccess mika = new ImPeerAccess(host.socket.port(), MIKA, host.server.backend().findUser(MIKA).getGToken());
        SocketServiceHelper.start(AppContext.application);
        assertTrue(waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));
        int before = background(() -> count(5));
        // Switches the input bar to voice mode, which brings up the hold button.
        chat.findViewById(R.id.btn_voice_msg).performClick();
        View hold = chat.findViewById(R.id.img_voice_msg_action_type);
        // Timestamps taken before and after the press bracket the second in which the recorder
        // named its file; both are written in case the clock ticks over between them.
        String t0 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        touch(hold, MotionEvent.ACTION_DOWN);
        String t1 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // the microphone's output: a small file where the recorder was told to write
        File music = AppContext.application.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Each subdirectory of the music folder gets both candidate files, so whichever one the
        // recorder uses holds a file.
        for (File dir : music.listFiles(File::isDirectory)) {
            for (String t : new String[]{t0, t1}) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "AAC_" + t + "_.aac"))) {
                    // 256 zero bytes give the file a nonzero size.
                    out.write(new byte[256]);
                }
            }
        }
        // The button is held for 1.3 seconds of settled time before release.
        AppHost.settle(1300);
        touch(hold, MotionEvent.ACTION_UP);

        assertTrue("voice stored", waitFor(() -> count(5) == before + 1, 5000));
        assertTrue("voice uploaded", waitFor(() -> !host.server.received(ApiUrl.UPLOAD_LOG).isEmpty(), 5000));
        // A type field of 5 in a received JSON frame marks the voice message, matching count(5).
        assertTrue("voice reached Mika", waitFor(() -> mika.received().stream().anyMatch(f -> f.contains("\"type\":5")), 5000));
        mika.close();
        View shown = SocialTestSupport.shownInChat(chat, R.id.llt_voice_right, 5000);
        assertNotNull("voice shown in the chat", shown);
    }

    @Test
    public void messageMenuCopiesAndDeletes() throws Exception {
        View root = chat.getWindow().getDecorView();
        EditText input = chat.findViewById(R.id.edt_input_message);
        input.setText("copy me");
        int before = background(() -> count(1));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        assertTrue(shows(root, "copy me", 5000));

        // A long press on the bubble's text opens the popup menu; the settle lets it show before
        // the shadow is asked for the latest popup.
        SocialTestSupport.findText(root, "copy me").performLongClick();
        AppHost.settle(200);
        PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertNotNull(menu);
        // The left button copies, and the clipboard's first item must hold the exact text.
        menu.getContentView().findViewById(R.id.txt_left_btn).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.game_box_copy_success), ShadowToast.getTextOfLatestToast());

        // The menu is opened again to reach the delete button.
        SocialTestSupport.findText(root, "copy me").performLongClick();
        AppHost.settle(200);
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_right_btn).performClick();
        // The store count returns to the baseline taken before sending.
        assertTrue("deleted from the store", waitFor(() -> count(1) == before, 5000));
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the bubble leaves the view, using shows with an empty
        // text as a short wait between checks.
        while (SocialTestSupport.texts(root).contains("copy me") && System.currentTimeMillis() < end) {
            shows(root, "", 100);
        }
        assertTrue(!SocialTestSupport.texts(root).contains("copy me"));
    }
}

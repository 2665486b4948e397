/*
 * Tests the chat page with a friend, using AppHost's fake server and socket, Robolectric shadows
 * for dialogs, toasts, the package manager and the media scanner, and the shared message store.
 * setUp resets PlayHost, logs in, makes Mika a friend and opens the chat, then waits a second so
 * the picture button's tap guard is free. deviceApp registers a fake gallery or camera,
 * startedForResult skips the page's own start to reach the picker intent, and count reads how many
 * messages of one type the store holds. The store lives across tests in this JVM, so tests compare
 * counts before and after acting rather than absolute values.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.gameweb.PlayHost;
import com.tordelia.pupolar.app.im.ImPeerAccess;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.remote.SocketServiceHelper;
import com.tordelia.pupolar.app.social.GameBoxDisplayImgActivity;
import com.tordelia.pupolar.app.social.SocialTestSupport;
import com.tordelia.pupolar.social.SocialDatabase;
import com.tordelia.pupolar.social.SocialDatabaseHolder;
import com.tordelia.pupolar.social.entity.SocialMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/** The chat page opened as a friend card opens it: shortcuts, pictures from the album and the camera, the image viewer and the menu's save, refused input. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    /**
     * Friend account id, used as applyId, chat thread and store key.
     */
    private static final long MIKA = 10003;
    private AppHost host;
    /**
     * Own account id returned by login; store queries key on both ids.
     */
    private long me;
    private SocialDatabase db;
    /**
     * Opened fresh in setUp for each test.
     */
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        // a new process: no socket client, dispatcher or file provider roots from an earlier test
        PlayHost.reset();
        host = new AppHost();
        me = SocialTestSupport.login();
        // The friend request goes through before the chat opens, so the page starts as a friend's
        // chat.
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        db = SocialDatabaseHolder.getInstance(AppContext.application);
        chat = SocialTestSupport.openChat(host, MIKA, "Mika");
        // the picture button takes one tap a second, across the tests in this JVM too
        AppHost.settle(1000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** An app on the device that answers the intent, with the storage and camera permissions granted. */
    private void deviceApp(Intent handles, String packageName) {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        // Registering a resolver makes the implicit intent resolvable, so the page can start it;
        // the registered intent mirrors the one the page builds, with the same action, data and
        // type.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(handles, app);
    }

    /** The chat page's next start for a result, past its own start. */
    private Intent startedForResult(String action) {
        // The first start for a result may be the chat page's own; one more read skips it, and the
        // assertion then fails on any other unexpected intent.
        Intent next = shadowOf(chat).getNextStartedActivityForResult().intent;
        if (!action.equals(next.getAction())) {
            next = shadowOf(chat).getNextStartedActivityForResult().intent;
        }
        assertEquals(action, next.getAction());
        return next;
    }

    /** Stored messages of the chat with Mika of one type (the store outlives a test in this JVM, so tests count). */
    private int count(int type) throws Exception {
        // Returns the size of the query result, 0 when nothing of that type is stored.
        return db.getStrangerDao().queryMessages(MIKA, me, type).size();
    }

    @Test
    public void shortcutIsSentAndShown() throws Exception {
        View root = chat.getWindow().getDecorView();
        // The label first shows once the sidebar has loaded; it is then looked up inside
        // rcy_sidebar, so a chat bubble with the same text cannot match.
        assertTrue(shows(root, "再来一局", 3000));
        View shortcut = SocialTestSupport.findText(chat.findViewById(R.id.rcy_sidebar), "再来一局");
        // Climbs to the sidebar item that holds the click listener.
        while (!shortcut.hasOnClickListeners()) {
            shortcut = (View) shortcut.getParent();
        }
        // Type 12 is the type the shortcut's message is expected under; its count before the tap
        // is the baseline.
        int before = background(() -> count(12));
        shortcut.performClick();
        assertTrue(waitFor(() -> count(12) == before + 1, 5000));
    }

    @Test
    public void emojiFromTheBoardIsSentInText() throws Exception {
        View root = chat.getWindow().getDecorView();
        chat.findViewById(R.id.btn_show_emoji).performClick();
        RecyclerView board = chat.findViewById(R.id.emoji_recycle_view);
        // The board must be visible and have bound children before its first item can be read.
        assertTrue("emoji board shown", waitFor(() -> board.isShown() && board.getChildCount() > 0, 3000));
        TextView emoji = board.getChildAt(0).findViewById(R.id.txt_emoji);
        emoji.performClick();
        EditText input = chat.findViewById(R.id.edt_input_message);
        String text = emoji.getText().toString();
        // Tapping an emoji fills the empty input, so the input equals the emoji's text exactly.
        assertEquals(text, input.getText().toString());

        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        assertTrue(shows(root, text, 5000));
        // Matches by content among stored text messages, since earlier tests may have stored
        // others.
        assertTrue(waitFor(() -> db.getStrangerDao().queryMessages(MIKA, me, 1).stream().anyMatch(m -> text.equals(m.msgTxtContent)), 5000));
    }

    @Test
    public void emptyTextIsNotSentButOffersPictures() throws Exception {
        EditText input = chat.findViewById(R.id.edt_input_message);
        // Clears any text so the send button acts as the picture button.
        input.setText("");
        int before = background(() -> count(1));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        // The settle gives any send time to reach the store; the count must stay unchanged.
        AppHost.settle(300);
        assertEquals(before, (int) background(() -> count(1)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The album entry identifies the picture chooser dialog.
        assertNotNull(dialog.findViewById(R.id.txt_album));
    }

    @Test
    public void pictureFromAlbumIsUploadedAndShown() throws Exception {
        deviceApp(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), "test.gallery");
        File picture = new File(chat.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 PNG in the cache gives the page a real file to compress and upload.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Mika's phone on the socket
        ImPeerAccess mika = new ImPeerAccess(host.socket.port(), MIKA, host.server.backend().findUser(MIKA).getGToken());
        SocketServiceHelper.start(AppContext.application);
        // The page sends over the socket only after the server lists the account online.
        assertTrue(waitFor(() -> host.socket.isOnline(String.valueOf(me)), 8000));

        int before = background(() -> count(2));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_album).performClick();
        Intent pick = startedForResult(Intent.ACTION_PICK);
        // Hands the page the picked file's Uri as if the gallery had returned it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(waitFor(() -> count(2) == before + 1, 5000));
        // Exactly one upload call is expected for the one picture.
        assertTrue(waitFor(() -> host.server.received(ApiUrl.UPLOAD_LOG).size() == 1, 5000));
        // stored with the compressed copy of the picked file
        List<SocialMessage> images = background(() -> db.getStrangerDao().queryMessages(MIKA, me, 2));
        // At least one stored picture message must point at a file that exists on disk.
        assertTrue(images.stream().anyMatch(m -> new File(m.msgFilePath).exists()));
        // Frames Mika received are raw JSON; a type field of 2 marks the picture, matching
        // count(2).
        assertTrue("picture reached Mika", waitFor(() -> mika.received().stream().anyMatch(f -> f.contains("\"type\":2")), 5000));
        mika.close();

        // the picture in the chat opens the image viewer, whose download button saves it
        View shown = SocialTestSupport.shownInChat(chat, R.id.right_img_msg_view, 5000);
        assertNotNull(shown);
        shown.performClick();
        Intent viewer = host.nextStarted(2000);
        assertEquals(GameBoxDisplayImgActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is launched as a real activity so its download button can be pressed.
        Activity display = host.start(viewer);
        display.findViewById(R.id.btn_download).performClick();
        assertEquals(display.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoFromCameraIsSentAndSavedFromTheMenu() throws Exception {
        // The fake camera answers ACTION_IMAGE_CAPTURE.
        deviceApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "test.camera");

        int before = background(() -> count(2));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_photo).performClick();
        Intent capture = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera writes its photo where the chat page's file provider points it
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must carry the app's file provider authority, so the content resolver can
        // open it for writing below.
        assertEquals("com.android.tordelia.gmbox.fileprovider", output.getAuthority());
        try (OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            // Writes the JPEG a camera would write; the page reads it back after the result.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, because the photo already sits at the output
        // Uri.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> count(2) == before + 1, 5000));
        assertTrue(waitFor(() -> !host.server.received(ApiUrl.UPLOAD_LOG).isEmpty(), 5000));

        // the message menu's save hands the stored picture to the media scanner
        View shown = SocialTestSupport.shownInChat(chat, R.id.right_img_msg_view, 5000);
        assertNotNull(shown);
        // A long press opens the message menu as a popup window, which is looked up on the
        // application shadow after settling.
        shown.performLongClick();
        AppHost.settle(200);
        TextView save = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_left_btn);
        // For a picture message the left button is expected to read save.
        assertEquals(chat.getString(R.string.save), save.getText().toString());
        save.performClick();
        assertEquals(chat.getString(R.string.game_box_save_success), ShadowToast.getTextOfLatestToast());
        List<SocialMessage> images = background(() -> db.getStrangerDao().queryMessages(MIKA, me, 2));
        // One of the stored picture paths must be among the paths handed to the media scanner.
        assertTrue(images.stream().anyMatch(m -> ShadowMediaScannerConnection.getSavedPaths().contains(m.msgFilePath)));
    }
}

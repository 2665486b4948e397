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
import android.view.ViewGroup;
import android.widget.EditText;

import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.model.network.ApiUrl;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The chat page (issue 12 jobs 1, 2) opened as a friend card opens it: shortcuts, pictures and the image viewer, refused input. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    private static final long MIKA = 10003;
    private AppHost host;
    private long me;
    private SocialDatabase db;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        me = SocialTestSupport.login();
        call(host, ApiUrl.ADD_FRIEND_URL, me, "applyId", MIKA);
        db = SocialDatabaseHolder.getInstance(AppContext.application);
        GameBoxChatActivity.startChat(AppHost.app(), MIKA, 1, MIKA, "");
        chat = host.start(host.nextStarted(3000));
        assertTrue(shows(chat.getWindow().getDecorView(), "Mika", 5000));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Stored messages of the chat with Mika of one type (the store outlives a test in this JVM, so tests count). */
    private int count(int type) throws Exception {
        return db.getStrangerDao().queryMessages(MIKA, me, type).size();
    }

    @Test
    public void shortcutIsSentAndShown() throws Exception {
        View root = chat.getWindow().getDecorView();
        assertTrue(shows(root, "再来一局", 3000));
        View shortcut = SocialTestSupport.findText(chat.findViewById(R.id.rcy_sidebar), "再来一局");
        while (!shortcut.hasOnClickListeners()) {
            shortcut = (View) shortcut.getParent();
        }
        int before = background(() -> count(12));
        shortcut.performClick();
        assertTrue(waitFor(() -> count(12) == before + 1, 5000));
    }

    @Test
    public void emptyTextIsNotSentButOffersPictures() throws Exception {
        EditText input = chat.findViewById(R.id.edt_input_message);
        input.setText("");
        int before = background(() -> count(1));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        AppHost.settle(300);
        assertEquals(before, (int) background(() -> count(1)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.txt_album));
    }

    @Test
    public void pictureFromAlbumIsUploadedAndShown() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a gallery app on the device
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "test.gallery";
        gallery.activityInfo.name = "test.gallery.Pick";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        File picture = new File(chat.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        int before = background(() -> count(2));
        chat.findViewById(R.id.btn_choose_pic_or_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_album).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_PICK.equals(pick.getAction())) {
            // the chat page's own start comes first
            pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        }

        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(waitFor(() -> count(2) == before + 1, 5000));
        assertTrue(waitFor(() -> host.server.received(ApiUrl.UPLOAD_LOG).size() == 1, 5000));
        // stored with the compressed copy of the picked file
        List<SocialMessage> images = background(() -> db.getStrangerDao().queryMessages(MIKA, me, 2));
        assertTrue(images.stream().anyMatch(m -> new File(m.msgFilePath).exists()));

        // the picture in the chat opens the image viewer, whose download button saves it
        View root = chat.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 5000;
        View shown = null;
        while (shown == null && System.currentTimeMillis() < end) {
            shows(root, "", 100);
            shown = visibleWithId(chat.findViewById(R.id.recycle_view), R.id.right_img_msg_view);
        }
        assertNotNull(shown);
        shown.performClick();
        Intent viewer = host.nextStarted(2000);
        assertEquals(GameBoxDisplayImgActivity.class.getName(), viewer.getComponent().getClassName());
        Activity display = host.start(viewer);
        display.findViewById(R.id.btn_download).performClick();
        assertEquals(display.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    private static View visibleWithId(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleWithId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

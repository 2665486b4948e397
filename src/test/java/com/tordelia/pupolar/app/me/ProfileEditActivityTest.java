/*
 * Runs the profile editor end to end under Robolectric against AppHost's server, reaching it
 * through the welfare tab's task row as openEditor does. One test takes a camera picture whose
 * EXIF tag marks a 90 degree rotation, and checks that the crop page shows it upright. The other
 * sets a nickname through the input page, fills a photo slot via the album and crop pages, records
 * and uploads a voice intro, and then saves. It checks the account update payload and that the
 * profile task becomes active. Each sub-page is built separately with Robolectric.buildActivity,
 * so its result code and intent are handed back to the editor by hand through receiveResult.
 */
package com.tordelia.pupolar.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordelia.pupolar.AppHost;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.GameMainActivity;
import com.tordelia.pupolar.app.model.dao.TaskDao;
import com.tordelia.pupolar.app.model.network.ApiUrl;
import com.tordelia.pupolar.app.me.photos.DragImageView;
import com.tordelia.pupolar.app.me.photos.DragSquareView;
import com.tordelia.pupolar.app.me.voice.VoiceRecordActivity;
import com.tordelia.pupolar.app.view.crop.CropImageActivity;
import com.tordelia.pupolar.app.welfare.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The profile editor with its photo grid, text fields and voice recorder, opened from the welfare tab's "complete your profile" task. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen lays out every task row
public class ProfileEditActivityTest {
    /**
     * One host per test, built in setUp and stopped in tearDown; the server assertions read the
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

    /** The welfare tab's "complete your profile" task opens the editor while it is not done. */
    private Activity openEditor() throws Exception {
        GameMainActivity main = MainScreen.open(host);
        View tab = MainScreen.tab(main, R.id.tab_welfare);
        // findText finds the task's title text, whose parent may be only a text container. The
        // loop climbs ancestors until one holds item_click_layout, the row's click target, so some
        // ancestor must hold that id.
        View row = (View) MainScreen.findText(tab.findViewById(R.id.welfare_task_recycle_view), "Complete your profile").getParent();
        while (row.findViewById(R.id.item_click_layout) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_click_layout).performClick();
        Intent open = MainScreen.next(ProfileEditActivity.class, 2000);
        assertNotNull(open);
        Activity edit = host.start(open);
        // One second passes before the editor is returned, giving it time to load before callers
        // touch its views.
        MainScreen.run(1000);
        return edit;
    }

    /**
     * Sends a single synthetic event at (1, 1) in the view's coordinates, with down and event
     * times both set to now. It is used for the voice button's press and release, and the event is
     * recycled once dispatched.
     */
    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The photo sheet's camera entry asks the camera for a picture and crops what it took. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop page's pixels are drawn
    public void cameraPictureGoesToTheCropPage() throws Exception {
        Activity edit = openEditor();
        // Camera and storage permissions are granted before any photo entry is tapped, so the test
        // reaches the capture request without answering a permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DragSquareView grid = edit.findViewById(R.id.drag_square);
        // Clicks the first DragImageView that has no image; other kinds of grid children and
        // filled slots are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof DragImageView && !((DragImageView) grid.getChildAt(i)).hasImage()) {
                grid.getChildAt(i).performClick();
                break;
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_photo).performClick();
        // The capture is started for a result, and its intent must carry EXTRA_OUTPUT, the Uri
        // where the editor expects the picture.
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri taken = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(taken);
        // the camera writes its picture to the Uri it was given and answers with no data: a phone
        // held upright stores the picture sideways (left half red, right half blue) and says so
        File picture = new File(edit.getCacheDir(), taken.getLastPathSegment());
        // Builds a 40 by 30 landscape bitmap: first all red, then a second canvas clipped to x 20
        // to 40 paints the right half blue.
        Bitmap sideways = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        new Canvas(sideways).drawColor(Color.RED);
        Canvas right = new Canvas(sideways);
        right.clipRect(20, 0, 40, 30);
        right.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Quality 100 keeps JPEG artifacts small, so the color checks below stay clear of the
            // seam.
            sideways.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        // ORIENTATION_ROTATE_90 tells readers that the stored image must be turned 90 degrees
        // clockwise to display upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Null data means the editor has to find the picture through the Uri it supplied, not
        // through the result.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropIntent = MainScreen.next(CropImageActivity.class, 1000);
        assertNotNull(cropIntent);
        // The crop page receives that same Uri as its data.
        assertEquals(taken, cropIntent.getData());

        // the crop page shows it upright: red on top, blue below
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup();
        ViewGroup page = crop.get().findViewById(android.R.id.content);
        // The preview is the first child of the content view's first child, so this lookup depends
        // on the crop layout's nesting.
        ImageView preview = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Turning 40 by 30 clockwise gives 30 wide by 40 tall. The red left half (x 0 to 19)
        // becomes rows 0 to 19 and the blue half becomes rows 20 to 39, so pixel (2, 2) falls in
        // red and (2, 27) in blue.
        assertEquals(30, shown.getWidth());
        int top = shown.getPixel(2, 2);
        int bottom = shown.getPixel(2, 27);
        // The 200 and 50 thresholds allow for JPEG color drift, and the pixel's hex value becomes
        // the failure message.
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 50);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 50);
    }

    @Test
    public void photoNicknameAndVoiceAreSavedAndAnEmptyNicknameIsRefused() throws Exception {
        Activity edit = openEditor();

        edit.findViewById(R.id.rll_nick_name_edt).performClick();
        Intent inputIntent = MainScreen.next(InputContentActivity.class, 1000);
        assertNotNull(inputIntent);
        ActivityController<InputContentActivity> input = Robolectric.buildActivity(InputContentActivity.class, inputIntent).setup();
        EditText field = input.get().findViewById(R.id.edt_input_content);
        // Text of only spaces must be refused: the input page stays open and shows the
        // empty-content toast.
        field.setText("   ");
        input.get().findViewById(R.id.right_icon).performClick();
        MainScreen.run(100);
        assertFalse(input.get().isFinishing());
        assertEquals(edit.getString(R.string.empty_content_tips), ShadowToast.getTextOfLatestToast());

        field.setText(" Nova ");
        input.get().findViewById(R.id.right_icon).performClick();
        assertTrue(input.get().isFinishing());
        // Passes the input page's result code and intent back to the editor's request, as happens
        // when an activity finishes.
        shadowOf(edit).receiveResult(inputIntent, shadowOf(input.get()).getResultCode(), shadowOf(input.get()).getResultIntent());
        // The surrounding spaces are trimmed before the nickname reaches the editor.
        assertEquals("Nova", ((TextView) edit.findViewById(R.id.edt_nick_name)).getText().toString());

        // a photo: an empty slot, the album, the gallery's picture, the crop page's "done"
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DragSquareView grid = edit.findViewById(R.id.drag_square);
        DragImageView slot = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof DragImageView && !((DragImageView) grid.getChildAt(i)).hasImage()) {
                slot = (DragImageView) grid.getChildAt(i);
                break;
            }
        }
        assertNotNull(slot);
        slot.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_album).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A blank 40 by 30 JPEG in the cache directory is returned as the gallery's pick, as a
        // file Uri.
        File picture = new File(edit.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = MainScreen.next(CropImageActivity.class, 1000);
        assertNotNull(cropIntent);
        // the storage behind the crop's output Uri (Robolectric's file descriptors do not close on this JVM)
        Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // registerOutputStream makes the content resolver hand this file stream to whoever opens
        // the output Uri for writing.
        shadowOf(AppHost.app().getContentResolver()).registerOutputStream(output, new FileOutputStream(output.getPath()));
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup();
        // The done button is found by its crop_done text anywhere in the crop page's decor view.
        MainScreen.findText(crop.get().getWindow().getDecorView(), crop.get().getString(R.string.crop_done)).performClick();
        assertTrue(crop.get().isFinishing());
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        // slot is reassigned in the loop, so an effectively final copy is needed for the lambda.
        DragImageView photo = slot;
        // The slot is done once it is no longer pending and its path is a URL on the host's
        // server, meaning the upload finished; this is polled for up to 3 s.
        assertTrue(MainScreen.until(() -> !photo.isPending() && photo.getImagePath() != null
                && photo.getImagePath().startsWith(host.server.baseUrl()), 3000));
        // So far there is one upload, for the photo; the voice take makes it two below.
        assertEquals(1, host.server.received(ApiUrl.UPLOAD_LOG).size());

        // the voice intro: a take in the recorder, uploaded, its URL back to the editor
        MainScreen.run(1000); // the screen's rows share a 1 s tap throttle
        edit.findViewById(R.id.rll_voice).performClick();
        Intent recordIntent = MainScreen.next(VoiceRecordActivity.class, 1000);
        assertNotNull(recordIntent);
        // The recorder is built only after the audio permission is granted.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<VoiceRecordActivity> record = Robolectric.buildActivity(VoiceRecordActivity.class, recordIntent).setup();
        VoiceRecordActivity recorder = record.get();
        View button = recorder.findViewById(R.id.voice_record);

        // a take: the microphone writes the recorder's file while the button is held
        assertEquals(View.GONE, recorder.findViewById(R.id.voice_save).getVisibility());
        touch(button, MotionEvent.ACTION_DOWN);
        // The eight bytes go to temp.tmp in the files directory between press and release, and 1.5
        // s then passes with the button still held.
        Files.write(new File(recorder.getFilesDir(), "temp.tmp").toPath(), new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        MainScreen.run(1500);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.voice_save).getVisibility());
        recorder.findViewById(R.id.voice_save).performClick();
        MainScreen.run(1500);
        assertTrue(recorder.isFinishing());
        // The voice upload is the second request to the upload URL.
        assertEquals(2, host.server.received(ApiUrl.UPLOAD_LOG).size());
        String url = shadowOf(recorder).getResultIntent().getStringExtra("url");
        assertTrue(url.startsWith(host.server.baseUrl()));

        shadowOf(edit).receiveResult(recordIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // The editor's right_icon saves the profile, and the next 1.5 s lets the update request
        // complete.
        edit.findViewById(R.id.right_icon).performClick();
        MainScreen.run(1500);
        JsonObject update = host.server.received(ApiUrl.ACCOUNT_UPDATE).get(0).payload;
        assertEquals("Nova", update.get("nickName").getAsString());
        assertEquals(url, update.get("personVoice").getAsString());
        // headerBanner is checked as serialized JSON that contains the uploaded photo URL,
        // whatever its structure.
        assertTrue(update.get("headerBanner").toString().contains(photo.getImagePath()));
        // The server's reply to the update carries code 0.
        assertEquals(0, host.server.received(ApiUrl.ACCOUNT_UPDATE).get(0).reply.get("code").getAsInt());
        // the "complete your profile" task becomes claimable
        assertTrue(TaskDao.isTaskActive(edit, "2"));
    }
}

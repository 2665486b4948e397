package com.tordelia.pupolar.app.view.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Picks a photo from the gallery or the camera and crops it through CropImageActivity.
 * Request codes: REQUEST_PICK (gallery), REQUEST_CAPTURE (camera), REQUEST_CROP (crop). A crop
 * that fails returns RESULT_ERROR with the Throwable under "error".
 */
public class CropHelper {

    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CAPTURE = 9163;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";
    public static final String EXTRA_MAX_X = "max_x";
    public static final String EXTRA_MAX_Y = "max_y";
    public static final String EXTRA_ERROR = "error";

    private static final String FILE_PROVIDER_AUTHORITY = "com.android.tordelia.gmbox.fileprovider";
    private static final int DEFAULT_MAX_SIZE = 1080;

    private static Uri captureUri;

    private final Intent cropIntent;

    private CropHelper(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /**
     * Starts a crop of source into destination.
     */
    public static CropHelper of(Uri source, Uri destination) {
        return new CropHelper(source, destination);
    }

    /**
     * A square crop no larger than DEFAULT_MAX_SIZE on each side.
     */
    public CropHelper withDefaults() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        cropIntent.putExtra(EXTRA_MAX_X, DEFAULT_MAX_SIZE);
        cropIntent.putExtra(EXTRA_MAX_Y, DEFAULT_MAX_SIZE);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * The Uri the last takePhoto asked the camera to write to, or null.
     */
    public static Uri getCaptureUri() {
        return captureUri;
    }

    public static void clearCaptureUri() {
        captureUri = null;
    }

    public static void pickImage(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    public static void pickImage(Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    private static Intent pickIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void takePhoto(Activity activity) {
        activity.startActivityForResult(captureIntent(activity), REQUEST_CAPTURE);
    }

    public static void takePhoto(Fragment fragment) {
        fragment.startActivityForResult(captureIntent(fragment.getActivity()), REQUEST_CAPTURE);
    }

    private static Intent captureIntent(Context context) {
        File file = new File(context.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } else {
            captureUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

/*
 * Drives a DragSquareView of photos: openCamera or openGallery records the target slot and crop
 * flag, then starts a picker through CropHelper. Picker results come back through onActivityResult
 * and go to startCrop, and the cropped image is added to the view and uploaded on a disk IO
 * executor. Upload progress returns to the main thread as handler messages that reset, fill or
 * clear a slot. The position and cropEnabled fields are the only link between a pick request and
 * its later result, so an open call must come before the result it applies to.
 */
package com.tordelia.pupolar.app.me.photos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.ApiClient;
import com.tordelia.pupolar.app.model.network.ResponseListener;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.util.UriPathResolver;
import com.tordelia.pupolar.app.view.crop.CropHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 拖动照片布局处理类
 * <br/>
 */
public class PhotoDragPresenterImpl implements PhotoDragPresenter {
    private final DragSquareView dragView;
    private Activity activity;
    private Fragment fragment;
    /**
     * Slot chosen by the last openCamera or openGallery call. addImages also reads it, so it stays
     * 0 until one of those runs.
     */
    private int position;
    private boolean cropEnabled;
    /**
     * Bound to the main looper so every dragView update from the upload path runs on the UI
     * thread. msg.arg1 carries the slot index: what 1 resets the slot before upload, 2 stores the
     * uploaded URL from msg.obj, and 3 clears the slot and shows a failure toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            switch (msg.what) {
                case 1:
                    dragView.resetItem(position);
                    break;
                case 2:
                    String url = (String) msg.obj;
                    dragView.setImagePath(position, url);
                    break;
                case 3:
                    dragView.clearItem(position);
                    // The toast needs a context, but the slot is cleared even without an activity.
                    if (activity != null) {
                        ToastUtil.show(activity.getApplicationContext(), R.string.update_failed_try_later, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    public PhotoDragPresenterImpl(@NonNull Activity activity, @NonNull DragSquareView dragView) {
        this.activity = activity;
        this.dragView = dragView;
        // Posting to the view's queue runs requestLayout later, after the work already queued on
        // the view.
        this.dragView.post(new Runnable() {
            @Override
            public void run() {
                dragView.requestLayout();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first two branches each need RESULT_OK and pass a source URI to startCrop: the
        // capture URI held by CropHelper, or the URI from the returned intent.
        if (requestCode == 9163 && resultCode == Activity.RESULT_OK) {
            startCrop(CropHelper.getCaptureUri());
        } else if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            startCrop(uri);
        } else if (requestCode == 6709) {
            CropHelper.clearCaptureUri();
            handleCropResult(resultCode, data);
        }
    }

    public void startCrop(Uri uri) {
        if (activity != null) {
            // Output goes to the cache dir under a name like cropped_<millis>.jpg, so each crop
            // writes its own file.
            CropHelper.of(uri, Uri.fromFile(new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"))).withDefaults().start(activity);
        } else if (fragment != null) {
            CropHelper.of(uri, Uri.fromFile(new File(fragment.getActivity().getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"))).withDefaults().start(fragment.getActivity(), fragment);
        }
    }

    public void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri croppedUri = CropHelper.getOutput(data);
            String url = croppedUri.toString();
            // The upload targets the index returned by addImage rather than the position field.
            int thisPosition = dragView.addImage(position, url, cropEnabled, true);
            uploadInBackground(croppedUri, thisPosition);
        } else if (resultCode == 404) {
            Toast.makeText(dragView.getContext(), CropHelper.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadInBackground(final Uri uri, final int position) {
        // Moves file access, compression and the network call off the calling thread. UI changes
        // come back through handler.
        AppExecutors2.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                uploadPhoto(uri, position);
            }
        });
    }

    private void uploadPhoto(Uri uri, final int position) {
        // 通知界面开始上传
        Message message = handler.obtainMessage(1);
        message.arg1 = position;
        handler.sendMessage(message);

        String picPath = UriPathResolver.getPath(activity, uri);
        File file = new File(picPath);
        // A missing or zero-length source file ends the method before compression and upload, and
        // no further message is sent.
        if (!file.exists() || file.length() <= 0)
            return;

        // The returned path points to the compressed copy, which is checked for existence before
        // uploading.
        picPath = ImageUtil.saveCompressedImage(picPath);
        File compressedFile = new File(picPath);
        if (!compressedFile.exists())
            return;

        ApiClient.uploadLogFile(compressedFile, new ResponseListener() {

            @Override
            public void onResponse(int reqId, Object data) {
                try {
                    // The response is parsed as a JSON string. A non-zero code, or any parse or
                    // cast failure caught below, ends in message 3, which clears the slot.
                    JSONObject resp = new JSONObject((String) data);
                    int code = resp.optInt("code");
                    if (code != 0) {
                        Logger2.warn("PhotoDragPresenterImpl", "upload fail!");
                        Message message = handler.obtainMessage(3);
                        message.arg1 = position;
                        handler.sendMessage(message);
                        return;
                    }

                    // getJSONObject throws when data is absent, which falls to the catch and
                    // message 3.
                    JSONObject result = resp.getJSONObject("data");
                    String url = result.optString("url");
                    Logger2.debug("PhotoDragPresenterImpl", "upload success : " + url);

                    // 上传成功，更新图片地址
                    Message message = handler.obtainMessage(2);
                    message.obj = url;
                    message.arg1 = position;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = handler.obtainMessage(3);
                    message.arg1 = position;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(int reqId, Object data) {
                // Transport errors are handled like a failed code: the slot is cleared and a toast
                // is shown.
                Message message = handler.obtainMessage(3);
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void openCamera(int position, boolean enableCrop) {
        // Stored because the picker result arrives later through onActivityResult, and
        // handleCropResult reads these fields then.
        this.position = position;
        this.cropEnabled = enableCrop;
        if (activity != null) {
            CropHelper.takePhoto(activity);
        } else if (fragment != null) {
            CropHelper.takePhoto(fragment);
        }
    }

    @Override
    public void openGallery(int position, boolean enableCrop) {
        this.position = position;
        this.cropEnabled = enableCrop;
        if (activity != null) {
            CropHelper.pickImage(activity);
        } else if (fragment != null) {
            CropHelper.pickImage(fragment);
        }
    }

    @Override
    public void removeImage(int position, boolean showAddItem) {
        dragView.removeImage(position);
    }

    @Override
    public List<String> getImageUrls() {
        return dragView.getImageUrls();
    }

    @Override
    public void addImages(String... urls) {
        if (urls == null)
            return;
        // Adds at most getImageSetSize() URLs. For example, with 5 URLs and a set size of 3, only
        // the first 3 are added. Each goes to the current position field with both flags false,
        // unlike the crop path, which passes cropEnabled and true and then uploads.
        for (int i = 0; i < (urls.length > dragView.getImageSetSize() ? dragView.getImageSetSize() : urls.length); i++) {
            dragView.addImage(position, urls[i], false, false);
        }
    }
}

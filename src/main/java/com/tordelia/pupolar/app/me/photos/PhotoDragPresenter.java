/*
 * Declares the operations a photo grid screen calls to pick, crop, remove and list images, with
 * onActivityResult passing picker results back to the implementation.
 */
package com.tordelia.pupolar.app.me.photos;

import android.content.Intent;

import java.util.List;

/**
 * desc: 照片拖动顶层表现类
 * <br/>
 */
public interface PhotoDragPresenter {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void openCamera(int position, boolean enableCrop);

    void openGallery(int position, boolean enableCrop);

    void removeImage(int position, boolean showAddItem);

    List<String> getImageUrls();

    void addImages(String... urls);
}

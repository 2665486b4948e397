/*
 * Two thin wrappers over Glide that load a URL into an ImageView, keeping both the original and
 * the resized image in the disk cache. They differ in what is shown for an empty URL and while the
 * image loads.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading through Glide.
 */
public class ImageLoader {

    public static void loadImage3(Context context, String url, ImageView imageView) {
        // An empty URL returns at once and leaves whatever image the view already shows.
        if (context == null || imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Shows the placeholder at once and while the image loads; an empty URL leaves just the
     * placeholder.
     */
    public static void loadImage2(Context context, String url, ImageView imageView, int placeholderRes) {
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        // The placeholder also serves as the error image, so a failed load looks the same as an
        // empty URL.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}

/*
 * Each loader builds one Glide request with the given placeholder or error drawable and, for some,
 * a bitmap transformation from the nested classes. Compression reads the image bounds first, picks
 * a power-of-two sample size, decodes, then writes a JPEG into a folder under the app's cache or
 * files directory and returns its path; on any failure it returns the input path. The three
 * transformations draw into a bitmap taken from Glide's pool when one is free.
 */
package com.tordelia.pupolar.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.tordelia.pupolar.app.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading through Glide (circle, rounded and centre-crop shapes) and local image compression.
 */
public class ImageUtil {
    private static final int MAX_IMAGE_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * The same drawable is shown while loading and when the load fails.
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                .bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    public static void loadCircleResource(Context context, int resId, ImageView imageView, int placeholder) {
        Glide.with(context).load(resId).placeholder(placeholder).error(placeholder)
                .bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    /**
     * No placeholder is set, so errorRes appears only when the load fails.
     */
    public static void loadCircleWithError(Context context, String url, ImageView imageView, int errorRes) {
        Glide.with(context).load(url).error(errorRes)
                .bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Same request as loadImage; only the argument order differs.
     */
    public static void loadWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Saves a scaled-down JPEG copy of the image into the app's cache and returns its path; the
     * original path comes back when the image can't be read or written.
     */
    public static String saveCompressedImage(String path) {
        // Files here sit in the cache directory, which the system may clear.
        File dir = new File(AppContext.getApplication().getCacheDir(), "compressed");
        return compressTo(path, dir);
    }

    /** Like saveCompressedImage, into a sub-folder named dirName of the app's files. */
    public static String saveCompressedImageToDir(String path, String dirName) {
        File dir = new File(AppContext.getApplication().getFilesDir(), "images" + File.separator + dirName);
        return compressTo(path, dir);
    }

    private static String compressTo(String path, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A zero or negative size means the file could not be decoded, so the input path is
        // returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        // The sample doubles until the longer side fits 1280: for a 4000x3000 image it goes 4000,
        // 2000, 1000, so sample is 4 and the decode is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The second decode uses the chosen sample size; a null result also returns the input
        // path.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The folder is created on first use; if that fails, the input path is returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return path;
        }
        // The name is the current millis, an underscore, the source name and .jpg, so photo.png
        // becomes <millis>_photo.png.jpg and a later save gets a new name.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // The stream is closed on every path, and a failing close is ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void notifyMediaScanner(String path) {
        // No MIME type or completion callback is passed.
        MediaScannerConnection.scanFile(AppContext.getApplication(), new String[]{path}, null, null);
    }

    /** Crops to the largest centred circle. */
    public static class CircleTransform extends BitmapTransformation {
        public CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The square's side is the shorter edge, centred: a 300x200 bitmap gives size 200, x
            // 50 and y 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
            // A pooled bitmap of the right size is reused when one is free; otherwise a new one is
            // made.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the square's pixels, and a circle of radius size/2 drawn at its
            // centre leaves the corners unpainted.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so all CircleTransform instances count as the
            // same transformation.
            return getClass().getName();
        }
    }

    /** Rounds the corners; the radius is in dp. */
    public static class RoundedCornerTransform extends BitmapTransformation {
        private final float radius;

        public RoundedCornerTransform(Context context, int radiusDp) {
            super(context);
            // The radius is converted to pixels once: 8 dp at density 3.0 gives 24 px.
            this.radius = context.getResources().getDisplayMetrics().density * radiusDp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w = toTransform.getWidth();
            int h = toTransform.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            // The rectangle covers the whole bitmap, so only the corners are cut away.
            canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The radius is part of the id, so different radii are cached apart.
            return getClass().getName() + radius;
        }
    }

    /** Scales and crops to fill the target size. */
    public static class CenterCropTransform extends BitmapTransformation {
        public CenterCropTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A source without a config falls back to ARGB_8888 for the pooled bitmap.
            Bitmap reuse = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            // centerCrop scales the source until it covers outWidth x outHeight and cuts the
            // overflow evenly from both sides, drawing into reuse when it is not null.
            return TransformationUtils.centerCrop(reuse, toTransform, outWidth, outHeight);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
}

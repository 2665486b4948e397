// Part of the ad SDK stand-in: draws the placeholder ad (a solid rounded shape with the word "Ad")
// as a view, a bitmap and a local PNG file, and runs callbacks on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

final class PlaceholderAd {
    static final int AD_COLOR = 0xFFFFB300;
    static final int ERROR_CODE_EMPTY_ID = 40006;
    static final String ERROR_MSG_EMPTY_ID = "code id is empty";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlaceholderAd() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static void postDelayed(Runnable r, long delay) {
        MAIN.postDelayed(r, delay);
    }

    static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    static boolean isEmptyId(AdSlot slot) {
        return slot == null || slot.getCodeId() == null || slot.getCodeId().trim().isEmpty();
    }

    static void drawAd(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(AD_COLOR);
        float r = Math.min(w, h) * 0.08f;
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(Math.max(12f, Math.min(w, h) * 0.4f));
        float y = h / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText("Ad", w / 2f, y, paint);
    }

    static Bitmap bitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        drawAd(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /** A PNG of the placeholder in the app's cache; its file uri, or "" when it can't be written. */
    static String imageUrl(Context context, int w, int h) {
        if (context == null) {
            return "";
        }
        File file = new File(context.getCacheDir(), "placeholder_ad_" + w + "x" + h + ".png");
        if (!file.exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap(w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                return "";
            } finally {
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return Uri.fromFile(file).toString();
    }

    /** The ad view: the placeholder drawn at whatever size it is laid out. */
    static class AdView extends View {
        private final int prefWidth;
        private final int prefHeight;

        AdView(Context context, int prefWidthDp, int prefHeightDp) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            int screenW = context.getResources().getDisplayMetrics().widthPixels;
            int w = prefWidthDp > 0 ? (int) (prefWidthDp * density) : screenW;
            int h = prefHeightDp > 0 ? (int) (prefHeightDp * density) : (int) (w * 0.5f);
            if (w > screenW && screenW > 0) {
                h = h * screenW / w;
                w = screenW;
            }
            this.prefWidth = w;
            this.prefHeight = h;
            setClickable(true);
            setContentDescription("Ad");
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(prefWidth, widthMeasureSpec), resolveSize(prefHeight, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawAd(canvas, getWidth(), getHeight());
        }
    }

    /** Runs once, soon after the view is first attached to a window. */
    static void onFirstAttach(final View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                // Reported a moment later, as the view is drawn, so listeners set right after
                // adding the view still hear it.
                post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}

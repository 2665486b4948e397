// Stand-in for the SVGA player library's parser (com.opensource.svgaplayer), which is not served on
// Maven Central. a(assetName, completion) reads the named file from the app's assets on a
// background thread and reports the result on the main thread: onComplete with an entity holding
// the file, or onError when the asset is missing or unreadable.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void a(final String assetName, final ParseCompletion completion) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try {
                    InputStream in = context.getAssets().open(assetName);
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        entity = new SVGAVideoEntity(assetName, out.toByteArray());
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    entity = null;
                }
                final SVGAVideoEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completion == null) {
                            return;
                        }
                        if (result != null) {
                            completion.onComplete(result);
                        } else {
                            completion.onError();
                        }
                    }
                });
            }
        }, "svga-parser").start();
    }
}

/*
 * Process-wide singleton that shows SVGA animations in views, parsing each URL at most once per
 * successful parse and caching the result in a concurrent map keyed by URL. load does nothing
 * until setEnabled(true). An empty URL hides the view, a cached entity is shown at once, and
 * otherwise parsing starts. The parse callback caches the result and shows it only if the request
 * still holds the URL it was started with.
 */
package com.tordelia.pupolar.app.game.gamelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class SvgaImageCache {

    private static SvgaImageCache instance;

    // 按 url 缓存解析结果
    private SVGAParser parser;
    private Map<String, SVGAVideoEntity> cache = new ConcurrentHashMap<>();


    /**
     * Synchronized lazy creation; only the first caller's context is used, later ones are ignored.
     */
    public static synchronized SvgaImageCache getInstance(Context context){
        if (instance == null){
            instance = new SvgaImageCache(context);
        }
        return instance;
    }

    private SvgaImageCache(Context context){
        // The application context is kept so the long-lived singleton does not hold the caller's
        // Activity.
        parser = new SVGAParser(context.getApplicationContext());
    }


    /**
     * Defaults to false, so every load is a no-op until enabled.
     */
    private boolean enabled = false;
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void load(SvgaLoadRequest request) {
        // 开关关闭时直接返回
        if (!enabled){
            return;
        }

        // Both null and empty URLs hide the view.
        if (TextUtils.isEmpty(request.url)){
            hide(request.view);
        } else {
            SVGAVideoEntity item = cache.get(request.url);
            if (item != null){
                show(request.view, item);
            } else {
                // Two loads of the same uncached URL start two parses; each callback then writes
                // the cache.
                parser.a(request.url, new SvgaLoadCallback(request.view, request));
            }
        }
    }

    private void hide(SVGAImageView theView) {
        theView.setVideoItem(null);
        theView.c();
        theView.setVisibility(View.GONE);
    }

    private void show(SVGAImageView theView, SVGAVideoEntity item) {
        theView.setVisibility(View.VISIBLE);
        theView.setVideoItem(item);
        theView.a(0,true);
    }

    private class SvgaLoadCallback implements SVGAParser.ParseCompletion {

        private String url;
        private SVGAImageView targetView;
        private SvgaLoadRequest request;

        public SvgaLoadCallback(SVGAImageView targetView, SvgaLoadRequest request) {
            this.url = request.url;
            this.request = request;
            this.targetView = targetView;
        }

        @Override
        public void onComplete(SVGAVideoEntity item) {
            // Cached even when the result is no longer wanted, so a later load of this URL hits
            // the cache.
            cache.put(url, item);

            // 请求的 url 已变化时不再显示旧结果
            if (Objects.equals(url, request.url)){
                show(targetView, item);
            } else {
                hide(targetView);
            }

        }

        @Override
        public void onError() {
            // Failures are not cached, so the next load of the same URL parses again.
            hide(targetView);
        }
    }

    /**
     * Mutable holder; the callback keeps a reference to it, so a later change to url is seen when
     * parsing completes.
     */
    public static class SvgaLoadRequest{
        public String url;
        public SVGAImageView view;
    }
}

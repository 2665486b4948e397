// Stand-in for the ad SDK's self-rendered ad (com.bytedance.sdk.openadsdk.TTNativeAd): title,
// description, icon and picture of the placeholder; the app lays them out and registers its views.
// Shown once the registered container is on screen, clicked when a registered view is tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTNativeAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final TTImage icon;
    private final List<TTImage> images;

    TTNativeAd(Context context, AdSlot slot) {
        int w = slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth() : 640;
        int h = slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : 320;
        Context app = context == null ? null : context.getApplicationContext();
        icon = new TTImage(96, 96, PlaceholderAd.imageUrl(app, 96, 96));
        images = new ArrayList<>(Collections.singletonList(new TTImage(w, h, PlaceholderAd.imageUrl(app, w, h))));
    }

    /**
     * The title, description and button text are fixed here; the SDK returns the texts of the ad
     * it served.
     */
    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "Ad";
    }

    public String getButtonText() {
        return "Ad";
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        return images;
    }

    public Bitmap getAdLogo() {
        return PlaceholderAd.bitmap(48, 24);
    }

    /**
     * This is always the landing-page type here; in the SDK the type depends on the ad served, for
     * example a download ad.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v == null) continue;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onAdClicked(view, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v == null || (clickViews != null && clickViews.contains(v))) continue;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) listener.onAdCreativeClick(view, TTNativeAd.this);
                    }
                });
            }
        }
        if (container != null) {
            PlaceholderAd.onFirstAttach(container, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onAdShow(TTNativeAd.this);
                }
            });
        }
    }
}

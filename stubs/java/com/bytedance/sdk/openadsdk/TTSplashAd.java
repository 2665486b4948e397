// Stand-in for the ad SDK's splash ad (com.bytedance.sdk.openadsdk.TTSplashAd): a full-size
// placeholder view. Shown when it is on screen, clicked when tapped, and over after 3 seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TTSplashAd {
    /**
     * This display time is fixed, and no skip mark is shown, so onAdSkip is never called, while
     * the SDK's splash has a skip button that reports onAdSkip.
     */
    private static final long SHOW_TIME = 3000L;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View splashView;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private AdInteractionListener listener;
    private boolean over;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (!over) {
                over = true;
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        }
    };

    TTSplashAd(Context context, AdSlot slot) {
        mediaExtraInfo.put("request_id", UUID.randomUUID().toString());
        splashView = new PlaceholderAd.AdView(context, 0, 0);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !over) {
                    listener.onAdClicked(v, getInteractionType());
                }
            }
        });
        PlaceholderAd.onFirstAttach(splashView, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(splashView, getInteractionType());
                }
                PlaceholderAd.postDelayed(timeOver, SHOW_TIME);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }
}
